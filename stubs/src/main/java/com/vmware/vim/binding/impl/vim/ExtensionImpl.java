/*
 * Stand-in for the vendor binding data object ExtensionImpl (see README, "Stand-ins").
 */
package com.vmware.vim.binding.impl.vim;

import java.util.Calendar;
import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.Extension;

/**
 * Holds only five of the fields of the vSphere API's Extension; company, type, client and
 * resourceList, among others, are absent.
 */
public class ExtensionImpl extends DynamicDataImpl implements Extension {
   private static final long serialVersionUID = 1L;

   private String key;
   private String version;
   private DescriptionImpl description;
   private Calendar lastHeartbeatTime;
   private Extension.ServerInfo[] server;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public DescriptionImpl getDescription() {
      return description;
   }

   public void setDescription(DescriptionImpl description) {
      this.description = description;
   }

   public Calendar getLastHeartbeatTime() {
      return lastHeartbeatTime;
   }

   public void setLastHeartbeatTime(Calendar lastHeartbeatTime) {
      this.lastHeartbeatTime = lastHeartbeatTime;
   }

   public Extension.ServerInfo[] getServer() {
      return server;
   }

   public void setServer(Extension.ServerInfo[] server) {
      this.server = server;
   }
}
