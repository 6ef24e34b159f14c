/*
 * Stand-in for the vendor binding data object VmConfigSpecImpl (see README, "Stand-ins").
 */
package com.vmware.vim.binding.impl.vim.vApp;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.vApp.VmConfigSpec;

public class VmConfigSpecImpl extends DynamicDataImpl implements VmConfigSpec {
   private static final long serialVersionUID = 1L;

   /**
    * This stub keeps only the transports, unlike the binding's VmConfigSpecImpl, which also
    * carries product, property and OVF section settings.
    */
   private String[] ovfEnvironmentTransport;

   public String[] getOvfEnvironmentTransport() {
      return ovfEnvironmentTransport;
   }

   public void setOvfEnvironmentTransport(String[] ovfEnvironmentTransport) {
      this.ovfEnvironmentTransport = ovfEnvironmentTransport;
   }
}
