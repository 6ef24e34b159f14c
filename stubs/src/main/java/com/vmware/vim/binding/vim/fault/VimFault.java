/*
 * Stand-in for the vendor binding fault VimFault (see README, "Stand-ins").
 * The base of the vim faults.
 */
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class VimFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public VimFault(String message) {
      super(message);
   }
}
