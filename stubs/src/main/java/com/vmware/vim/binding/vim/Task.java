/*
 * Stand-in for the vendor binding managed object Task (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface Task extends ManagedObject {
   TaskInfo getInfo();
}
