/*
 * Privilege identifier strings for creating, reconfiguring, updating and destroying dependencies,
 * plus a system read privilege.
 */
package com.vmware.vsm;

public interface Privileges {
    String RECONFIGURE_DEPENDENCY = "vService.ReconfigureDependency";
    String CREATE_DEPENDENCY = "vService.CreateDependency";
    String DESTROY_DEPENDENCY = "vService.DestroyDependency";
    String UPDATE_DEPENDENCY = "vService.UpdateDependency";

    String SYSTEM_READ = "System.Read";
}
