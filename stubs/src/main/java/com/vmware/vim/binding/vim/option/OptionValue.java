/*
 * Stand-in for the vendor binding data object OptionValue (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.option;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

public class OptionValue extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String key;
   private Object value;

   public String getKey() {
      return key;
   }

   public Object getValue() {
      return value;
   }

   public OptionValue(String key, Object value) {
      this.key = key;
      this.value = value;
   }
}
