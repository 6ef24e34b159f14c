/*
 * Stand-in for the vendor binding fault OvfInvalidValueEmpty (see README, "Stand-ins").
 * An empty attribute value.
 */
package com.vmware.vim.binding.vim.fault;

public class OvfInvalidValueEmpty extends OvfInvalidValue {
   private static final long serialVersionUID = 1L;

   public OvfInvalidValueEmpty(int lineNumber, String element, String attribute, String value) {
      super(lineNumber, element, attribute, value);
   }
}
