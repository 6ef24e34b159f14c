package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vise.core.model.data;

import java.net.URI;

/**
 * Element type returned by getExtensionVsmProviders.
 */
@data
public class VcServiceProviderDescriptor extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * The VSM Provider.
    */
   public ProviderInfo  provider;
   /**
    * The URI that identifies the service provider.
    */
   public URI           uri;
   /**
    * Used by the bind wizard UX. string of privilege(s) required; empty if no privileges required.
    */
   public String        privilegeText;

   /**
    * Creates a VcServiceProviderDescriptor with a given provider and uri.
    */
   public VcServiceProviderDescriptor(
         ProviderInfo provider,
         URI uri) {
      this.provider = provider;
      this.uri = uri;
   }
   
   /**
    * Leaves every field null. The two-argument constructor also leaves privilegeText null, not
    * empty.
    */
   public VcServiceProviderDescriptor() {
      super();
   }
   
}
