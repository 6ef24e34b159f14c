/*
 * Stand-in for the vendor binding fault SystemError (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class SystemError extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private final String reason;

   public SystemError(String reason) {
      super(reason);
      this.reason = reason;
   }

   public String getReason() {
      return reason;
   }
}
