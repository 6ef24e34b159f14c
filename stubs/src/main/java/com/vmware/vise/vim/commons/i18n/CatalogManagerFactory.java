/* Stand-in for the web-client host factory CatalogManagerFactory (see README, "Stand-ins"). */
package com.vmware.vise.vim.commons.i18n;

public class CatalogManagerFactory {
   private static final CatalogManager MANAGER = new CatalogManager();

   public static CatalogManager getCatalogManager() {
      return MANAGER;
   }
}
