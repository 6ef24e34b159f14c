/*
 * Stand-in for the vmomi library's HttpClientConfigurationImpl (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.util.concurrent.Executor;

public class HttpClientConfigurationImpl implements HttpClientConfiguration {
   private HttpConfiguration httpConfiguration = new HttpConfigurationImpl();

   /**
    * The executor is dropped, unlike the vmomi library, which runs client calls on it.
    */
   public void setExecutor(Executor executor) {
   }

   public void setHttpConfiguration(HttpConfiguration httpConfiguration) {
      this.httpConfiguration = httpConfiguration;
   }

   public HttpConfiguration getHttpConfiguration() {
      return httpConfiguration;
   }
}
