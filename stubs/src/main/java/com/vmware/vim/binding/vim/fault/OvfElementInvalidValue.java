/*
 * Stand-in for the vendor binding fault OvfElementInvalidValue (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

/**
 * Extends OvfFault directly; the real fault extends OvfElement, under OvfInvalidPackage.
 */
public class OvfElementInvalidValue extends OvfFault {
   private static final long serialVersionUID = 1L;

   private final int lineNumber;
   private final String name;
   private final String value;

   public OvfElementInvalidValue(int lineNumber, String name, String value) {
      super("Invalid value '" + value + "' of element " + name);
      this.lineNumber = lineNumber;
      this.name = name;
      this.value = value;
   }

   public int getLineNumber() {
      return lineNumber;
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }
}
