package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vise.core.model.data;

/**
 * Built by getBoundDependencies. entity and entityName stay null when the entity key gives no
 * moref; entityName alone stays null when no name came back.
 */
@data
public class VcServiceProviderDependency extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * Optional. Name of the bound Provider's entity. e.g. name of the bound VM.
    */
   public String  entityName;
   /**
    * Optional. The primary Moref (managed object reference) of this dependency.
    */
   public ManagedObjectReference  entity;
   /**
    * The VSM dependency.
    */
   public DependencyInfo  dependency;

   /**
    * Creates a VcServiceProviderDependency with the given fields.
    */
   public VcServiceProviderDependency(
         DependencyInfo dependency,
         String entityName) {
      this.dependency = dependency;
      this.entityName = entityName;
   }
   
   /**
    * Leaves every field null.
    */
   public VcServiceProviderDependency() {
      super();
   }
}
