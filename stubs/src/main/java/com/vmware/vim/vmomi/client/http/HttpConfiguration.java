/*
 * Stand-in for the vmomi library's HttpConfiguration (see README, "Stand-ins").
 * Trust store for https URIs and the HTTP proxy to send calls through.
 */
package com.vmware.vim.vmomi.client.http;

import java.security.KeyStore;

public interface HttpConfiguration {
   void setTrustStore(KeyStore trustStore);

   /** Kept only: the stand-in sends no client certificate. */
   void setKeyStore(KeyStore keyStore);

   KeyStoreConfig getKeyStoreConfig();

   void setDefaultProxy(String host, int port, String scheme);

   String getProxyHost();

   int getProxyPort();
}
