/*
 * Stand-in for the vendor binding fault OvfDuplicateElement (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

/**
 * Extends OvfFault directly; the real fault extends OvfElement.
 */
public class OvfDuplicateElement extends OvfFault {
   private static final long serialVersionUID = 1L;

   private final int lineNumber;
   private final String name;

   public OvfDuplicateElement(int lineNumber, String name) {
      super("Duplicate element " + name);
      this.lineNumber = lineNumber;
      this.name = name;
   }

   public int getLineNumber() {
      return lineNumber;
   }

   public String getName() {
      return name;
   }
}
