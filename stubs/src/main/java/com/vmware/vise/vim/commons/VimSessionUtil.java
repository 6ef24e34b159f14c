/* Stand-in for the web-client host utility VimSessionUtil (see README, "Stand-ins"). It also holds the host's
   one piece of state: the vCenter session id of the logged-in user, which the host (the driver) sets. */
package com.vmware.vise.vim.commons;

import com.vmware.vise.vim.commons.vcservice.VcService;

public class VimSessionUtil {
   /** The logged-in user's vCenter session id; null while nobody is logged in. */
   public static volatile String sessionId;

   /** The logged-in user's vCenter (there is one), or null while nobody is logged in. */
   public static VcService getService(String serverGuid) {
      return sessionId == null ? null : new VcService();
   }
}
