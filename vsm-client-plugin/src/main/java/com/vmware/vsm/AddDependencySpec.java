package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vise.core.model.data;

/**
 * Input to the AddDependencySpec apply overload. info is always required; when bindNow is set,
 * bind uses info.entityKey as the entity and the newly created dependency id.
 */
@data
public class AddDependencySpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * Dependency info that will be passed to VServiceManager.createDependency.
    */
   public DependencyInfo info;

   /**
    * True to bind to {@link #providerId} and {@link #providerEntityKey}.
    */
   public boolean bindNow;

   /**
    * passed to bind() if {@link #bindNow} is true
    */
   public String providerId;

   /**
    * passed to bind() if {@link #bindNow} is true
    */
   public String providerEntityKey;
}
