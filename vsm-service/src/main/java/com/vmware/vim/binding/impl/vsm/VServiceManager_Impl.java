package com.vmware.vim.binding.impl.vsm;

import com.vmware.vim.binding.vsm.VServiceManager;

/**
 * Holds the implementations of the management API's nested data types.
 */
public class VServiceManager_Impl {

   public static class BindResultImpl extends VServiceManager.BindResult {
      private static final long serialVersionUID = 1L;
   }

   public static class QueryProvidersResultImpl extends VServiceManager.QueryProvidersResult {
      private static final long serialVersionUID = 1L;
   }
}
