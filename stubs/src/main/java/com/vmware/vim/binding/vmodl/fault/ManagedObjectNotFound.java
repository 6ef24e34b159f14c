/*
 * Stand-in for the vendor binding fault ManagedObjectNotFound (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class ManagedObjectNotFound extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   public ManagedObjectNotFound() {
      super("The object has already been deleted or has not been completely created");
   }
}
