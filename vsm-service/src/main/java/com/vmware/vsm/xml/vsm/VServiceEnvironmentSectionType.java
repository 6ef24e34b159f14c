package com.vmware.vsm.xml.vsm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VServiceEnvironmentSection_Type complex type: the ve:vServiceEnvironmentSection
 * a guest reads in its OVF environment, one per dependency.
 * 
 * <pre>
 * &lt;complexType name="VServiceEnvironmentSection_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://schemas.dmtf.org/ovf/environment/1}Section_Type">
 *       &lt;sequence>
 *         &lt;element name="Type" type="string" minOccurs="0"/>
 *         &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="string"/>
 *       &lt;attribute name="bound" type="boolean"/>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * Elements and attributes are qualified in http://www.vmware.com/schema/ovfenv.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VServiceEnvironmentSection_Type", namespace = "http://www.vmware.com/schema/ovfenv", propOrder = {
      "type", "any" })
public class VServiceEnvironmentSectionType extends OvfEnvSectionType {

   private static final long serialVersionUID = 1L;
   @XmlElement(name = "Type", namespace = "http://www.vmware.com/schema/ovfenv")
   protected String          type;
   // The provider's environment content (for example evs GuestApi and VCenterApi, which lax
   // keeps as objects).
   @XmlAnyElement(lax = true)
   protected List<Object>    any;
   @XmlAttribute(name = "id", namespace = "http://www.vmware.com/schema/ovfenv", required = true)
   protected String          id;
   @XmlAttribute(name = "bound", namespace = "http://www.vmware.com/schema/ovfenv")
   protected Boolean         bound;

   public String getType() {
      return type;
   }

   public void setType(String value) {
      this.type = value;
   }

   /**
    * Gets the value of the any property: the live list, created on first use.
    */
   public List<Object> getAny() {
      if (any == null) {
         any = new ArrayList<Object>();
      }
      return this.any;
   }

   public String getId() {
      return id;
   }

   public void setId(String value) {
      this.id = value;
   }

   public boolean isBound() {
      // A missing bound attribute reads as false.
      if (bound == null) {
         return false;
      } else {
         return bound;
      }
   }

   public void setBound(Boolean value) {
      this.bound = value;
   }

}
