/*
 * Stand-in for the vmomi library's HttpConfigurationImpl (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.KeyStoreConfig;

import java.security.KeyStore;

public class HttpConfigurationImpl implements HttpConfiguration {
   private String proxyHost;
   private int proxyPort;
   // The stand-in sends no client certificate, so the key settings are dropped.
   private final KeyStoreConfig keyStoreConfig = new KeyStoreConfig() {
      public void setKeyAlias(String alias) {
      }

      public void setKeyPassword(String password) {
      }
   };

   public void setTrustStore(KeyStore trustStore) {
   }

   public void setKeyStore(KeyStore keyStore) {
   }

   public KeyStoreConfig getKeyStoreConfig() {
      return keyStoreConfig;
   }

   public void setDefaultProxy(String host, int port, String scheme) {
      proxyHost = host;
      proxyPort = port;
   }

   public String getProxyHost() {
      return proxyHost;
   }

   public int getProxyPort() {
      return proxyPort;
   }
}
