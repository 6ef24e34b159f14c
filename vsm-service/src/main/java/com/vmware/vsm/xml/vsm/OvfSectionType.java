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
 * Java class for Section_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Section_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://schemas.dmtf.org/ovf/envelope/1}Info"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://schemas.dmtf.org/ovf/envelope/1}required""/>
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Section_Type", namespace = "http://schemas.dmtf.org/ovf/envelope/1", propOrder = { "info" })
@XmlSeeAlso({ VServiceDependencySectionType.class })
public abstract class OvfSectionType implements Serializable {

   // Same schema name as OvfEnvSectionType, kept apart by the OVF envelope namespace.
   private static final long               serialVersionUID = 1L;
   // Every section expects an Info message. Nothing here checks it, so a null info is simply not
   // written. It is ovf:Info, as an OVF descriptor writes it; an unqualified Info would land in the
   // subclass's any list and be reported as an unsupported required element.
   @XmlElement(name = "Info", namespace = "http://schemas.dmtf.org/ovf/envelope/1", required = true)
   protected MsgType info;
   // A Boolean keeps absence distinct from an explicit value, so a round trip does not add the
   // attribute.
   @XmlAttribute(name = "required", namespace = "http://schemas.dmtf.org/ovf/envelope/1")
   protected Boolean                     required;
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes  = new HashMap<QName, String>();

   /**
    * Gets the value of the info property.
    * 
    * @return possible object is {@link MsgType }
    * 
    */
   public MsgType getInfo() {
      return info;
   }

   /**
    * Sets the value of the info property.
    * 
    * @param value
    *           allowed object is {@link MsgType }
    * 
    */
   public void setInfo(MsgType value) {
      this.info = value;
   }

   /**
    * Gets the value of the required property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public boolean isRequired() {
      // A missing required attribute reads as true, so a section counts as required unless it says
      // otherwise.
      if (required == null) {
         return true;
      } else {
         return required;
      }
   }

   /**
    * Sets the value of the required property.
    * 
    * @param value
    *           allowed object is {@link Boolean }
    * 
    */
   public void setRequired(Boolean value) {
      // Passing null removes the attribute on output, and isRequired then returns true again.
      this.required = value;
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
