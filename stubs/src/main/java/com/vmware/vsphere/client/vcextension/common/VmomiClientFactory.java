/* Stand-in for the web-client host type VmomiClientFactory (see README, "Stand-ins"): only its spec is used. */
package com.vmware.vsphere.client.vcextension.common;

public class VmomiClientFactory {
   /** Which extension server to reach, and with which bindings. */
   public static class ClientSpec {
      public String serverGuid;
      public Class<?> vmodlVersion;
      public String vmodlPackage;
      public String extensionKey;
      public String extensionServerType;
   }
}
