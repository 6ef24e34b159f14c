package com.vmware.vsm.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a registered vService Provider callback.
 */
public class Provider extends PersistedObject {

   /**
    * Callers get a read-only view. The list changes only through the package-private addBinding
    * and removeBinding.
    */
   public Collection<Binding> getBindings() {
      lockCheck();
      return Collections.unmodifiableCollection(_bindings);
   }

   /**
    * Does not mark the provider dirty, because the binding list is not written by
    * toPersistentString.
    */
   void addBinding(Binding binding) {
      lockCheck();
      _bindings.add(binding);
   }

   boolean removeBinding(Binding binding) {
      lockCheck();
      return _bindings.remove(binding);
   }

   /** The callback URL of the provider service */
   public String getCallbackUrl() {
      lockCheck();
      return _callbackUrl;
   }

   public void setCallbackUrl(final String callbackUrl) {
      lockCheck();
      _callbackUrl = callbackUrl;
      markAsDirty();
   }

   /** The SSL thumbprint which is required if using a HTTPS URL */
   public String getCallbackSslThumbprint() {
      lockCheck();
      return _callbackSslThumbprint;
   }

   public void setCallbackSslThumbprint(final String callbackSslThumbprint) {
      lockCheck();
      _callbackSslThumbprint = callbackSslThumbprint;
      markAsDirty();
   }

   public String getEntityKey() {
      lockCheck();
      return _entityKey;
   }

   public String getId() {
      lockCheck();
      return _id;
   }

   /** Combined key of entityKey and Provider ID */
   public String getUniqueKey() {
      lockCheck();
      return _uniqueKey;
   }

   /** The vService type of the provider */
   public String getVServiceType() {
      lockCheck();
      return _vServiceType;
   }

   public String getName() {
      lockCheck();
      return _name;
   }

   public void setName(final String name) {
      lockCheck();
      _name = name;
      markAsDirty();
   }

   public String getDescription() {
      lockCheck();
      return _description;
   }

   public void setDescription(final String description) {
      lockCheck();
      _description = description;
      markAsDirty();
   }

   /** Specifies if a provider may be used more than once for one dependency */
   public boolean isSingleton() {
      lockCheck();
      return _singleton;
   }

   /**
    * Must not be null. The Boolean is unboxed into a primitive field, so null throws
    * NullPointerException.
    */
   public void setSingleton(final Boolean singleton) {
      lockCheck();
      _singleton = singleton;
      markAsDirty();
   }

   /**
    * Specifies if the auto binding functionality accepts the reconfigure
    * operation for this provider
    */
   public boolean isAutoBind() {
      lockCheck();
      return _autoBind;
   }

   /**
    * Must not be null, for the same unboxing reason as setSingleton.
    */
   public void setAutoBind(final Boolean autoBind) {
      lockCheck();
      _autoBind = autoBind;
      markAsDirty();
   }

   /**
    * Privilege id required to be assigned to the current user for this
    * provider on the entity being configured.
    * If the privilege is missing, the provider will be marked as RED in the
    * provider list.
    */
   public String getPrivilegeId() {
      lockCheck();
      return _privilegeId;
   }

   public void setPrivilegeId(final String privilegeId) {
      lockCheck();
      _privilegeId = privilegeId;
      markAsDirty();
   }

   /**
    * Example: entity key "vm-42" and provider id "prov1" give "vm-42:prov1".
    */
   public static String getUniqueProviderKey(final String entityKey, final String providerId) {
      return entityKey + ":" + providerId;
   }

   public Provider(final ObjectRepository repo, final String entityKey, final String id, final String type, final String name, final String description, final boolean singleton, final boolean autoBind, final String privilegeId) {
      super(repo);
      _entityKey = entityKey;
      _id = id;
      _vServiceType = type;
      _name = name;
      _description = description;
      _singleton = singleton;
      _autoBind = autoBind;
      _privilegeId = privilegeId;
      _callbackUrl = "";
      _callbackSslThumbprint = "";
      // Computed once. Entity key and id have no setters, so the key stays in step with equals and
      // hashCode.
      _uniqueKey = getUniqueProviderKey(_entityKey, _id);
      _bindings = new LinkedList<Binding>();
      // A new provider starts dirty so that it gets persisted.
      _isDirty = true;
   }

   @Override
   String toPersistentString() {
      final StringBuilder sb = new StringBuilder();
      sb.append('(');
      appendKeyValue(ENTITY_KEY, encode(_entityKey), sb);
      appendKeyValue(ID_KEY, encode(_id), sb);
      appendKeyValue(TYPE_KEY, encode(_vServiceType), sb);
      appendKeyValue(NAME_KEY, encode(_name), sb);
      appendKeyValue(DESCRIPTION_KEY, encode(_description), sb);
      appendKeyValue(SINGLETON_KEY, encode(_singleton ? "t" : "f"), sb);
      appendKeyValue(AUTO_KEY, encode(_autoBind ? "t" : "f"), sb);
      appendKeyValue(PRIV_ID_KEY, encode(_privilegeId), sb);
      appendKeyValue(CALLBACK_URL_KEY, encode(_callbackUrl), sb);
      appendKeyValue(CALLBACK_SSLTP_KEY, encode(_callbackSslThumbprint), sb);
      // Overwrites the last character written by the final appendKeyValue with ')'. This relies on
      // at least one pair having been appended; otherwise the opening '(' would be replaced.
      sb.setCharAt(sb.length() - 1, ')');
      return sb.toString();
   }

   /**
    * Booleans are stored as "t"/"f". Any other decoded value gives false.
    */
   static Provider fromPersistentString(final ObjectRepository repo, final String data) throws PersistenceException {
      final Map<String, String> map = stringToValueMap(data);
      final Provider provider = new Provider
      (
         repo,
         getDecodedMapValue(ENTITY_KEY, map),
         getDecodedMapValue(ID_KEY, map),
         getDecodedMapValue(TYPE_KEY, map),
         getDecodedMapValue(NAME_KEY, map),
         getDecodedMapValue(DESCRIPTION_KEY, map),
         "t".equals(getDecodedMapValue(SINGLETON_KEY, map)),
         "t".equals(getDecodedMapValue(AUTO_KEY, map)),
         getDecodedMapValue(PRIV_ID_KEY, map)
      );
      provider.setCallbackUrl(getDecodedMapValue(CALLBACK_URL_KEY, map));
      provider.setCallbackSslThumbprint(getDecodedMapValue(CALLBACK_SSLTP_KEY, map));
      // Must stay after the two setters, which mark the object dirty. A freshly loaded provider
      // then counts as matching what is stored.
      provider._isDirty = false;
      return provider;
   }

   /**
    * Built from the id alone, so id "prov1" gives "p:prov1". Unlike getUniqueKey, the entity key
    * takes no part.
    */
   String getPersistenceKey() {
      return PERSISTENCE_KEY_PREFIX + _id;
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

   /**
    * Identity is the unique key only. Two instances with the same entity key and id are equal even
    * if name or callback differ. _uniqueKey is never null, since concatenation turns a null part
    * into "null".
    */
   @Override
   public boolean equals(final Object obj) {
      if (!(obj instanceof Provider)) {
         return false;
      }
      final Provider other = (Provider) obj;
      return other._uniqueKey.equals(_uniqueKey);
   }

   @Override
   public int hashCode() {
      return _uniqueKey.hashCode();
   }

   @Override
   public String toString() {
      return _uniqueKey;
   }

   /** The ManagedObject to which this provider registration is attached */
   private String _entityKey;

   /** The registered ID of the provider */
   private String _id;

   /** The registered vService type of the provider */
   private String _vServiceType;

   /** The registered vService name of the provider */
   private String _name;

   /** The registered vService description of the provider */
   private String _description;

   /** Specifies if a provider may be used more than once for one dependency */
   private boolean _singleton;

   /**
    * Specifies if the auto binding functionality accepts the reconfigure operation for this provider
    */
   private boolean _autoBind;

   /** Required privilege id for this provider on the entity. */
   private String _privilegeId;

   /** The callback URL of the provider service */
   private String _callbackUrl;

   /** The SSL thumbprint which is required if using a HTTPS URL */
   private String _callbackSslThumbprint;

   /** The back reference to all bindings of this provider */
   protected List<Binding> _bindings;

   /* Anything else than the binding list needs to be persisted in the database */
   private boolean _isDirty;

   private String _uniqueKey;

   /**
    * Two characters long, like the Setting prefix "s:".
    */
   static final String PERSISTENCE_KEY_PREFIX = "p:";
   /**
    * Single-letter field tags of the persisted form. fromPersistentString reads with the same
    * tags, so renaming one leaves stored data unreadable for that field.
    */
   private static final String ENTITY_KEY = "a";
   private static final String ID_KEY = "b";
   private static final String TYPE_KEY = "c";
   private static final String NAME_KEY = "d";
   private static final String DESCRIPTION_KEY = "e";
   private static final String SINGLETON_KEY = "f";
   private static final String AUTO_KEY = "g";
   private static final String PRIV_ID_KEY = "h";
   private static final String CALLBACK_URL_KEY = "i";
   private static final String CALLBACK_SSLTP_KEY = "j";
}
