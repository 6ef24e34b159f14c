/*
 * Stand-in for the vmomi library's KeyStoreConfig (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.client.http;

public interface KeyStoreConfig {
   void setKeyAlias(String alias);

   void setKeyPassword(String password);
}
