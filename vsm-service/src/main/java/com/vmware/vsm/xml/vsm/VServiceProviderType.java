package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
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
 * Java class for VServiceProvider_Type complex type: one provider in the annotations of a
 * vServiceDependencySection.
 * 
 * <pre>
 * &lt;complexType name="VServiceProvider_Type">
 *   &lt;sequence>
 *     &lt;element name="Name" type="string"/>
 *     &lt;element name="Description" type="string"/>
 *     &lt;element name="ValidationResult" type="{http://www.vmware.com/schema/vserviceprovider}ValidationResult_Enum"/>
 *     &lt;element name="ValidationMessage" type="string" minOccurs="0"/>
 *     &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 *   &lt;attribute name="id" use="required" type="string"/>
 *   &lt;attribute name="autobind" type="boolean"/>
 * &lt;/complexType>
 * </pre>
 * 
 * Elements and attributes are qualified in http://www.vmware.com/schema/ovf.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VServiceProvider_Type", namespace = "http://www.vmware.com/schema/ovf", propOrder = { "name",
      "description", "validationResult", "validationMessage", "any" })
public class VServiceProviderType implements Serializable {

   private static final long    serialVersionUID = 1L;
   @XmlElement(name = "Name", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected String             name;
   @XmlElement(name = "Description", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected String             description;
   @XmlElement(name = "ValidationResult", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected ValidationResultEnum validationResult;
   @XmlElement(name = "ValidationMessage", namespace = "http://www.vmware.com/schema/ovf")
   protected String             validationMessage;
   @XmlAnyElement(lax = true)
   protected List<Object>       any;
   // The selection key of the provider, entityKey:providerId.
   @XmlAttribute(name = "id", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected String             id;
   @XmlAttribute(name = "autobind", namespace = "http://www.vmware.com/schema/ovf")
   protected Boolean            autobind;

   public String getName() {
      return name;
   }

   public void setName(String value) {
      this.name = value;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String value) {
      this.description = value;
   }

   public ValidationResultEnum getValidationResult() {
      return validationResult;
   }

   public void setValidationResult(ValidationResultEnum value) {
      this.validationResult = value;
   }

   public String getValidationMessage() {
      return validationMessage;
   }

   public void setValidationMessage(String value) {
      this.validationMessage = value;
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

   public boolean isAutobind() {
      // A missing autobind attribute reads as false.
      if (autobind == null) {
         return false;
      } else {
         return autobind;
      }
   }

   public void setAutobind(Boolean value) {
      this.autobind = value;
   }

}
