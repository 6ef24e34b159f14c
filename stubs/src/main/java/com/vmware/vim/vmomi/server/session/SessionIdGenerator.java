/*
 * Stand-in for the vmomi library's SessionIdGenerator (see README, "Stand-ins").
 * Makes the key of a new server session.
 */
package com.vmware.vim.vmomi.server.session;

public interface SessionIdGenerator {
   String generateId(String clientSessionId);
}
