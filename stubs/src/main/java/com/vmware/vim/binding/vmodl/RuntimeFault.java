/*
 * Stand-in for the vendor binding type RuntimeFault (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl;

public class RuntimeFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public RuntimeFault(String message) {
      super(message);
   }
}
