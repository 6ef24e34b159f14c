/*
 * Stand-in for the vendor binding fault NotSupported (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class NotSupported extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   public NotSupported() {
      super("The operation is not supported on the object");
   }
}
