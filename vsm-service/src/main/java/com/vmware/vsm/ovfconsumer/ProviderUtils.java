package com.vmware.vsm.ovfconsumer;

import com.vmware.vsm.exceptions.ProviderNotFoundException;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;

/**
 * Static utility methods related to providers and their selection keys.
 */
public class ProviderUtils {
   /** Separator in selection key used to separate entity key and id */
   private static final char SELECTION_KEY_SEPARATOR = ':';

   /** Internal helper for splitting a selection key into entity key and id. */
   private static String[] splitKey(String selectionKey) throws ProviderNotFoundException {
	   // The split is at the last separator, so the entity key may contain ':' but the id may not.
	   // For example, "a:b:c" gives entity key "a:b" and id "c". A key without a separator throws
	   // ProviderNotFoundException.
	   final int separatorIndex = selectionKey.lastIndexOf(SELECTION_KEY_SEPARATOR);
	   if (separatorIndex < 0) {
		   throw new ProviderNotFoundException();
	   }
	   final String entityKey = selectionKey.substring(0, separatorIndex);
	   final String id = selectionKey.substring(separatorIndex + 1);
	   return new String[] { entityKey, id };
   }

   /** Creates a selection key from the given entity key and id. */
   public static String createSelectionKey(final String entityKey,
                                           final String id) {
     // splitKey reverses this only when id contains no ':'.
     return entityKey + SELECTION_KEY_SEPARATOR + id;
   }

   /** Extracts an entity key from a given selection key. */
   public static String getEntityKey(String selectionKey) throws ProviderNotFoundException {
	   return splitKey(selectionKey)[0];
   }

   /** Extracts an id from a given selection key. */
   public static String getId(String selectionKey) throws ProviderNotFoundException {
     return splitKey(selectionKey)[1];
   }

   /** Returns the selection key of the given dependency. */
   public static String getSelectionKey(final VServiceDependencySectionType dep) {
      // Returns null when the dependency has no annotations or no providers element.
      if (dep.getAnnotations() != null && dep.getAnnotations().getProviders() != null) {
         return dep.getAnnotations().getProviders().getSelected();
      }

      return null;
   }

   /** Obtains a provider from a given selection key from the repository. */
   public static Provider findRequestedProvider(String selectionKey,
                                                final ObjectRepository repo)
                                                throws ProviderNotFoundException {
      // An empty key means the dependency stays unbound and returns null. A key without a
      // separator, or one naming an unknown provider, throws ProviderNotFoundException.
      if (selectionKey.isEmpty()) {
         // Dependency has to be left unbound
         return null;
      }

      // Tries to find the provider in the service manager's database
      final String entityKey = getEntityKey(selectionKey);
      final String providerId = getId(selectionKey);
      final Provider provider = repo.getProvider(entityKey, providerId);
      if (provider == null) {
	       throw new ProviderNotFoundException();
      }
      return provider;
   }
}
