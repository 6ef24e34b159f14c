/*
 * Stand-in for the vmomi library's ServerFuture (see README, "Stand-ins").
 * The future a server hands to a Future-taking method; it knows its activation.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.core.Future;

public interface ServerFuture<T> extends Future<T> {
   Activation getActivation();
}
