/*
 * Stand-in for the vendor binding managed object ServiceInstance (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface ServiceInstance extends ManagedObject {
   ServiceInstanceContent retrieveContent();
}
