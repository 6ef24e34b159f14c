package com.vmware.vim.binding.vsm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

/**
 * A dependency of a consumer (VM or vApp) as the management API shows it. The web-client plug-in
 * reads the public fields, the service uses the accessors.
 */
public class DependencyInfo extends DynamicDataImpl {

   private static final long serialVersionUID = 1L;

   public String entityKey;
   public String id;
   public String vServiceType;
   public String name;
   public String description;
   /** Null in an update means "leave unchanged". */
   public Boolean required;
   /** Null when the dependency is not bound. */
   public ProviderInfo boundProvider;

   public String getEntityKey() {
      return entityKey;
   }

   public String getId() {
      return id;
   }

   public String getVServiceType() {
      return vServiceType;
   }

   public String getName() {
      return name;
   }

   public String getDescription() {
      return description;
   }

   public Boolean isRequired() {
      return required;
   }

   public ProviderInfo getBoundProvider() {
      return boundProvider;
   }
}
