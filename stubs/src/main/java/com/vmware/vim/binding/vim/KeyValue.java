/*
 * Stand-in for the vendor binding data object KeyValue (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface KeyValue extends DynamicData {
   String getKey();

   void setKey(String key);

   String getValue();

   void setValue(String value);
}
