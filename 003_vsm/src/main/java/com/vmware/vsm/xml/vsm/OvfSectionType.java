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
 * &lt;complexType name="Section_Type" namespace="http://schemas.dmtf.org/ovf/envelope/1">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Info" type="{http://schemas.dmtf.org/ovf/envelope/1}Msg_Type"/>
 *       &lt;/sequence>
 *       &lt;attribute name="required" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;anyAttribute processContents='lax'/>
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
   /**
    * Default serial version ID.
    */
   private static final long serialVersionUID = 1L;

   // Info is null until set or unmarshalled. required only marks the element as mandatory in the
   // schema.
   @XmlElement(name = "Info", required = true)
   protected MsgType info;

   // The schema default of true is not stored in the field. The field stays null when the
   // attribute is absent, and isRequired supplies the default.
   @XmlAttribute(name = "required", namespace = "http://schemas.dmtf.org/ovf/envelope/1")
   protected Boolean required;

   // Collects attributes not matched by required. An unqualified required attribute does not match
   // the namespace-qualified one above and lands here.
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes = new HashMap<QName, String>();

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
      // Null means the attribute was absent, so the schema default applies. setRequired(null)
      // writes no attribute and reads back true, while setRequired(Boolean.FALSE) writes
      // required="false" and reads back false.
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
      this.required = value;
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
