/*
 * Stand-in for the vmomi library's SessionAuthData (see README, "Stand-ins").
 * What a server keeps about who owns a session.
 */
package com.vmware.vim.vmomi.server.session;

public interface SessionAuthData {
   String getUser();

   void sessionClosed();

   boolean isExtension();
}
