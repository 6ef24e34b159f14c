/*
 * Stand-in for the vmomi library's server future class (see README, "Stand-ins").
 * Records the result or fault in its activation (read through the field _activation); the first one wins.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

import java.util.concurrent.CompletableFuture;

public class ServerFutureImpl extends CompletableFuture<Object> implements ServerFuture<Object> {
   private final Activation _activation;

   public ServerFutureImpl(Activation activation) {
      _activation = activation;
   }

   public Activation getActivation() {
      return _activation;
   }

   public synchronized void set(Object result) {
      if (!isDone()) {
         _activation.setReturnValue(result);
         complete(result);
      }
   }

   public void set() {
      set(null);
   }

   public synchronized void setException(Exception e) {
      if (!isDone()) {
         _activation.setFault(e);
         completeExceptionally(e);
      }
   }
}
