/*
 * Stand-in for the vendor binding fault NotFound (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class NotFound extends VimFault {
   private static final long serialVersionUID = 1L;

   public NotFound() {
      super("The object or item referred to could not be found");
   }
}
