/*
 * Links one dependency to the provider it is bound to, together with a private and a public
 * environment string. The binding keeps no dirty state of its own: isDirty and markAsDirty go
 * through the owning dependency, and through it to the consumer. toPersistentString writes a
 * parenthesised key-value list of the provider's unique key and both environments.
 * fromPersistentString reverses this and resolves the provider key through a map of providers that
 * are already loaded. Equality and hashing depend on the dependency alone.
 */
package com.vmware.vsm.model;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Binding extends PersistedObject {

   private static Log _logger = LogFactory.getLog(Binding.class);

   /**
    * fromPersistentString reads the fields back under these same keys, so writing and reading must
    * stay in step.
    */
   private static final String PROVIDER_KEY = "a";
   private static final String PRIVATE_E_KEY = "b";
   private static final String PUBLIC_E_KEY = "c";

   private Provider _provider;
   private String _privateEnvironment;
   private String _publicEnvironment;
   private Dependency _dependency;

   @Override
   String toPersistentString() {
      StringBuilder sb = new StringBuilder();

      sb.append('(');

      appendKeyValue(PROVIDER_KEY, encode(_provider.getUniqueKey()), sb);
      appendKeyValue(PRIVATE_E_KEY, encode(_privateEnvironment), sb);
      appendKeyValue(PUBLIC_E_KEY, encode(_publicEnvironment), sb);

      // Replaces the last character appended with the closing parenthesis instead of adding one.
      sb.setCharAt(sb.length() - 1, ')');

      return sb.toString();
   }

   static Binding fromPersistentString(String data, Dependency dependency,
         Map<String, Provider> providers) throws PersistenceException {
      Map<String, String> map = stringToValueMap(data);

      String providerId = getDecodedMapValue(PROVIDER_KEY, map);
      Provider provider = providers.get(providerId);
      // When the provider is not in the map, a PersistenceException is thrown.
      // Dependency.fromPersistentString catches it and loads the dependency without a binding.
      if (provider == null) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Database inconsistency. Dependency '"
                  + dependency.toString() + "' is bound to provider '"
                  + providerId + "'. But the provider does not exist.");
         }
         throw new PersistenceException(
               "Unable to find provider '" + providerId
                     + "'for binding on dependency:" + dependency);
      }

      return new Binding(dependency, provider,
            getDecodedMapValue(PRIVATE_E_KEY, map),
            getDecodedMapValue(PUBLIC_E_KEY, map));
   }

   Binding(Dependency dependency, Provider provider, String privateEnvironment,
         String publicEnvironment) {
      super(dependency._repo);
      _dependency = dependency;
      _provider = provider;
      _privateEnvironment = privateEnvironment;
      _publicEnvironment = publicEnvironment;
      // This marks the dependency's consumer dirty. During loading, Consumer.fromPersistentString
      // clears that flag afterwards, so the consumer ends up clean.
      markAsDirty();
   }

   /**
    * Gets the private environment of the dependency-provider binding.
    * @return the private environment
    */
   public String getPrivateEnvironment() {
      lockCheck();
      return _privateEnvironment;
   }

   /**
    * Sets the private environment with null or non-null string.
    * @param privateEnvironment null or non-null string
    */
   public void setPrivateEnvironment(String privateEnvironment) {
      lockCheck();
      _privateEnvironment = privateEnvironment;
      markAsDirty();
   }

   /**
    * Gets the public environment of the dependency-provider binding.
    * @return the public environment
    */
   public String getPublicEnvironment() {
      lockCheck();
      return _publicEnvironment;
   }

   /**
    * Sets the public environment with null or non-null string.
    * @param publicEnvironment null or non-null string
    */
   public void setPublicEnvironment(String publicEnvironment) {
      lockCheck();
      _publicEnvironment = publicEnvironment;
      markAsDirty();
   }

   /**
    * Gets the dependency of this binding.
    * @return the dependency
    */
   public Dependency getDependency() {
      lockCheck();
      return _dependency;
   }

   /**
    * Gets the provider of this binding.
    * @return the provider
    */
   public Provider getProvider() {
      lockCheck();
      return _provider;
   }

   @Override
   boolean isDirty() {
      return _dependency.isDirty();
   }

   @Override
   protected void markAsDirty() {
      _dependency.markAsDirty();
   }

   /**
    * Does nothing, because the only dirty flag sits on the consumer at the end of the chain, and
    * Consumer.markAsClean clears it.
    */
   @Override
   void markAsClean() {
      // leave it dirty
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof Binding)) {
         return false;
      }

      Binding other = (Binding) obj;
      // Two bindings on the same dependency are equal whatever their provider or environments.
      return other._dependency.equals(_dependency);
   }

   @Override
   public int hashCode() {
      return _dependency.hashCode();
   }

   @Override
   public String toString() {
      return _dependency.toString() + " -> " + _provider.toString();
   }
}
