/*
 * Stand-in for the vendor binding data object VmConfigSpec (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.vApp;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface VmConfigSpec extends DynamicData {
   String[] getOvfEnvironmentTransport();

   void setOvfEnvironmentTransport(String[] ovfEnvironmentTransport);
}
