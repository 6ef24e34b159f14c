/*
 * Holds one key and string value of application state, persisted under the key prefixed with "s:"
 * and with the raw value as its stored form; each new instance starts dirty.
 */
package com.vmware.vsm.model;

/**
 * Represents a VSM Setting object which stores application state
 *
 */
public class Setting extends PersistedObject {

   protected Setting(final ObjectRepository repo, final String key, final String value) {
      super(repo);
      _key = key;
      _value = value;
      _isDirty = true;
   }

      @Override
   boolean isDirty() {
      return _isDirty;
   }

   @Override
   void markAsDirty() {
      _isDirty = true;
   }

   @Override
   void markAsClean() {
      _isDirty = false;
   }

   @Override
   String toPersistentString() {
      return _value;
   }

   String getPersistenceKey() {
      return PERSISTENCE_KEY_PREFIX + _key;
   }

   public static Setting fromPersistentString(final ObjectRepository objectRepository, final String key, final String value) {
      // Drops the first two characters, the length of the "s:" prefix, so stored key "s:mode"
      // gives "mode"; a key shorter than two characters throws StringIndexOutOfBoundsException.
      final String realKey = key.substring(2);
      return new Setting(objectRepository, realKey, value);
   }

   /**
    * Key of a settings object
    */
   public String getKey() {
      return _key;
   }

   /**
    * Value of a settings object
    */
   public String getValue() {
      return _value;
   }

   private boolean _isDirty;
   private String _value;
   private String _key;

   public static final String PERSISTENCE_KEY_PREFIX = "s:";
}
