/*
 * Keeps an in-memory model of consumers, providers and settings that is stored as key/value pairs
 * in vCenter extension data, and loads it the first time a thread takes the lock after
 * construction or forceReload. Callers must call obtainLock before any read or change and
 * releaseLock afterwards, because every accessor runs lockCheck and throws IllegalStateException
 * when the current thread does not hold the lock. Changes either leave objects dirty or queue
 * their persistence keys in _toDelete. commit and releaseLock write the dirty objects first and
 * then clear the queued keys through a VCenterFunctionInvoker.
 */
package com.vmware.vsm.model;

import com.vmware.vim.binding.impl.vim.KeyValueImpl;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.VServiceManager;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VCenterFunctionInvoker;
import com.vmware.vsm.vc.VcConnection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains the persistable model of vCenter service manager. The implementation
 * is based on the extension data model in vCenter. After reading the database
 * from vCenter and creating an in-process model, the framework will synchronize
 * the model with the current state of the vCenter server. Modifications are
 * made between a <code>#obtainLock</code> and a <code>#releaseLock</code>
 * method call; pending changes are written to vCenter on
 * <code>#commit</code> or when the lock is released.
 */
public class ObjectRepository {

   private static Log _logger = LogFactory.getLog(ObjectRepository.class);

   /**
    * Source of every invoker used for loading and persisting; loadFromDb calls it without a null
    * check, so it must be set before the first obtainLock.
    */
   private VcConnection _vc;
   /**
    * Only used when a consumer found stale during loading is unregistered.
    */
   private ProviderStubFactory _providerStubFactory;

   /** The map of consumers managed by vCenter Service manager. */
   private Map<String, Consumer> _consumers;

   /** The map of external providers managed by vCenter Service manager. */
   private Map<String, Provider> _externalProviders;

   /**
    * Created once in the constructor and never replaced, so these providers survive reloads and
    * clearDb; a provider with the same unique key replaces an earlier one.
    */
   private Map<String, InternalProvider> _internalProviders;

   /** The map of settings in this implementation of vCenter Service manager. */
   private Map<String, Setting> _settings;

   /** Objects queued for delete in vCenter next flush. */
   private Set<String> _toDelete;

   /** The lock that protects the model during updates and reads. */
   private ReentrantLock _lock = new ReentrantLock();

   /**
    * Stays false until loadFromDb returns normally; obtainLock loads while it is false and
    * forceReload resets it.
    */
   private boolean _initialized = false;

   /**
    * Retries loadFromDb once a second for as long as it throws NoVCenterConnection; any runtime
    * exception goes straight back to obtainLock, and an interrupt during the sleep only ends that
    * wait.
    */
   private void initialize() {
      while (true) {
         try {
            loadFromDb();
            return;
         } catch (NoVCenterConnection e) {
            // Retry until a vCenter connection is available.
            try {
               Thread.sleep(1000);
            } catch (InterruptedException ex) {
               // No action needed here.
            }
         }
      }
   }

   /**
    * Only clears the flag; the next obtainLock rebuilds every map from vCenter, so in-memory
    * changes not yet persisted by then are replaced.
    */
   public void forceReload() {
      _logger.debug("Forcing repository reload");
      _lock.lock();
      _initialized = false;
      _lock.unlock();
   }

   /**
    * The lock is reentrant, so nested obtainLock calls from one thread each need a matching
    * releaseLock.
    */
   public void obtainLock() {
      _lock.lock();
      // Runs the load with the lock held, so other threads wait in obtainLock until the model
      // exists; the flag is set only after a successful load, and a failed load gives the lock up.
      if (!_initialized) {
         try {
            initialize();
         } catch (RuntimeException e) {
            _lock.unlock();
            throw e;
         }
         _initialized = true;
      }
   }

   /**
    * Writes pending changes while keeping the lock; persist logs failures instead of throwing, and
    * dirty flags and queued deletions stay set so the next commit or release retries them.
    */
   public void commit() {
      lockCheck();
      if (isDirty()) {
         persist();
      }
   }

   /**
    * Unlocks in the finally block so the lock is given up even when persisting throws.
    */
   public void releaseLock() {
      lockCheck();
      try {
         if (isDirty()) {
            persist();
         }
      } finally {
         _lock.unlock();
      }
   }

   /**
    * Package-private so PersistedObject.lockCheck can delegate here through its _repo reference.
    */
   void lockCheck() {
      if (!_lock.isHeldByCurrentThread()) {
         _logger.warn("VSM object repository is not locked");
         throw new IllegalStateException("VSM object repository is not locked");
      }
   }

   public void setVcConnection(VcConnection vcConnection) {
      _vc = vcConnection;
   }

   public void setProviderStubFactory(ProviderStubFactory providerStubFactory) {
      _providerStubFactory = providerStubFactory;
   }

   /**
    * Sets each provider's back-reference to this repository; the providers enter the provider
    * model only at the next loadFromDb, not here.
    */
   public void setInternalProviders(Set<InternalProvider> providers) {
      try {
         _lock.lock();
         for (InternalProvider p : providers) {
            p._repo = this;
            _internalProviders.put(p.getUniqueKey(), p);
         }
      } finally {
         _lock.unlock();
      }
   }

   /**
    * Builds fresh local maps and assigns the fields only after all parsing, so a failure while
    * reading or parsing leaves the previous model untouched. Keys are routed by prefix: "p:"
    * external providers, "c:" consumers, "s:" settings.
    */
   private void loadFromDb() throws NoVCenterConnection {
      VCenterFunctionInvoker invoker = _vc.getInvoker();
      Map<String, Provider> providers = new HashMap<String, Provider>();
      Map<String, Consumer> consumers = new HashMap<String, Consumer>();
      Map<String, Setting> settings = new HashMap<String, Setting>();
      Map<String, String> dbKeyValues = readDbKeys(invoker);
      Set<String> loadedKeys = new HashSet<String>();

      // We need to load external providers first since consumers refer to them
      // when loading their dependency bindings
      for (String key : dbKeyValues.keySet()) {
         // Providers are parsed before consumers because Consumer.fromPersistentString resolves
         // its bindings against the providers map.
         if (key.startsWith("p:")) {
            String value = dbKeyValues.get(key);
            try {
               Provider p = Provider.fromPersistentString(this, value);
               providers.put(p.getUniqueKey(), p);
               loadedKeys.add(key);
            } catch (PersistenceException e) {
               if (_logger.isErrorEnabled()) {
                  _logger.error("Unable to parse provider with key '" + key
                        + "' and serialization: " + value);
               }
            }
         }
      }

      // Add or replace the internal providers to the set of loaded providers.
      for (String key : _internalProviders.keySet()) {
         InternalProvider p = _internalProviders.get(key);
         // Clearing before consumers are parsed keeps bindings from a previous load from carrying
         // over into this one.
         p.clearBindings();
         providers.put(key, p);
      }

      // Now load the consumers
      for (String key : dbKeyValues.keySet()) {
         if (key.startsWith("c:")) {
            String value = dbKeyValues.get(key);
            try {
               Consumer c = Consumer.fromPersistentString(this, value,
                     providers);
               consumers.put(c.getEntityKey(), c);
               loadedKeys.add(key);
            } catch (PersistenceException e) {
               if (_logger.isErrorEnabled()) {
                  _logger.error("Unable to parse consumer with key '" + key
                        + "' and serialization: " + value);
               }
            }
         }
      }
      // Unlike providers and consumers, settings receive the full prefixed key, and no parse
      // failure is caught here.
      for (String key : dbKeyValues.keySet()) {
         if (key.startsWith("s:")) {
            String value = dbKeyValues.get(key);
            Setting s = Setting.fromPersistentString(this, key, value);
            settings.put(s.getKey(), s);
            loadedKeys.add(key);
         }
      }
      // Reports keys with no known prefix and entries that failed to parse; they are neither
      // loaded nor queued for deletion, so they stay in vCenter untouched.
      if (_logger.isErrorEnabled()) {
         for (String key : dbKeyValues.keySet()) {
            if (!loadedKeys.contains(key)) {
               String value = dbKeyValues.get(key);
               _logger.error("The key '" + key + "' with value '" + value
                     + "' was not loaded from the database");
            }
         }
      }

      // Fields are assigned before synchronizing because the sync methods iterate these maps and
      // unregister through this repository.
      _consumers = consumers;
      _externalProviders = providers;
      _settings = settings;
      // A fresh queue drops any deletion queued before a reload.
      _toDelete = new HashSet<String>();

      // Runs while obtainLock holds the lock, so changes made by the unregister calls are written
      // at the next commit or releaseLock.
      synchronizeWithVCenterState();
   }

   /**
    * Veryfies that the in-memory state in this process is in sync with the
    * vCenter Server state. This phase is needed because we are persisting the
    * state in vCenter and if VSM was down, some of the objects may have been
    * deleted thus making them stale.
    */
   private void synchronizeWithVCenterState() throws NoVCenterConnection {
      synchronizeConsumersWithVCenter();
      synchronizeProvidersWithVCenter();
   }

   private void synchronizeConsumersWithVCenter() throws NoVCenterConnection {
      VCenterFunctionInvoker invoker = _vc.getInvoker();
      // Stale consumers are collected first and unregistered in a second loop so _consumers is not
      // modified while its values are iterated.
      List<Consumer> toRemove = new LinkedList<Consumer>();
      for (Consumer consumer : _consumers.values()) {
         // The consumer's entity key is a managed object id; getEntityName serves only as an
         // existence probe, and only ManagedObjectNotFound marks the consumer stale while other
         // failures propagate.
         ManagedObjectReference moRef = MoRefUtils.idToMoRef(consumer
               .getEntityKey());
         try {
            invoker.getEntityName(moRef);
         } catch (ManagedObjectNotFound e) {
            if (_logger.isWarnEnabled()) {
               _logger
                     .warn("Consumer '"
                           + consumer.toString()
                           + "' no longer exists. "
                           + "It must have been destroyed while the VSM was not running. "
                           + "Unregistering consumer");
            }
            toRemove.add(consumer);
         }
      }
      for (Consumer consumer : toRemove) {
         VServiceManager.unregisterConsumer(consumer, this, _providerStubFactory);
      }
   }

   private void synchronizeProvidersWithVCenter() throws NoVCenterConnection {
      // A provider is kept only if its entity key equals the key of an extension currently
      // registered in vCenter.
      Extension[] extensionArray = _vc.getInvoker().getExtensions();
      Set<String> extensions = new HashSet<String>();
      for (Extension extension : extensionArray) {
         extensions.add(extension.getKey());
      }

      List<Provider> toRemove = new LinkedList<Provider>();
      for (Provider provider : _externalProviders.values()) {
         String extensionKey = provider.getEntityKey();
         if (!extensions.contains(extensionKey)) {
            if (_logger.isWarnEnabled()) {
               _logger
                     .warn("Extension '"
                           + extensionKey
                           + "' no longer exists. "
                           + "It must have been unregistered while the VSM was not running. "
                           + "Unregistering provider: " + provider.getId());
            }
            toRemove.add(provider);
         }
      }
      for (Provider provider : toRemove) {
         VServiceManager.unregisterProvider(provider, this);
      }
   }

   /**
    * Empties every map and the delete queue but keeps _internalProviders and the initialized flag,
    * so the model stays loaded and empty until a reload.
    */
   public void clearDb() throws NoVCenterConnection {
      lockCheck();
      _vc.getInvoker().clearExtensionData(null);
      _externalProviders = new HashMap<String, Provider>();
      _consumers = new HashMap<String, Consumer>();
      _settings = new HashMap<String, Setting>();
      _toDelete = new HashSet<String>();
   }

   /**
    * Creates a new, empty repository instance.
    */
   private ObjectRepository() {
      _vc = null;
      _externalProviders = new HashMap<String, Provider>();
      _consumers = new HashMap<String, Consumer>();
      _settings = new HashMap<String, Setting>();
      _toDelete = new HashSet<String>();
      // The only place this map is created; loadFromDb and clearDb never replace it.
      _internalProviders = new HashMap<String, InternalProvider>();
   }

   public Provider addProvider(String entityKey, String id, String vServiceType,
         String name, String description, boolean singleton, boolean autoBind,
         String privId) {
      lockCheck();
      // Duplicates are checked against both maps, so an external provider cannot shadow an
      // internal one with the same key.
      String providerKey = Provider.getUniqueProviderKey(entityKey, id);
      if (_externalProviders.containsKey(providerKey)
            || _internalProviders.containsKey(providerKey)) {
         throw new IllegalStateException(
               "Repository cannot add provider with unique key '"
                     + Provider.getUniqueProviderKey(entityKey, id)
                     + "' as it exists already");
      }
      Provider p = new Provider(this, entityKey, id, vServiceType, name,
            description, singleton, autoBind, privId);
      // Cancels a pending deletion of the same key; otherwise the flush would write the new object
      // and then delete it, since deletions run after updates.
      _toDelete.remove(p.getPersistenceKey());
      _externalProviders.put(p.getUniqueKey(), p);
      return p;
   }

   public void removeProvider(Provider provider) {
      lockCheck();
      // A provider with any binding is refused; bindings must be removed first.
      if (!provider.getBindings().isEmpty()) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Trying to remove provider '" + provider.toString()
                  + "' with existing bindings");
         }
         throw new IllegalStateException(
               "Repository cannot remove provider with unique key '"
                     + provider.getUniqueKey()
                     + "' as it has existing bindings");
      }
      _externalProviders.remove(provider.getUniqueKey());
      // The key is queued so the next flush removes the stored entry from vCenter.
      _toDelete.add(provider.getPersistenceKey());
   }

   public void removeConsumer(Consumer consumer) {
      lockCheck();
      // One dependency with a binding is enough to refuse the removal.
      for (Dependency d : consumer.getDependencies()) {
         if (d.getBinding() != null) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Trying to remove consumer '"
                     + consumer.toString()
                     + "' with existing binding on dependency '"
                     + d.toString() + "'");
            }
            throw new IllegalStateException(
                  "Repository cannot remove consumer with entity key '"
                        + consumer.getEntityKey()
                        + "' as it has existing bindings");
         }
      }
      _consumers.remove(consumer.getEntityKey());
      _toDelete.add(consumer.getPersistenceKey());
   }

   public Provider getProvider(String entityKey, String id) {
      lockCheck();
      // External providers are looked up first, then internal ones; null means neither map has the
      // key.
      Provider result = _externalProviders.get(Provider.getUniqueProviderKey(
            entityKey, id));
      if (result == null) {
         result = _internalProviders.get(Provider.getUniqueProviderKey(
               entityKey, id));
      }
      return result;
   }

   public Collection<Provider> getAllProviders() {
      lockCheck();
      // Copies both maps into a new set, so the returned collection does not reflect later
      // changes.
      Set<Provider> allProviders = new HashSet<Provider>();
      allProviders.addAll(_externalProviders.values());
      allProviders.addAll(_internalProviders.values());
      return Collections.unmodifiableCollection(allProviders);
   }

   public Consumer addConsumer(String entityKey) {
      lockCheck();
      if (_consumers.containsKey(entityKey)) {
         throw new IllegalStateException(
               "Repository cannot add consumer with entity key '" + entityKey
                     + "' as it exists already");
      }
      Consumer c = new Consumer(this, entityKey);
      _toDelete.remove(c.getPersistenceKey());
      _consumers.put(c.getEntityKey(), c);
      return c;
   }

   public Consumer getConsumer(String entityKey) {
      lockCheck();
      return _consumers.get(entityKey);
   }

   public Collection<Consumer> getAllConsumers() {
      lockCheck();
      // An unmodifiable view over the live map, so it reflects later changes and should be read
      // while the lock is held.
      return Collections.unmodifiableCollection(_consumers.values());
   }

   public void set(String key, String value) {
      lockCheck();
      // Replaces any setting stored under the key with a new object and cancels a pending deletion
      // of it.
      Setting s = new Setting(this, key, value);
      _toDelete.remove(s.getPersistenceKey());
      _settings.put(s.getKey(), s);
   }

   public String get(String key) {
      lockCheck();
      Setting setting = _settings.get(key);
      if (setting != null) {
         return setting.getValue();
      } else {
         // Also returned when the key was never set or was cleared.
         return null;
      }
   }

   public void clear(String key) {
      lockCheck();
      Setting s = _settings.remove(key);
      // Only a setting that existed queues a deletion, so clearing an unknown key leaves nothing
      // to persist.
      if (s != null) {
         _toDelete.add(s.getPersistenceKey());
      }
   }

   /**
    * Stops at the first dirty object; a non-empty delete queue alone also makes the model dirty.
    */
   private boolean isDirty() {
      for (Consumer c : _consumers.values()) {
         if (c.isDirty()) {
            return true;
         }
      }
      for (Provider p : _externalProviders.values()) {
         if (p.isDirty()) {
            return true;
         }
      }
      for (Setting s : _settings.values()) {
         if (s.isDirty()) {
            return true;
         }
      }
      return !_toDelete.isEmpty();
   }

   /**
    * Updates run before deletions, and every failure is logged rather than rethrown. Objects whose
    * update succeeded are already clean, so a later attempt retries only what remains.
    */
   private void persist() {
      try {
         VCenterFunctionInvoker invoker = _vc.getInvoker();
         updateObjects(invoker);
         deleteObjects(invoker);
      } catch (NoVCenterConnection e) {
         _logger.warn("Unable to persist repository in vCenter database. "
               + "There is currently no vCenter conenction. "
               + "Retrying next time the vCenter server is accessible.");
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception while persisting repository. "
                  + "Retrying next time the vCenter server is accessible.", e);
         }
      }
   }

   /**
    * Dirty consumers left with no dependencies are removed from the model and queued for deletion
    * instead of being written; clean consumers with no dependencies stay.
    */
   private void updateObjects(VCenterFunctionInvoker invoker) throws Throwable {
      Map<String, PersistedObject> toPersist = new HashMap<String, PersistedObject>();

      // First find the dirty consumers with no dependencies. These consumers
      // are deleted instead of persisted
      List<Consumer> toDelete = new LinkedList<Consumer>();
      for (Consumer c : _consumers.values()) {
         if (c.isDirty()) {
            if (c.getDependencies().size() == 0) {
               toDelete.add(c);
            } else {
               toPersist.put(c.getPersistenceKey(), c);
            }
         }
      }

      // Removal is deferred until after the loop over _consumers and happens even if the update
      // below later fails.
      for (Consumer c : toDelete) {
         _toDelete.add(c.getPersistenceKey());
         _consumers.remove(c.getEntityKey());
      }
      for (Provider p : _externalProviders.values()) {
         if (p.isDirty()) {
            toPersist.put(p.getPersistenceKey(), p);
         }
      }

      for (Setting s : _settings.values()) {
         if (s.isDirty()) {
            toPersist.put(s.getPersistenceKey(), s);
         }
      }

      // Returning early still lets persist run deleteObjects for consumers queued above.
      if (toPersist.size() == 0) {
         return;
      }
      // Keys come from toPersist, so each key appears once in the batch.
      KeyValue[] keyValues = new KeyValue[toPersist.size()];
      int i = 0;
      for (String objectKey : toPersist.keySet()) {
         KeyValue kv = new KeyValueImpl();
         kv.setKey(objectKey);
         kv.setValue(toPersist.get(objectKey).toPersistentString());
         keyValues[i++] = kv;
         if (_logger.isInfoEnabled()) {
            _logger.info("Updating key '" + objectKey + "'");
         }
      }

      try {
         // One batched call; dirty flags are cleared only after it returns, so on failure every
         // object stays dirty and the rethrown error reaches persist.
         invoker.updateExtensionData(keyValues);

         // Removing the dirty flag from the object after a succesful update
         for (String objectKey : toPersist.keySet()) {
            PersistedObject object = toPersist.get(objectKey);
            object.markAsClean();
         }
      } catch (Throwable e) {
         _logger.error("Unable to update in-memory model. "
               + "vCenter server connection failed.");
         throw e;
      }
   }

   /**
    * The queue is cleared only after vCenter accepts the whole batch, so a failed call keeps every
    * key for the next flush.
    */
   private void deleteObjects(VCenterFunctionInvoker invoker) throws Throwable {
      if (_toDelete.size() == 0) {
         return;
      }

      String[] toDelete = new String[_toDelete.size()];
      int i = 0;
      for (String objectKey : _toDelete) {
         toDelete[i++] = objectKey;
         if (_logger.isDebugEnabled()) {
            _logger.debug("Deleting key '" + objectKey + "'");
         }
      }

      try {
         invoker.clearExtensionData(toDelete);

         // Only removing the objects we have succesfully deleted from the
         // repository
         _toDelete.clear();
      } catch (Throwable e) {
         _logger.error("Unable to delete in-memory model. "
               + "vCenter server connection failed.");
         throw e;
      }
   }

   /**
    * A null result from the query is treated as no stored data; if a key came back twice, the
    * later value would win in the map.
    */
   private Map<String, String> readDbKeys(VCenterFunctionInvoker invoker) {
      KeyValue[] keyValues = invoker.queryExtensionData(null);
      if (keyValues == null) {
         // Create an empty array so we do not need to test for null everywhere
         keyValues = new KeyValue[0];
      }
      Map<String, String> keyMap = new HashMap<String, String>();
      for (KeyValue kv : keyValues) {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Loading key '" + kv.getKey() + "'");
         }
         keyMap.put(kv.getKey(), kv.getValue());
      }
      return keyMap;
   }

}
