package com.vmware.vsm.model;

import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Belongs to exactly one consumer. All dirty tracking is forwarded to that consumer.
 */
public class Dependency extends PersistedObject {

   private static Log _logger = LogFactory.getLog(Dependency.class);

   private static final String ID_KEY = "a";
   private static final String TYPE_KEY = "b";
   private static final String NAME_KEY = "c";
   private static final String DESCRIPTION_KEY = "d";
   private static final String REQUIRED_KEY = "e";
   private static final String CONFIGURATION_KEY = "f";
   private static final String BINDING_KEY = "g";

   private String _id;
   private String _vServiceType;
   private String _name;
   private String _description;
   private boolean _required;
   private VServiceConfigurationType _configuration;
   /**
    * Package-private so the loader can attach a binding without going through createBinding.
    */
   Binding _binding;
   private Consumer _consumer;

   /**
    * Returns the name of this dependency.
    * @return name of this dependency
    */
   public String getName() {
      lockCheck();
      return _name;
   }

   /**
    * Sets the name of this dependency.
    * @param name the new name of this dependency
    */
   public void setName(String name) {
      lockCheck();
      _name = name;
      markAsDirty();
   }

   /**
    * Returns the description of this dependency.
    * @return the description of this dependency
    */
   public String getDescription() {
      lockCheck();
      return _description;
   }

   /**
    * Sets the description of this dependency.
    * @param description the new description of this dependency
    */
   public void setDescription(String description) {
      lockCheck();
      _description = description;
      markAsDirty();
   }

   /**
    * Returns if this dependency is required.
    * @return true if the dependency is required,
    *    or false otherwise.
    */
   public boolean isRequired() {
      lockCheck();
      return _required;
   }

   /**
    * Sets if this dependency is required.
    * @param required true if the dependency is required,
    *    or false otherwise.
    */
   public void setRequired(boolean required) {
      lockCheck();
      _required = required;
      markAsDirty();
   }

   /**
    * Returns the configuration of this dependency.
    * @return the configuration of this dependency
    */
   public VServiceConfigurationType getConfiguration() {
      lockCheck();
      return _configuration;
   }

   /**
    * Sets the configuration of this dependency.
    * @param configuration the new configuration of this dependency
    */
   public void setConfiguration(VServiceConfigurationType configuration) {
      lockCheck();
      _configuration = configuration;
      markAsDirty();
   }

   /**
    * Gets the vService type which this dependency could be bound on.
    * @return the vService type which this dependency could be bound on.
    */
   public String getVServiceType() {
      lockCheck();
      return _vServiceType;
   }

   /**
    * Returns whether this dependency is bound or not.
    * @return true if it is bound, otherwise false
    */
   public boolean isBound() {
      lockCheck();
      return _binding != null;
   }

   /**
    * Gets the corresponding binding to this dependency, if any.
    * @return the binding
    */
   public Binding getBinding() {
      lockCheck();
      return _binding;
   }

   /**
    * Create a binding on this dependency to the specified provider and
    * register it with the provider. The dependency must not be bound yet.
    * @param provider the provider to bind
    * @param privateEnv the private environment of the binding
    * @param publicEnv the public environment of the binding
    * @return the new binding
    */
   public Binding createBinding(Provider provider, String privateEnv,
         String publicEnv) {
      lockCheck();
      // Callers must unbind first. The assert checks this only when assertions are enabled.
      assert (!isBound());
      _binding = new Binding(this, provider, privateEnv, publicEnv);
      // Registers the binding with the provider so both sides refer to it.
      _binding.getProvider().addBinding(_binding);
      markAsDirty();

      return _binding;
   }

   /**
    * Remove the current binding between the dependency and its provider.
    */
   public void unbind() {
      lockCheck();
      // When the dependency is already unbound, this method only marks the consumer dirty.
      if (_binding != null) {
         _binding.getProvider().removeBinding(_binding);
      }

      _binding = null;
      markAsDirty();
   }

   /**
    * Gets the corresponding consumer of this dependency.
    * @return the consumer
    */
   public Consumer getConsumer() {
      lockCheck();
      return _consumer;
   }

   /**
    * Returns the ID of this dependency
    * @return the ID of this dependency
    */
   public String getId() {
      lockCheck();
      return _id;
   }

   @Override
   String toPersistentString() {
      String configuration = VServiceConfigurationTypeToString(
            _configuration);

      StringBuilder sb = new StringBuilder();

      sb.append('(');

      appendKeyValue(ID_KEY, encode(_id), sb);
      appendKeyValue(TYPE_KEY, encode(_vServiceType), sb);
      appendKeyValue(NAME_KEY, encode(_name), sb);
      appendKeyValue(DESCRIPTION_KEY, encode(_description), sb);
      // Stored as "t" or "f". On read, any value other than "t" counts as false.
      appendKeyValue(REQUIRED_KEY, encode(_required ? "t" : "f"), sb);
      appendKeyValue(CONFIGURATION_KEY, encode(configuration), sb);

      if (_binding != null) {
         // The binding string is nested without encoding and is read back with getMapValue, not
         // the decoded variant.
         appendKeyValue(BINDING_KEY, _binding.toPersistentString(), sb);
      }

      sb.setCharAt(sb.length() - 1, ')');

      return sb.toString();
   }

   static Dependency fromPersistentString(
         String data,
         Consumer consumer,
         Map<String, Provider> providers) throws PersistenceException {

      Map<String, String> map = stringToValueMap(data);

      String configuration = PersistedObject.getDecodedMapValue(
            CONFIGURATION_KEY, map);
      VServiceConfigurationType cfg = configurationToVServiceConfigurationType(
            configuration);

      // The constructor marks the consumer dirty. Consumer.fromPersistentString resets the flag
      // afterwards.
      Dependency dependency = new Dependency(
            consumer,
            getDecodedMapValue(ID_KEY, map),
            getDecodedMapValue(TYPE_KEY, map),
            getDecodedMapValue(NAME_KEY, map),
            getDecodedMapValue(DESCRIPTION_KEY, map),
            "t".equals(getDecodedMapValue(REQUIRED_KEY, map)),
            cfg);

      // A missing binding key yields null, and the dependency loads unbound.
      String bindingData = getMapValue(BINDING_KEY, map, null);
      if (bindingData != null) {
         try {
            Binding binding = Binding.fromPersistentString(
                  bindingData,
                  dependency,
                  providers);

            // The binding is registered with the provider only after it parsed successfully. A
            // failure leaves both sides untouched.
            binding.getProvider().addBinding(binding);
            dependency._binding = binding;
         } catch (PersistenceException e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to load binding on dependency '"
                     + dependency.toString()
                     + "', loading dependency without binding");
            }
         }
      }

      return dependency;
   }

   Dependency(
         Consumer consumer,
         String id,
         String vServiceType,
         String name,
         String description,
         boolean required,
         VServiceConfigurationType configuration) {
      super(consumer._repo);
      _consumer = consumer;
      _id = id;
      _vServiceType = vServiceType;
      _name = name;
      _description = description;
      _required = required;
      _configuration = configuration;
      markAsDirty();
   }

   @Override
   boolean isDirty() {
      return _consumer.isDirty();
   }

   @Override
   protected void markAsDirty() {
      _consumer.markAsDirty();
   }

   @Override
   void markAsClean() {
      // leave it dirty
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof Dependency)) {
         return false;
      }

      Dependency other = (Dependency) obj;

      // hashCode sums the same two parts, so it agrees with this equality.
      return other._id.equals(_id) &&
            other._consumer.equals(_consumer);
   }

   @Override
   public int hashCode() {
      return _id.hashCode() + _consumer.hashCode();
   }

   @Override
    public String toString() {
        return _consumer.toString() + ":" + _id;
    }

   /**
    * A configuration that cannot be read falls back to the empty configuration, which may itself
    * be null.
    */
   private static VServiceConfigurationType configurationToVServiceConfigurationType(
         String configuration) {
      try {
         return (VServiceConfigurationType) XmlBindings.unmarshall(configuration);
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unable to unmarshall dependency configuration: " +
                  configuration + "\r\n", e);
            _logger.error("Using empty configuration instead");
         }
         return getEmptyConfiguration();
      }
   }

   /**
    * On failure the empty configuration element is written instead, so the record still loads.
    */
   private static String VServiceConfigurationTypeToString(
         VServiceConfigurationType cfg) {
      try {
         return XmlBindings.marshalToFragment(
               XmlBindings.VSM_FACTORY.createConfiguration(cfg));
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unable to marshal dependency configuration", e);
            _logger.error("Using empty configuration instead");
         }

         // empty config in string
         return "<VServiceDependencyConfiguration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\" />";
      }
   }

   /**
    * Returns null if even the empty element cannot be unmarshalled.
    */
   public static VServiceConfigurationType getEmptyConfiguration() {
      try {
         return (VServiceConfigurationType)
               XmlBindings.unmarshall("<VServiceDependencyConfiguration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\" />");
      } catch (Exception ex) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal error, unable to unmarshal empty configuration, returning null",
                  ex);
         }
         return null;
      }
   }

}
