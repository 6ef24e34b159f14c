/* Stand-in for the web-client host type ExtensionUriSpec (see README, "Stand-ins"): a vCenter extension named by
   a data service URI "urn:vri:VcExtension:<serverGuid>:<extensionKey>" (see DefaultUriSchemeUtil). */
package com.vmware.vsphere.client.vcextension.common;

import com.vmware.vise.data.uri.DefaultUriSchemeUtil;

import java.net.URI;

public class ExtensionUriSpec {
   private final String serverGuid;
   private final String key;

   private ExtensionUriSpec(String serverGuid, String key) {
      this.serverGuid = serverGuid;
      this.key = key;
   }

   /** The extension the URI names, or null when it is not an extension URI. */
   public static ExtensionUriSpec fromDataServiceUri(URI uri) {
      String[] ids = DefaultUriSchemeUtil.getIdSegments(uri);
      if (!"VcExtension".equals(DefaultUriSchemeUtil.getType(uri)) || ids.length != 2
            || ids[0].isEmpty() || ids[1].isEmpty()) {
         return null;
      }
      return new ExtensionUriSpec(ids[0], ids[1]);
   }

   public String getServerGuid() {
      return serverGuid;
   }

   public String getKey() {
      return key;
   }
}
