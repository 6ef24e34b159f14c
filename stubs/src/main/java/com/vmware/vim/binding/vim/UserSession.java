/*
 * Stand-in for the vendor binding data object UserSession (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

/**
 * Holds only four fields; the real UserSession also holds full name, login and last-active times.
 */
public class UserSession extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String key;
   private String userName;
   private String locale;
   private boolean extensionSession;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public String getLocale() {
      return locale;
   }

   public void setLocale(String locale) {
      this.locale = locale;
   }

   public boolean isExtensionSession() {
      return extensionSession;
   }

   public void setExtensionSession(boolean extensionSession) {
      this.extensionSession = extensionSession;
   }
}
