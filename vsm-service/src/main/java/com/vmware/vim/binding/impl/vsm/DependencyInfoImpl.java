/*
 * Gives DependencyInfo a constructor that sets all seven of its public fields in one call.
 */
package com.vmware.vim.binding.impl.vsm;

import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;

public class DependencyInfoImpl extends DependencyInfo {

   private static final long serialVersionUID = 1L;

   public DependencyInfoImpl(String entityKey, String id, String vServiceType, String name,
         String description, boolean required, ProviderInfo boundProvider) {
      this.entityKey = entityKey;
      this.id = id;
      this.vServiceType = vServiceType;
      this.name = name;
      this.description = description;
      // The boolean parameter autoboxes, so a dependency built here never carries a null required,
      // the value an update uses to mean leave unchanged.
      this.required = required;
      this.boundProvider = boundProvider;
   }
}
