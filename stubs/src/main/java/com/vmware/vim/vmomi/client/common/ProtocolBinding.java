/*
 * Stand-in for the vmomi library's ProtocolBinding (see README, "Stand-ins").
 * Holds the vCenter session id a client sends with each call.
 */
package com.vmware.vim.vmomi.client.common;

public interface ProtocolBinding {
   Session createSession(String sessionId);

   void setSession(Session session);

   /** The session the client holds (set here or handed back by the server), or null. */
   Session getSession();
}
