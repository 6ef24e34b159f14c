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
 * Java class for VServiceDependencySection_Type complex type (the vmw:vServiceDependencySection
 * of an OVF descriptor).
 * 
 * <pre>
 * &lt;complexType name="VServiceDependencySection_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://schemas.dmtf.org/ovf/envelope/1}Section_Type">
 *       &lt;sequence>
 *         &lt;element name="Type" type="string"/>
 *         &lt;element name="Name" type="{http://schemas.dmtf.org/ovf/envelope/1}Msg_Type"/>
 *         &lt;element name="Description" type="{http://schemas.dmtf.org/ovf/envelope/1}Msg_Type"/>
 *         &lt;element ref="{http://www.vmware.com/schema/vserviceconfiguration}Configuration" minOccurs="0"/>
 *         &lt;element name="Annotations" minOccurs="0">
 *           &lt;complexType>
 *             &lt;sequence>
 *               &lt;element name="Providers" minOccurs="0">
 *                 &lt;complexType>
 *                   &lt;sequence>
 *                     &lt;element name="Provider" type="{http://www.vmware.com/schema/ovf}VServiceProvider_Type" maxOccurs="unbounded" minOccurs="0"/>
 *                   &lt;/sequence>
 *                   &lt;attribute name="selected" type="string"/>
 *                 &lt;/complexType>
 *               &lt;/element>
 *               &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *             &lt;/sequence>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="string"/>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * Elements and attributes are qualified in http://www.vmware.com/schema/ovf, except the inherited
 * ovf:Info and ovf:required and the vserviceconfiguration Configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VServiceDependencySection_Type", namespace = "http://www.vmware.com/schema/ovf", propOrder = {
      "type", "name", "description", "configuration", "annotations", "any" })
public class VServiceDependencySectionType extends OvfSectionType {

   private static final long         serialVersionUID = 1L;
   @XmlElement(name = "Type", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected String                  type;
   @XmlElement(name = "Name", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected MsgType                 name;
   @XmlElement(name = "Description", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected MsgType                 description;
   // The same element as the global Configuration, so the stored configuration string and this
   // child are one form.
   @XmlElement(name = "Configuration", namespace = "http://www.vmware.com/schema/vserviceconfiguration")
   protected VServiceConfigurationType configuration;
   // Written by the service when it annotates the section for deployment.
   @XmlElement(name = "Annotations", namespace = "http://www.vmware.com/schema/ovf")
   protected Annotations             annotations;
   // Unknown elements; the required ones (no ovf:required="false") make the section unsupported.
   @XmlAnyElement(lax = true)
   protected List<Object>            any;
   @XmlAttribute(name = "id", namespace = "http://www.vmware.com/schema/ovf", required = true)
   protected String                  id;

   public String getType() {
      return type;
   }

   public void setType(String value) {
      this.type = value;
   }

   public MsgType getName() {
      return name;
   }

   public void setName(MsgType value) {
      this.name = value;
   }

   public MsgType getDescription() {
      return description;
   }

   public void setDescription(MsgType value) {
      this.description = value;
   }

   public VServiceConfigurationType getConfiguration() {
      return configuration;
   }

   public void setConfiguration(VServiceConfigurationType value) {
      this.configuration = value;
   }

   public Annotations getAnnotations() {
      return annotations;
   }

   public void setAnnotations(Annotations value) {
      this.annotations = value;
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

   /**
    * <p>
    * Java class for the anonymous type of the Annotations element.
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder = { "providers", "any" })
   public static class Annotations implements Serializable {

      private static final long serialVersionUID = 1L;
      @XmlElement(name = "Providers", namespace = "http://www.vmware.com/schema/ovf")
      protected Providers       providers;
      @XmlAnyElement(lax = true)
      protected List<Object>    any;

      public Providers getProviders() {
         return providers;
      }

      public void setProviders(Providers value) {
         this.providers = value;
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

      /**
       * <p>
       * Java class for the anonymous type of the Providers element: the compatible providers and
       * the selected one (its selection key, entityKey:providerId).
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = { "provider" })
      public static class Providers implements Serializable {

         private static final long          serialVersionUID = 1L;
         @XmlElement(name = "Provider", namespace = "http://www.vmware.com/schema/ovf")
         protected List<VServiceProviderType> provider;
         @XmlAttribute(name = "selected", namespace = "http://www.vmware.com/schema/ovf")
         protected String                   selected;

         /**
          * Gets the value of the provider property: the live list, created on first use.
          */
         public List<VServiceProviderType> getProvider() {
            if (provider == null) {
               provider = new ArrayList<VServiceProviderType>();
            }
            return this.provider;
         }

         public String getSelected() {
            return selected;
         }

         public void setSelected(String value) {
            this.selected = value;
         }

      }

   }

}
