/*
 * Stand-in for the vendor binding fault OvfInvalidValue (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

/**
 * Extends OvfFault directly; the real fault extends OvfAttribute, which has elementName and
 * attributeName properties.
 */
public class OvfInvalidValue extends OvfFault {
   private static final long serialVersionUID = 1L;

   private final int lineNumber;
   private final String element;
   private final String attribute;
   private final String value;

   public OvfInvalidValue(int lineNumber, String element, String attribute, String value) {
      super("Invalid value '" + value + "' of attribute " + attribute + " of element " + element);
      this.lineNumber = lineNumber;
      this.element = element;
      this.attribute = attribute;
      this.value = value;
   }

   public int getLineNumber() {
      return lineNumber;
   }

   public String getElement() {
      return element;
   }

   public String getAttribute() {
      return attribute;
   }

   public String getValue() {
      return value;
   }
}
