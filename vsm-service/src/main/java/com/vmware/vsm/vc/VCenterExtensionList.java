package com.vmware.vsm.vc;

import com.vmware.vim.binding.impl.vim.ExtensionImpl;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vsm.VServiceManager;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.utils.VsmUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps track of the list of extensions registered in vCenter server
 */
public class VCenterExtensionList
{
   private static Log _logger = LogFactory.getLog ( VCenterExtensionList.class ) ;
   
   /**
    * Keyed by extension key. Every access goes through a synchronized method, so this instance's
    * monitor guards the map.
    */
   private Map<String, Extension> _extensions = new HashMap<String, Extension>();
   private ObjectRepository _repo;

   public VCenterExtensionList(ObjectRepository repo)
   {
      _repo = repo;
   }
   
   /**
    * @param extensionKey The key to check.
    * @return True if the extension is currently registered. 
    */
   public synchronized boolean hasExtension(String extensionKey) {
      return _extensions.containsKey(extensionKey);
   }
   
   /**
    * Call this for every change that you observe in the extension list.
    */
   synchronized void applyPropertyChange(PropertyCollector.Change change)
   {
      String operation = change.getOp().name();

      if (operation.equals("assign"))
      {
         Extension[] extensions;

         if (change.getVal() instanceof Extension[])
         {
            extensions = (Extension[]) change.getVal();
            // A whole-array assignment replaces the set, so keys missing from the new array are
            // dropped. They are dropped without going through removeExtension, so no providers are
            // unregistered for them.
            _extensions.clear();

            for (Extension extension : extensions)
            {
               addExtension(extension);
            }
         }
         else if (change.getVal() instanceof ExtensionImpl)
         {
            Extension extension = (Extension)change.getVal();
            updateExtension(extension);
         }
         else
         {
            _logger.error("Received invalid property assignment for extensionList");
         }
      }
      else if (operation.equals("remove"))
      {
         String extensionKey = getExtensionKeyFromChange(change);

         if (extensionKey == null)
         {
            if (_logger.isErrorEnabled())
            {
               _logger.error("Invalid change name: '" + change.getName() + "'");
            }
         }
         else
         {
            removeExtension(extensionKey);
         }
      }
      else if (operation.equals("add"))
      {
         String extensionKey = getExtensionKeyFromChange(change);

         if (extensionKey == null)
         {
            if (_logger.isErrorEnabled())
            {
               _logger.error("Invalid change name: '" + change.getName() + "'");
            }
         }
         else
         {
            if (change.getVal() instanceof Extension)
            {
               Extension extension = (Extension)change.getVal();
               // The key parsed from the change name only decides whether the addition is
               // accepted; the entry is stored under extension.getKey().
               addExtension(extension);
            }
            else
            {
               _logger.error("Received invalid property addition for extensionList");
            }
         }
      }
      else
      {
         if (_logger.isWarnEnabled())
         {
            _logger.warn("Unhandled change operation '" + operation + "'");
         }
      }
   }

   private void removeExtension(String extensionKey)
   {
      if (_logger.isInfoEnabled())
      {
         _logger.info("Removing extension '" + extensionKey + "' from the set of registered extensions");
      }

      // This runs while holding this list's monitor and then takes the repository lock, so the
      // order is always list first, repository second.
      _extensions.remove(extensionKey);

      //
      // If the extension removed is a provider client, de-register it in VSM
      //
      try {
         _repo.obtainLock();
         
         Collection<Provider> allProviders = _repo.getAllProviders();

         // Matches are gathered before the first unregister call, so no unregister call runs while
         // allProviders is being iterated.
         List<Provider> providersToRemove = new LinkedList<Provider>();

         for(Provider p : allProviders)
         {
            if (p.getEntityKey().equals(extensionKey))
            {
               providersToRemove.add(p);
            }
         }

         for(Provider provider : providersToRemove)
         {
            VServiceManager.unregisterProvider(provider, _repo);
         }
      } finally {
         _repo.releaseLock();
      }
   }

   private void updateExtension(Extension extension)
   {
      String key = extension.getKey();

      if (_logger.isInfoEnabled())
      {
         _logger.info("Updating extension '" + key + "' in the set of registered extensions");
      }

      _extensions.put(key, extension);

      processExtension(extension);
   }

   private void addExtension(Extension extension)
   {
      String key = extension.getKey();

      if (_logger.isInfoEnabled())
      {
         _logger.info("Adding extension '" + key + "' to the set of registered extensions");
      }

      _extensions.put(key, extension);

      processExtension(extension);
   }

   private void processExtension(Extension extension)
   {
      // check to see if we're getting the VSM extension name updated
      if (extension.getKey().equals("com.vmware.vim.vsm")) {
         // Only the VSM's own extension sets the name; a missing description or label leaves the
         // current name as it is.
         if (extension.getDescription() != null && extension.getDescription().getLabel() != null)
         {
            String name = extension.getDescription().getLabel();
            VsmUtils.setVsmExtensionName(name);
         }
      }
   }

   /**
    * Parse the extension key of registered providers.
    *
    * @param change Change object that is supposed to contain a key from extensionList
    * @return The extension key or null if the key could not be retrieved
    */
   private String getExtensionKeyFromChange(PropertyCollector.Change change)
   {
      String name = change.getName();

      // extension changes always have this form: "extensionList["extensionKey"]" and
      // the callers should make sure that only extension changes are passed to this method
      if (!name.startsWith("extensionList[\""))
      {
         return null;
      }

      if (!name.endsWith("\"]"))
      {
         return null;
      }
      // 15 is the length of the prefix extensionList[" and 2 that of the closing "]. For
      // extensionList["abc"] this gives abc, and extensionList[""] gives an empty key.
      return name.substring(15, name.length() - 2);
   }
}
