/*
 * Converts the service's Provider model into the management API's data objects: a ProviderInfo
 * holding its eight values, a QueryProvidersResult that pairs that info with a validation state
 * and message, and a red BindResult built from a failure message.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.impl.vsm.ProviderInfoImpl;
import com.vmware.vim.binding.impl.vsm.VServiceManager_Impl;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vsm.model.Provider;

public class ProviderUtils
{
   public static VServiceManager.QueryProvidersResult createQueryProviderResult(Provider provider, String result, String message) {
      // Only the state and message are set here; error and warning stay null.
      VServiceManager.BindResult bindResult = new VServiceManager_Impl.BindResultImpl();
      bindResult.setBindingState(result);
      bindResult.setMessage(message);

      VServiceManager.QueryProvidersResult queryResult = new VServiceManager_Impl.QueryProvidersResultImpl();
      queryResult.setProviderInfo(ProviderUtils.providerToProviderInfo(provider));
      queryResult.setValidationResult(bindResult);

      return queryResult;
   }

   public static VServiceManager.BindResult createRedBindResult(String message)
   {
      VServiceManager.BindResult bindResult = new VServiceManager_Impl.BindResultImpl();
      bindResult.setBindingState("red");
      bindResult.setMessage(message);
      // The message is also the single error entry, e.g. "no access" gives message "no access" and
      // error ["no access"].
      bindResult.setError(new String[] { message });
      return bindResult;
   }

   public static ProviderInfo providerToProviderInfo(Provider provider) {
      // Values are read from the provider at call time, so later changes to the provider do not
      // reach this ProviderInfo.
      return new ProviderInfoImpl(
                  provider.getEntityKey(),
                  provider.getId(),
                  provider.getVServiceType(),
                  provider.getName(),
                  provider.getDescription(),
                  provider.isSingleton(),
                  provider.isAutoBind(),
                  provider.getPrivilegeId()
      );
   }

}
