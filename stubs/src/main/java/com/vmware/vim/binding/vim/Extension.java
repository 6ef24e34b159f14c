/*
 * Stand-in for the vendor binding data object Extension (see README, "Stand-ins").
 * A vCenter extension registration; ExtensionImpl holds it.
 */
package com.vmware.vim.binding.vim;

import java.util.Calendar;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.impl.vim.DescriptionImpl;

public interface Extension extends DynamicData {
   String getKey();

   void setKey(String key);

   String getVersion();

   void setVersion(String version);

   DescriptionImpl getDescription();

   void setDescription(DescriptionImpl description);

   Calendar getLastHeartbeatTime();

   void setLastHeartbeatTime(Calendar lastHeartbeatTime);

   ServerInfo[] getServer();

   void setServer(ServerInfo[] server);

   /** A server the extension runs, by type (e.g. "management") and URL. */
   public static class ServerInfo extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String type;
      private String url;

      public String getType() {
         return type;
      }

      public String getUrl() {
         return url;
      }

      public ServerInfo(String type, String url) {
         this.type = type;
         this.url = url;
      }
   }
}
