/*
 * Stand-in for a result holder of the vmomi library (see README, "Stand-ins").
 * A core Future that get() waits on; the first set or setException wins.
 */
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlockingFuture<T> implements Future<T> {
   private boolean done;
   private T value;
   private Exception fault;

   public synchronized void set(T result) {
      if (!done) {
         value = result;
         done = true;
         notifyAll();
      }
   }

   public void set() {
      set(null);
   }

   public synchronized void setException(Exception e) {
      if (!done) {
         fault = e;
         done = true;
         notifyAll();
      }
   }

   public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
   }

   public boolean isCancelled() {
      return false;
   }

   public synchronized boolean isDone() {
      return done;
   }

   public synchronized T get() throws InterruptedException, ExecutionException {
      while (!done) {
         wait();
      }
      return result();
   }

   public synchronized T get(long timeout, TimeUnit unit)
         throws InterruptedException, ExecutionException, TimeoutException {
      long end = System.nanoTime() + unit.toNanos(timeout);
      while (!done) {
         long left = end - System.nanoTime();
         if (left <= 0) {
            throw new TimeoutException();
         }
         TimeUnit.NANOSECONDS.timedWait(this, left);
      }
      return result();
   }

   private T result() throws ExecutionException {
      if (fault != null) {
         throw new ExecutionException(fault);
      }
      return value;
   }
}
