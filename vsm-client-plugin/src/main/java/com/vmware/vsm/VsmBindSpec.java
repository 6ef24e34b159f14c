package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vise.core.model.data;

/**
 * The bound entity is not part of this spec; apply supplies it from its moref argument.
 */
@data
public class VsmBindSpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * The providerID.
    */
   public String  providerId;

   /**
    * The entity key of the provider.
    */
   public String  providerEntityKey;

   /**
    * dependency to bind
    */
   public String  dependencyId;
}
