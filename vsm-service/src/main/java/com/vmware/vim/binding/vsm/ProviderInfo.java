package com.vmware.vim.binding.vsm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

/**
 * A vService provider as the management API shows it. The web-client plug-in reads the public
 * fields, the service uses the accessors.
 */
public class ProviderInfo extends DynamicDataImpl {

   private static final long serialVersionUID = 1L;

   /** The key of the extension that registered the provider. */
   public String entityKey;
   public String id;
   public String vServiceType;
   public String name;
   public String description;
   public boolean singleton;
   public boolean automaticBinding;
   public String privilegeId;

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

   public boolean isSingleton() {
      return singleton;
   }

   public boolean isAutomaticBinding() {
      return automaticBinding;
   }

   public String getPrivilegeId() {
      return privilegeId;
   }
}
