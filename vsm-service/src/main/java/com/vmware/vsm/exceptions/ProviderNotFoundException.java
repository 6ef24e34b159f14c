/*
 * Checked exception that carries no message or fields of its own.
 */
package com.vmware.vsm.exceptions;

public class ProviderNotFoundException extends Exception {
   private static final long serialVersionUID = 1L;
}
