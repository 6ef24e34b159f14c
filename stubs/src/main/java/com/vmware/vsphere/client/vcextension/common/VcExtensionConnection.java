/* Stand-in for the web-client host type VcExtensionConnection (see README, "Stand-ins"): a vmomi client to a
   server of a vCenter extension, opened with the logged-in user's vCenter session (vCenter at -Dvc.url). */
package com.vmware.vsphere.client.vcextension.common;

import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.version.internal.version8;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vise.vim.commons.VimSessionUtil;

import java.net.URI;

public class VcExtensionConnection {
   private final Client client;

   /** Finds the spec's extension server in vCenter and connects to it as the logged-in user. */
   public VcExtensionConnection(VmomiClientFactory.ClientSpec spec) throws Exception {
      Client vc = open(URI.create(System.getProperty("vc.url", "http://localhost:8089/sdk")), version8.class);
      String url = null;
      try {
         ServiceInstance si = vc.createStub(ServiceInstance.class,
               new ManagedObjectReference("ServiceInstance", "ServiceInstance"));
         ExtensionManager em = vc.createStub(ExtensionManager.class, si.retrieveContent().getExtensionManager());
         Extension extension = em.findExtension(spec.extensionKey);
         if (extension != null && extension.getServer() != null) {
            for (Extension.ServerInfo server : extension.getServer()) {
               if (spec.extensionServerType.equals(server.getType())) {
                  url = server.getUrl();
               }
            }
         }
      } finally {
         vc.shutdown();
      }
      if (url == null) {
         throw new Exception("vCenter lists no server of type " + spec.extensionServerType + " for extension "
               + spec.extensionKey);
      }
      client = open(URI.create(url), spec.vmodlVersion);
   }

   private static Client open(URI uri, Class<?> version) {
      Client c = Client.Factory.createClient(uri, version, new HttpClientConfigurationImpl());
      c.getBinding().setSession(c.getBinding().createSession(VimSessionUtil.sessionId));
      return c;
   }

   public Client getClient() {
      return client;
   }

   public static void tryClose(VcExtensionConnection conn) {
      if (conn != null) {
         conn.client.shutdown();
      }
   }
}
