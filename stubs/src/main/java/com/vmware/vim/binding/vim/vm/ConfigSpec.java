/*
 * Stand-in for the vendor binding data object ConfigSpec (see README, "Stand-ins").
 * The changes VirtualMachine.reconfigure applies.
 */
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vim.vApp.VmConfigSpec;

public interface ConfigSpec extends DynamicData {
   VmConfigSpec getVAppConfig();

   void setVAppConfig(VmConfigSpec vAppConfig);
}
