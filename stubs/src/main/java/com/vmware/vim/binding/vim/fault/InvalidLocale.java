/*
 * Stand-in for the vendor binding fault InvalidLocale (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class InvalidLocale extends VimFault {
   private static final long serialVersionUID = 1L;

   public InvalidLocale() {
      super("Invalid locale");
   }
}
