/*
 * Stand-in for the vendor binding data object ConfigInfo (see README, "Stand-ins").
 * vAppConfig is null until vApp options are enabled; the stand-in keeps the spec that enabled them.
 */
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.vApp.VmConfigSpec;

public class ConfigInfo extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private VmConfigSpec vAppConfig;

   public VmConfigSpec getVAppConfig() {
      return vAppConfig;
   }

   public void setVAppConfig(VmConfigSpec vAppConfig) {
      this.vAppConfig = vAppConfig;
   }
}
