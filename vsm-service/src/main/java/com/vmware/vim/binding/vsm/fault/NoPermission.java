package com.vmware.vim.binding.vsm.fault;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The caller lacks a privilege on an entity.
 */
public class NoPermission extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;

   public NoPermission(ManagedObjectReference object, String privilegeId) {
      super("Privilege " + privilegeId + " is missing on " + object);
   }
}
