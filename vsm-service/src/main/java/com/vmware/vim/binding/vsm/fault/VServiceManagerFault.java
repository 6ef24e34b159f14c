package com.vmware.vim.binding.vsm.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/**
 * Base of the management API's own faults.
 */
public class VServiceManagerFault extends MethodFault {

   private static final long serialVersionUID = 1L;

   public VServiceManagerFault() {
   }

   public VServiceManagerFault(String message) {
      super(message);
   }
}
