package com.vmware.vsm.xml.evs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * 
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;any/>
 *       &lt;/sequence>
 *       &lt;attribute name="version" use="required" type="{http://www.vmware.com/schema/vservice/ExtensionVService}apiVersion-Type" />
 *       &lt;attribute name="exactMatch" type="{http://www.vmware.com/schema/vservice/ExtensionVService}boolean" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "any" })
@XmlRootElement(name = "ApiRequirement")
public class ApiRequirement {

   // Child elements with no typed field land here. With lax set, elements whose classes the JAXB
   // context knows are unmarshalled into those objects, and the rest stay DOM elements. The field
   // stays null until the first getAny call or an unmarshal fills it.
   @XmlAnyElement(lax = true)
   protected List<Object> any;
   // Nothing here checks that version is set; a null value is simply left out when marshalling.
   @XmlAttribute(name = "version", namespace = "http://www.vmware.com/schema/vservice/ExtensionVService", required = true)
   protected String       version;
   // Kept as a Boolean so an absent attribute stays absent on a round trip instead of being
   // written out as false.
   @XmlAttribute(name = "exactMatch", namespace = "http://www.vmware.com/schema/vservice/ExtensionVService")
   protected Boolean      exactMatch;
   // Collects every attribute not bound to a field above, keyed by qualified name. It is created
   // with the object, so the getter never returns null.
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes = new HashMap<QName, String>();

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
      // Creating the list lazily lets callers add items through the getter, which is why there is
      // no setter.
      if (any == null) {
         any = new ArrayList<Object>();
      }
      return this.any;
   }

   /**
    * Gets the value of the version property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getVersion() {
      return version;
   }

   /**
    * Sets the value of the version property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setVersion(String value) {
      this.version = value;
   }

   /**
    * Gets the value of the exactMatch property.
    * 
    * @return possible object is {@link Boolean }
    * 
    */
   public boolean isExactMatch() {
      // A missing exactMatch attribute reads as false.
      if (exactMatch == null) {
         return false;
      } else {
         return exactMatch;
      }
   }

   /**
    * Sets the value of the exactMatch property.
    * 
    * @param value
    *           allowed object is {@link Boolean }
    * 
    */
   public void setExactMatch(Boolean value) {
      this.exactMatch = value;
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
