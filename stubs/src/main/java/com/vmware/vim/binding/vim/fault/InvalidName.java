/*
 * Stand-in for the vendor binding fault InvalidName (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class InvalidName extends VimFault {
   private static final long serialVersionUID = 1L;

   private final String name;

   public InvalidName(String name) {
      super("Invalid name: " + name);
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
