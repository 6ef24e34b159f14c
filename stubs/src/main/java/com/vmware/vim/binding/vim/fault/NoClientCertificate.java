/*
 * Stand-in for the vendor binding fault NoClientCertificate (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class NoClientCertificate extends VimFault {
   private static final long serialVersionUID = 1L;

   public NoClientCertificate() {
      super("No client certificate");
   }
}
