/*
 * Converts a model Dependency into the DependencyInfo binding object, copying its consumer key,
 * id, vService type, name, description and required flag.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.impl.vsm.DependencyInfoImpl;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vsm.model.Dependency;

public class DependencyUtils
{
   public static DependencyInfo dependencyToDependencyInfo(Dependency dependency)
   {
      // An unbound dependency carries a null provider; a bound one carries its binding's provider,
      // converted by ProviderUtils.
      ProviderInfo boundProvider = null;
      if (dependency.isBound()) {
         boundProvider = ProviderUtils.providerToProviderInfo(dependency.getBinding().getProvider());
      }

      return new DependencyInfoImpl(
         dependency.getConsumer().getEntityKey(),
         dependency.getId(),
         dependency.getVServiceType(),
         dependency.getName(),
         dependency.getDescription(),
         dependency.isRequired(),
         boundProvider
      );
   }
}
