/*
 * Stand-in for the vendor binding fault InvalidCollectorVersion (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl.query;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidCollectorVersion extends MethodFault {
   private static final long serialVersionUID = 1L;

   public InvalidCollectorVersion() {
      super("The collector version is not valid");
   }
}
