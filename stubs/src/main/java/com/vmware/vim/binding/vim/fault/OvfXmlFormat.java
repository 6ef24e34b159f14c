/*
 * Stand-in for the vendor binding fault OvfXmlFormat (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

/**
 * Extends OvfFault directly; the real fault extends OvfInvalidPackage.
 */
public class OvfXmlFormat extends OvfFault {
   private static final long serialVersionUID = 1L;

   private final int lineNumber;
   private final String description;

   public OvfXmlFormat(int lineNumber, String description) {
      super("Invalid OVF XML: " + description);
      this.lineNumber = lineNumber;
      this.description = description;
   }

   public int getLineNumber() {
      return lineNumber;
   }

   public String getDescription() {
      return description;
   }
}
