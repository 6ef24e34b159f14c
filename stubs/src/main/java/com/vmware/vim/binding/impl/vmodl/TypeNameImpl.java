/*
 * Stand-in for the vendor binding type TypeNameImpl (see README, "Stand-ins").
 * A VMODL type or method name, e.g. "vim.Task"; the type of PropertySpec.type and TaskInfo.name.
 */
package com.vmware.vim.binding.impl.vmodl;

public class TypeNameImpl extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String name;

   public String getName() {
      return name;
   }

   public TypeNameImpl(String name) {
      this.name = name;
   }
}
