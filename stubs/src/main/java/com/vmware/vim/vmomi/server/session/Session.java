/*
 * Stand-in for the vmomi library's server-side Session (see README, "Stand-ins").
 * getId() is the caller's vCenter session id; the server finds the session by its key.
 */
package com.vmware.vim.vmomi.server.session;

import java.util.Map;

public class Session {
   private final String id;
   private final String key;
   private final Map<String, Session> sessions;
   private volatile SessionAuthData authData;

   /** A session kept in sessions under key. */
   public Session(String id, String key, Map<String, Session> sessions) {
      this.id = id;
      this.key = key;
      this.sessions = sessions;
   }

   public String getId() {
      return id;
   }

   public SessionAuthData getAuthData() {
      return authData;
   }

   public void setAuthData(SessionAuthData authData) {
      this.authData = authData;
   }

   /** Drops the session: a later call with its key starts a fresh one. */
   public void closeSession() {
      if (sessions.remove(key, this) && authData != null) {
         authData.sessionClosed();
      }
   }
}
