package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * 
 * <p>
 * Java class for BindDependency_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="BindDependency_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.vmware.com/schema/vserviceconfiguration}Configuration"/>
 *         &lt;any/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.vmware.com/schema/vserviceprovider}entityId use="required""/>
 *       &lt;attribute ref="{http://www.vmware.com/schema/vserviceprovider}dependencyId use="required""/>
 *       &lt;attribute ref="{http://www.vmware.com/schema/vserviceprovider}locale""/>
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BindDependency_Type", propOrder = { "configuration", "any" })
public class BindDependencyType implements Serializable {

   // Fixed at 1, so field changes must stay serialization-compatible or this number has to change.
   private static final long  serialVersionUID = 1L;
   // First in propOrder, so it is written before any wildcard elements, as the schema sequence
   // requires. Nothing here checks that it is set. The same element as the global
   // {vserviceconfiguration}Configuration, so the provider gets the stored configuration as is.
   @XmlElement(name = "Configuration", namespace = "http://www.vmware.com/schema/vserviceconfiguration", required = true)
   protected VServiceConfigurationType configuration;
   // Holds any further child elements after Configuration. Lax keeps known classes as objects and
   // other elements as DOM elements. Null until first read.
   @XmlAnyElement(lax = true)
   protected List<Object>     any;
   // The attribute is bound only in the vserviceprovider namespace. An unprefixed entityId in the
   // input does not bind here and ends up in otherAttributes instead.
   @XmlAttribute(name = "entityId", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String           entityId;
   // Like entityId, this is not checked for presence, and a null value is left out of the output.
   @XmlAttribute(name = "dependencyId", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String           dependencyId;
   // Optional; null means no locale attribute is written.
   @XmlAttribute(name = "locale", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String           locale;
   // Created with the object, so it is never null and can be written to directly.
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes  = new HashMap<QName, String>();

   /**
    * Gets the value of the configuration property.
    * 
    * @return possible object is {@link VServiceConfigurationType }
    * 
    */
   public VServiceConfigurationType getConfiguration() {
      return configuration;
   }

   /**
    * Sets the value of the configuration property.
    * 
    * @param value
    *           allowed object is {@link VServiceConfigurationType }
    * 
    */
   public void setConfiguration(VServiceConfigurationType value) {
      this.configuration = value;
   }

   /**
    * Gets the value of the any property.
    * 
    * <p>
    * This accessor method returns a reference to the live list, not a
    * snapshot. Therefore any modification you make to the returned list will
    * be present inside the JAXB object. This is why there is not a
    * <CODE>set</CODE> method for the any property.
    * 
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getAny().add(newItem);
    * </pre>
    * 
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link Object }
    * 
    * 
    */
   public List<Object> getAny() {
      // Lazy creation lets callers append through the getter without a setter.
      if (any == null) {
         any = new ArrayList<Object>();
      }
      return this.any;
   }

   /**
    * Gets the value of the entityId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getEntityId() {
      return entityId;
   }

   /**
    * Sets the value of the entityId property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setEntityId(String value) {
      this.entityId = value;
   }

   /**
    * Gets the value of the dependencyId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getDependencyId() {
      return dependencyId;
   }

   /**
    * Sets the value of the dependencyId property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setDependencyId(String value) {
      this.dependencyId = value;
   }

   /**
    * Gets the value of the locale property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getLocale() {
      return locale;
   }

   /**
    * Sets the value of the locale property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setLocale(String value) {
      this.locale = value;
   }

   /**
    * Gets a map that contains attributes that aren't bound to any typed
    * property in this class.
    * 
    * <p>
    * the map is keyed by the name of the attribute and the value is the
    * string value of the attribute. the map returned by this method is live,
    * and you can add new attribute by updating the map directly. Because of
    * this design, there's no setter.
    * 
    * 
    * @return always non-null
    */
   public Map<QName, String> getOtherAttributes() {
      return otherAttributes;
   }

}
