/*
 * Stand-in for the vendor binding managed object AuthorizationManager (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface AuthorizationManager extends ManagedObject {
   Privilege[] getPrivilegeList();

   /** One answer per privilege id, for the session's user on the entity. */
   boolean[] hasPrivilegeOnEntity(ManagedObjectReference entity, String sessionId, String[] privId);

   public static class Privilege extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String privId;

      public String getPrivId() {
         return privId;
      }

      public Privilege(String privId) {
         this.privId = privId;
      }
   }
}
