/*
 * Stand-in for the vendor binding fault OvfFault (see README, "Stand-ins").
 * The base of the OVF faults.
 */
package com.vmware.vim.binding.vim.fault;

public class OvfFault extends VimFault {
   private static final long serialVersionUID = 1L;

   public OvfFault(String message) {
      super(message);
   }
}
