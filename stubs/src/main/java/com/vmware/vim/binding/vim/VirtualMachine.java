/*
 * Stand-in for the vendor binding managed object VirtualMachine (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vim.fault.VimFault;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RuntimeInfo;

public interface VirtualMachine extends ManagedEntity {
   RuntimeInfo getRuntime();

   ConfigInfo getConfig();

   /** The resource pool the VM runs in. */
   ManagedObjectReference getResourcePool();

   /** Returns the reference of the task that applies the spec. */
   ManagedObjectReference reconfigure(ConfigSpec spec) throws VimFault;

   enum PowerState {
      poweredOff, poweredOn, suspended
   }
}
