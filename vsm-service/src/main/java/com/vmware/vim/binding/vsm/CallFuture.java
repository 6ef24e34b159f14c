package com.vmware.vim.binding.vsm;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * The local Future of one value-returning call: the Future form fills it, await() waits for it.
 */
public class CallFuture<T> extends CompletableFuture<T> implements Future<T> {

   @Override
   public void set(T result) {
      complete(result);
   }

   @Override
   public void set() {
      complete(null);
   }

   @Override
   public void setException(Exception fault) {
      completeExceptionally(fault);
   }

   /** Calls a Future form with a local Future and waits for its value or fault. */
   public static <T> T call(Consumer<Future<T>> form) {
      CallFuture<T> f = new CallFuture<T>();
      form.accept(f);
      return f.await();
   }

   /**
    * Returns the value, or throws the fault as is (faults are unchecked); a checked one is wrapped.
    */
   T await() {
      try {
         return get();
      } catch (ExecutionException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new RuntimeException(e.getCause());
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new RuntimeException(e);
      }
   }
}
