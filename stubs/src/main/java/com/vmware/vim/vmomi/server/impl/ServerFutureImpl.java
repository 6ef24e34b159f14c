/*
 * Stand-in for the vmomi library's server future class (see README, "Stand-ins").
 * Records the result or fault in its activation (read through the field _activation).
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

public class ServerFutureImpl extends BlockingFuture<Object> implements ServerFuture<Object> {
   private final Activation _activation;

   public ServerFutureImpl(Activation activation) {
      _activation = activation;
   }

   public Activation getActivation() {
      return _activation;
   }

   @Override
   public synchronized void set(Object result) {
      if (!isDone()) {
         _activation.setReturnValue(result);
         super.set(result);
      }
   }

   @Override
   public synchronized void setException(Exception e) {
      if (!isDone()) {
         _activation.setFault(e);
         super.setException(e);
      }
   }
}
