package com.vmware.vsm.model;

import com.vmware.vsm.xml.vsm.VServiceConfigurationType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Root of a persisted tree: Consumer, then Dependency, then Binding. Only this class keeps a dirty
 * flag, and its children forward to it.
 */
public class Consumer extends PersistedObject {

   private static Log _logger = LogFactory.getLog(Consumer.class);

   /**
    * Prefix for the repository key, for example "c:VirtualMachine:mi-abcd1234".
    */
   static final String PERSISTENCE_KEY_PREFIX = "c:";

   private static final String ENTITY_KEY = "a";
   private static final String DEPENDENCIES_KEY = "b";

   private String _entityKey;
   Map<String, Dependency> _dependencies;
   private boolean _isDirty;

   /**
    * Returns the entity key of the consumer.
    * @return the entity key of the consumer
    */
   public String getEntityKey() {
      lockCheck();
      return _entityKey;
   }

   /**
    * Returns the dependencies of this consumer as an unmodifiable collection.
    * If the consumer has no dependency, the collection is empty.
    * @return the dependencies of this consumer if any,
    *         or empty otherwise.
    */
   public Collection<Dependency> getDependencies() {
      lockCheck();
      // This is a read-only view, not a copy, so later additions and removals show through it.
      return Collections.unmodifiableCollection(_dependencies.values());
   }

   /**
    * Returns the concerned dependency on this consumer, identified by
    * the dependency ID.
    * @param dependencyId the dependency ID
    * @return the concerned dependency if the consumer has it,
    *         or null otherwise.
    */
   public Dependency getDependency(String dependencyId) {
      lockCheck();
      return _dependencies.get(dependencyId);
   }

   /**
    * Creates an unbound dependency on this consumer and register it,
    * it is in the same dependency ID namespace for this consumer.
    * @param id the dependency ID
    * @param vServiceType vService type for matching providers
    * @param name the dependency name
    * @param description the description
    * @param required if the provider is always required
    * @param configuration configuration
    * @return the newly created dependency instance
    */
   public Dependency createDependency(
         String id,
         String vServiceType,
         String name,
         String description,
         boolean required,
         VServiceConfigurationType configuration) {

      lockCheck();
      final Dependency dependency = new Dependency(
            this, id, vServiceType, name, description, required, configuration);
      // A dependency with the same ID replaces the existing entry without warning.
      _dependencies.put(dependency.getId(), dependency);
      markAsDirty();

      return dependency;
   }

   /**
    * Removes the dependency from this consumer.
    * @param dependency the dependency to remove
    */
   public void removeDependency(Dependency dependency) {
      lockCheck();
      // The dependency is matched by ID. The consumer is marked dirty only when an entry was
      // actually removed.
      if (_dependencies.remove(dependency.getId()) != null) {
         markAsDirty();
      }
   }

   /**
    * Returns if the consumer is a virtual machine.
    * The result is soly based on the Client ID: VirtualMachine:mi-abcd1234.
    * @return true if the consumer is virtual machine, otherwise false
    */
   public boolean isVirtualMachine() {
      return _entityKey.startsWith("VirtualMachine:");
   }

   /**
    * Returns if the consumer is a virtual appliance.
    * The result is soly based on the Client ID: VirtualApp:vi-abcd1234.
    * @return true if the consumer is vApp, otherwise false
    */
   public boolean isVApp() {
      return _entityKey.startsWith("VirtualApp:");
   }

   @Override
   boolean isDirty() {
      return _isDirty;
   }

   @Override
   protected void markAsDirty() {
      _isDirty = true;
   }

   @Override
   void markAsClean() {
      _isDirty = false;
   }

   @Override
   String toPersistentString() {
      StringBuilder sb = new StringBuilder();

      sb.append('(');

      appendKeyValue(ENTITY_KEY, PersistedObject.encode(_entityKey), sb);

      // The nested dependency list is written without encoding, so its parentheses stay part of
      // the structure.
      String dependenciesString =
            dependenciesToPersistentString(_dependencies);

      // dependencies
      appendKeyValue(DEPENDENCIES_KEY, dependenciesString, sb);

      sb.setCharAt(sb.length() - 1, ')');

      return sb.toString();
   }

   private static String dependenciesToPersistentString(
         Map<String, Dependency> dependencies) {

      StringBuilder sb = new StringBuilder();

      sb.append('(');

      // Order follows HashMap iteration and is not stable between writes.
      for (Dependency dependency : dependencies.values()) {
         sb.append(dependency.toPersistentString()).append(',');
      }

      // Trims the trailing comma, so the output is "(d1,d2)" for two dependencies and "()" for
      // none.
      if (dependencies.values().size() > 0) {
         sb.setLength(sb.length() - 1);
      }

      sb.append(')');

      return sb.toString();
   }

   static Consumer fromPersistentString(
         ObjectRepository repo,
         String data,
         Map<String, Provider> providers) throws PersistenceException {

      Map<String, String> map = PersistedObject.stringToValueMap(data);

      Consumer consumer = new Consumer(
            repo,
            PersistedObject.getDecodedMapValue(ENTITY_KEY, map));

      String dependenciesData = PersistedObject.getMapValue(
            DEPENDENCIES_KEY, map);

      List<String> dependencyStrings = PersistedObject.stringToValueArray(
            dependenciesData);

      // A dependency that fails to load is logged and skipped, and the consumer still loads with
      // the others.
      for (String dependencyString : dependencyStrings) {
         try {
            Dependency d = Dependency.fromPersistentString(
                  dependencyString, consumer, providers);
            consumer._dependencies.put(d.getId(), d);
         } catch (PersistenceException e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to load dependency on consumer '"
                     + consumer.toString()
                     + "', loading consumer without dependency.");
            }
         }
      }

      // Must run after the loop, because each Dependency and Binding constructor marks the
      // consumer dirty.
      consumer._isDirty = false;

      return consumer;
   }

   Consumer(ObjectRepository repo, String id) {
      super(repo);
      _entityKey = id;
      _dependencies = new HashMap<String, Dependency>();
      _isDirty = false;
   }

   String getPersistenceKey() {
      return PERSISTENCE_KEY_PREFIX + _entityKey;
   }

   /**
    * Equality and hashCode both rest only on the entity key.
    */
   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof Consumer)) {
         return false;
      }

      Consumer other = (Consumer) obj;

      // Two consumers with the same entity key are the same consumer.
      return other._entityKey.equals(_entityKey);
   }

   @Override
   public int hashCode() {
      return _entityKey.hashCode();
   }

   @Override
    public String toString() {
        return _entityKey;
    }
}
