/*
 * Stand-in for the vendor binding data object KeyValueImpl (see README, "Stand-ins").
 */
package com.vmware.vim.binding.impl.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.KeyValue;

public class KeyValueImpl extends DynamicDataImpl implements KeyValue {
   private static final long serialVersionUID = 1L;

   private String key;
   private String value;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public KeyValueImpl() {
   }

   public KeyValueImpl(String key, String value) {
      this.key = key;
      this.value = value;
   }
}
