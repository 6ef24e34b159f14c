package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vise.core.model.data;

/**
 * These fields go to validateBinding together with the string form of the VM moref.
 */
@data
public class ValidateBindingSpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * The configuration to validate
    */
   public String configuration;

   /**
    * The entity key of the provider.
    */
   public String providerEntityKey;
   /**
    * The provider ID.
    */
   public String providerId;
}
