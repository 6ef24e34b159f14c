/*
 * Stand-in for the vmomi library's ClientException (see README, "Stand-ins").
 * A transport failure; its cause is the IOException.
 */
package com.vmware.vim.vmomi.client.exception;

public class ClientException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public ClientException(String message, Throwable cause) {
      super(message, cause);
   }
}
