/*
 * Gives ProviderInfo a constructor that sets eight of its inherited fields in one call, from the
 * entity key through the privilege id.
 */
package com.vmware.vim.binding.impl.vsm;

import com.vmware.vim.binding.vsm.ProviderInfo;

public class ProviderInfoImpl extends ProviderInfo {

   private static final long serialVersionUID = 1L;

   /**
    * Each argument is stored as given, without checks, so a null string passes straight into its
    * field.
    */
   public ProviderInfoImpl(String entityKey, String id, String vServiceType, String name,
         String description, boolean singleton, boolean automaticBinding, String privilegeId) {
      this.entityKey = entityKey;
      this.id = id;
      this.vServiceType = vServiceType;
      this.name = name;
      this.description = description;
      this.singleton = singleton;
      this.automaticBinding = automaticBinding;
      this.privilegeId = privilegeId;
   }
}
