/*
 * Stand-in for the vmomi library's HttpClientConfiguration (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.ClientConfiguration;

import java.util.concurrent.Executor;

public interface HttpClientConfiguration extends ClientConfiguration {
   /** Kept only: the stand-in sends each call on the caller's thread. */
   void setExecutor(Executor executor);

   void setHttpConfiguration(HttpConfiguration httpConfiguration);

   HttpConfiguration getHttpConfiguration();
}
