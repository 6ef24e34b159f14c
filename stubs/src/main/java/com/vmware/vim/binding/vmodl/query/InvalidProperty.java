/*
 * Stand-in for the vendor binding fault InvalidProperty (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vmodl.query;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidProperty extends MethodFault {
   private static final long serialVersionUID = 1L;

   private final String name;

   public InvalidProperty(String name) {
      super("Invalid property: " + name);
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
