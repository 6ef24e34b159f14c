/*
 * Stand-in for the vendor binding fault NoPermission (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class NoPermission extends VimFault {
   private static final long serialVersionUID = 1L;

   private final ManagedObjectReference object;
   private final String privilegeId;
   private final String[] missingPrivileges;

   public NoPermission(ManagedObjectReference object, String privilegeId, String[] missingPrivileges) {
      super("Permission to perform this operation was denied: " + privilegeId + " on " + object);
      this.object = object;
      this.privilegeId = privilegeId;
      this.missingPrivileges = missingPrivileges;
   }

   public ManagedObjectReference getObject() {
      return object;
   }

   public String getPrivilegeId() {
      return privilegeId;
   }

   public String[] getMissingPrivileges() {
      return missingPrivileges;
   }
}
