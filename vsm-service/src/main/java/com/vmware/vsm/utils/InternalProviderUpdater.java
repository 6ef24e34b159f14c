/*
 * Runs one pass over every provider in the repository while holding the repository lock, calling
 * updateBindings on each InternalProvider. synchronousUpdate runs the pass on the caller's thread.
 * asynchronousUpdate queues it on a shared single-thread executor, so queued passes run one at a
 * time in submission order.
 */
package com.vmware.vsm.utils;

import com.vmware.vsm.model.InternalProvider;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Refreshes the bindings of all internal providers in the repository,
 * either on the calling thread or on a single background thread.
 */

public class InternalProviderUpdater
{
   private static Log _logger = LogFactory.getLog(InternalProviderUpdater.class);

   /**
    * With a single worker thread, two asynchronous passes never run at once; a synchronous pass
    * runs on its own thread and is held back only by the repository lock.
    */
   private static final ExecutorService _executor = Executors.newSingleThreadExecutor();

   private static class Updater implements Runnable
   {
      private ObjectRepository _repo;

      public Updater(ObjectRepository repo)
      {
         _repo = repo;
      }

      @Override
      public void run()
      {
         try {
            // The lock stays held for the whole pass and is released in finally, even if the loop
            // throws.
            _repo.obtainLock();

            for (Provider provider : _repo.getAllProviders()) {
               // Providers that are not InternalProvider are left untouched.
               if (!(provider instanceof InternalProvider))
                  continue;

               InternalProvider internal = (InternalProvider) provider;

               try {
                  internal.updateBindings();
               }
               catch (Throwable t) {
                  // Catch everything so the remaining providers still get updated.
                  _logger.error("Unexpected exception caught while updating bindings for provider: " + internal.getEntityKey(), t);
               }
            }

         }
         finally {
            _repo.releaseLock();
         }
      }

   }

   public static void synchronousUpdate(ObjectRepository repo)
   {
      Updater updater = new Updater(repo);
      // run executes on the caller's thread, so the caller blocks until every internal provider
      // has been processed.
      updater.run();
   }

   public static void asynchronousUpdate(ObjectRepository repo)
   {
      Updater updater = new Updater(repo);
      // Returns at once; failures during the pass show up only in the log.
      _executor.execute(updater);
   }
}
