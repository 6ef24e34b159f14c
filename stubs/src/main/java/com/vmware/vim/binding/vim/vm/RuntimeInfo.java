/*
 * Stand-in for the vendor binding data object RuntimeInfo (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.VirtualMachine;

public class RuntimeInfo extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private VirtualMachine.PowerState powerState;

   public VirtualMachine.PowerState getPowerState() {
      return powerState;
   }

   public void setPowerState(VirtualMachine.PowerState powerState) {
      this.powerState = powerState;
   }
}
