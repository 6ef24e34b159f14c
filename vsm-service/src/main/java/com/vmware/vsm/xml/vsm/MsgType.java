package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

/**
 * 
 * <p>
 * Java class for Msg_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Msg_Type">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute ref="{http://schemas.dmtf.org/ovf/envelope/1}msgid"/>
 *       &lt;anyAttribute/>
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Msg_Type", namespace = "http://schemas.dmtf.org/ovf/envelope/1", propOrder = { "value" })
public class MsgType implements Serializable {

   // Fixed at 1, so field changes must stay serialization-compatible or this number has to change.
   private static final long  serialVersionUID = 1L;
   // This is the element's text content, because the schema type extends a plain string and has no
   // child elements.
   @XmlValue
   protected String           value;
   // Bound in the OVF envelope namespace, not the vserviceprovider one.
   @XmlAttribute(name = "msgid", namespace = "http://schemas.dmtf.org/ovf/envelope/1")
   protected String           msgid;
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes  = new HashMap<QName, String>();

   /**
    * Gets the value of the value property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getValue() {
      return value;
   }

   /**
    * Sets the value of the value property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setValue(String value) {
      this.value = value;
   }

   /**
    * Gets the value of the msgid property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getMsgid() {
      // An absent msgid reads as an empty string, so this getter cannot tell a missing msgid from
      // an empty one.
      if (msgid == null) {
         return "";
      } else {
         return msgid;
      }
   }

   /**
    * Sets the value of the msgid property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setMsgid(String value) {
      // Passing null drops the attribute on output, while getMsgid still returns "".
      this.msgid = value;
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
