/*
 * Stand-in for the vendor binding type DynamicProperty (see README, "Stand-ins").
 * One property of a managed object: its path and value.
 */
package com.vmware.vim.binding.vmodl;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

public class DynamicProperty extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String name;
   private Object val;

   public DynamicProperty(String name, Object val) {
      this.name = name;
      this.val = val;
   }

   public String getName() {
      return name;
   }

   public Object getVal() {
      return val;
   }
}
