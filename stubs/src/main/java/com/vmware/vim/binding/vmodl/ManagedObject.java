/*
 * Stand-in for the vendor binding type ManagedObject (see README, "Stand-ins").
 * Every managed object, served or stubbed, answers its reference.
 */
package com.vmware.vim.binding.vmodl;

public interface ManagedObject {
   ManagedObjectReference _getRef();
}
