/*
 * Stand-in for the vendor binding managed object ManagedEntity (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ManagedEntity extends ManagedObject {
   String getName();

   /** The folder, resource pool or vApp holding the entity. */
   ManagedObjectReference getParent();

   /** The tasks recently run on the entity. */
   ManagedObjectReference[] getRecentTask();
}
