package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * <p>
 * Java class for Entity_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Entity_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.vmware.com/schema/vserviceprovider}Platform"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.vmware.com/schema/vserviceprovider}ovfId"/>
 *       &lt;attribute ref="{http://www.vmware.com/schema/vserviceprovider}entityId"/>
 *       &lt;anyAttribute processContents='lax'/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Entity_Type", propOrder = { "platform" })
@XmlSeeAlso({ VirtualAppType.class, VirtualMachineType.class })
public class EntityType implements Serializable {
   /**
    * Default serial version ID.
    */
   private static final long serialVersionUID = 1L;

   // The field is null until set or unmarshalled. required only marks the Platform element as
   // mandatory in the schema, and nothing in this class checks it.
   @XmlElement(name = "Platform", required = true)
   protected PlatformType platform;

   // This attribute is namespace-qualified, so an unprefixed ovfId in the XML does not bind here
   // and ends up in otherAttributes instead.
   @XmlAttribute(name = "ovfId", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String ovfId;

   @XmlAttribute(name = "entityId", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String entityId;

   // Collects every attribute not matched by ovfId or entityId. It is created with the object, so
   // the getter never returns null. As a HashMap it keeps no attribute order across a read and a
   // write.
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes = new HashMap<QName, String>();

   /**
    * Gets the value of the platform property.
    * 
    * @return possible object is {@link PlatformType }
    * 
    */
   public PlatformType getPlatform() {
      return platform;
   }

   /**
    * Sets the value of the platform property.
    * 
    * @param value
    *           allowed object is {@link PlatformType }
    * 
    */
   public void setPlatform(PlatformType value) {
      this.platform = value;
   }

   /**
    * Gets the value of the ovfId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getOvfId() {
      return ovfId;
   }

   /**
    * Sets the value of the ovfId property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setOvfId(String value) {
      this.ovfId = value;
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
      // Null is accepted, and the entityId attribute is then left out when marshalled.
      this.entityId = value;
   }

   /**
    * Gets a map that contains attributes that aren't bound to any typed
    * property on this class.
    * 
    * <p>
    * the map is keyed by the name of the attribute and the value is the string
    * value of the attribute.
    * 
    * the map returned by this method is live, and you can add new attribute by
    * updating the map directly. Because of this design, there's no setter.
    * 
    * 
    * @return always non-null
    */
   public Map<QName, String> getOtherAttributes() {
      return otherAttributes;
   }

}
