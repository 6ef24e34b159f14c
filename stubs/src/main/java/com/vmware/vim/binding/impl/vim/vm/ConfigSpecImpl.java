/*
 * Stand-in for the vendor binding data object ConfigSpecImpl (see README, "Stand-ins").
 */
package com.vmware.vim.binding.impl.vim.vm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.vApp.VmConfigSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;

public class ConfigSpecImpl extends DynamicDataImpl implements ConfigSpec {
   private static final long serialVersionUID = 1L;

   /**
    * This stub keeps only the vApp configuration, unlike the binding's ConfigSpecImpl, which also
    * carries the other virtual machine settings such as name and numCPUs.
    */
   private VmConfigSpec vAppConfig;

   public VmConfigSpec getVAppConfig() {
      return vAppConfig;
   }

   public void setVAppConfig(VmConfigSpec vAppConfig) {
      this.vAppConfig = vAppConfig;
   }
}
