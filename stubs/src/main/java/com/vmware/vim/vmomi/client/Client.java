/*
 * Stand-in for the vmomi library's Client (see README, "Stand-ins").
 * A connection to one server URI; its stubs send each call as one HTTP POST.
 */
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpClientImpl;

import java.net.URI;

public interface Client {
   /** Returns a proxy implementing the given managed-object interface for the given reference. */
   <T> T createStub(Class<T> type, ManagedObjectReference moRef);

   ProtocolBinding getBinding();

   void shutdown();

   class Factory {
      public static Client createClient(URI uri, Class<?> vmodlVersion, ClientConfiguration config) {
         return new HttpClientImpl(uri, (HttpClientConfiguration) config);
      }
   }
}
