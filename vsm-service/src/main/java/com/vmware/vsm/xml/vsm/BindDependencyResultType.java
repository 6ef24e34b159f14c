package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BindDependencyResult_Type complex type: a provider's answer to BindDependency.
 * 
 * <pre>
 * &lt;complexType name="BindDependencyResult_Type">
 *   &lt;sequence>
 *     &lt;element name="Result" type="{http://www.vmware.com/schema/vserviceprovider}BindDependencyResult_Enum"/>
 *     &lt;element name="Message" type="string" minOccurs="0"/>
 *     &lt;element name="PrivateVServiceEnvironment" type="{http://www.vmware.com/schema/ovfenv}VServiceEnvironmentSection_Type" minOccurs="0"/>
 *     &lt;element name="PublicVServiceEnvironment" type="{http://www.vmware.com/schema/ovfenv}VServiceEnvironmentSection_Type" minOccurs="0"/>
 *     &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * Elements are qualified in http://www.vmware.com/schema/vserviceprovider.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BindDependencyResult_Type", namespace = "http://www.vmware.com/schema/vserviceprovider", propOrder = {
      "result", "message", "privateVServiceEnvironment", "publicVServiceEnvironment", "any" })
public class BindDependencyResultType implements Serializable {

   private static final long              serialVersionUID = 1L;
   @XmlElement(name = "Result", namespace = "http://www.vmware.com/schema/vserviceprovider", required = true)
   protected BindDependencyResultEnum     result;
   @XmlElement(name = "Message", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String                       message;
   // The private environment (with the secrets) goes to the guest's own OVF environment; the
   // public one is what others may see.
   @XmlElement(name = "PrivateVServiceEnvironment", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected VServiceEnvironmentSectionType privateVServiceEnvironment;
   @XmlElement(name = "PublicVServiceEnvironment", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected VServiceEnvironmentSectionType publicVServiceEnvironment;
   @XmlAnyElement(lax = true)
   protected List<Object>                 any;

   public BindDependencyResultEnum getResult() {
      return result;
   }

   public void setResult(BindDependencyResultEnum value) {
      this.result = value;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String value) {
      this.message = value;
   }

   public VServiceEnvironmentSectionType getPrivateVServiceEnvironment() {
      return privateVServiceEnvironment;
   }

   public void setPrivateVServiceEnvironment(VServiceEnvironmentSectionType value) {
      this.privateVServiceEnvironment = value;
   }

   public VServiceEnvironmentSectionType getPublicVServiceEnvironment() {
      return publicVServiceEnvironment;
   }

   public void setPublicVServiceEnvironment(VServiceEnvironmentSectionType value) {
      this.publicVServiceEnvironment = value;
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

}
