/*
 * Stand-in for the vendor binding type MethodFault (see README, "Stand-ins").
 * The base of every fault; unchecked.
 */
package com.vmware.vim.binding.vmodl;

public class MethodFault extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public MethodFault() {
   }

   public MethodFault(String message) {
      super(message);
   }
}
