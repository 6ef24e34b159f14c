/*
 * Stand-in for the vendor binding fault InvalidLogin (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class InvalidLogin extends VimFault {
   private static final long serialVersionUID = 1L;

   public InvalidLogin() {
      super("Cannot complete login due to an incorrect user name or password");
   }
}
