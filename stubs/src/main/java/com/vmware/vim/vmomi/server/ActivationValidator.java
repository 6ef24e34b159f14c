/*
 * Stand-in for the vmomi library's ActivationValidator (see README, "Stand-ins").
 * Checks each call before it runs; a fault set on the future goes back to the caller.
 */
package com.vmware.vim.vmomi.server;

public interface ActivationValidator {
   void validate(Activation activation, Future future);

   interface Future {
      void setValid();

      void setFault(Exception fault);
   }
}
