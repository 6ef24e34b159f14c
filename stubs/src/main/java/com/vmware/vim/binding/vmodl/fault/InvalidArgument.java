/*
 * Stand-in for the vendor binding fault InvalidArgument (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class InvalidArgument extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private final String invalidProperty;

   public InvalidArgument(String invalidProperty) {
      super("Invalid argument: " + invalidProperty);
      this.invalidProperty = invalidProperty;
   }

   public String getInvalidProperty() {
      return invalidProperty;
   }
}
