package com.vmware.vsm.xml.vsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ValidateBinding_Type complex type: the request asking a provider whether it can
 * serve a configuration for an entity.
 * 
 * <pre>
 * &lt;complexType name="ValidateBinding_Type">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.vmware.com/schema/vserviceconfiguration}Configuration"/>
 *     &lt;element name="InstanceSpec" type="{http://www.vmware.com/schema/vserviceprovider}InstanceSpec_Type"/>
 *   &lt;/sequence>
 *   &lt;attribute ref="{http://www.vmware.com/schema/vserviceprovider}locale"/>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateBinding_Type", namespace = "http://www.vmware.com/schema/vserviceprovider", propOrder = {
      "configuration", "instanceSpec" })
public class ValidateBindingType implements Serializable {

   private static final long         serialVersionUID = 1L;
   // The same element as in BindDependency.
   @XmlElement(name = "Configuration", namespace = "http://www.vmware.com/schema/vserviceconfiguration", required = true)
   protected VServiceConfigurationType configuration;
   @XmlElement(name = "InstanceSpec", namespace = "http://www.vmware.com/schema/vserviceprovider", required = true)
   protected InstanceSpecType        instanceSpec;
   // Optional; null means no locale attribute is written.
   @XmlAttribute(name = "locale", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String                  locale;

   public void setConfiguration(VServiceConfigurationType value) {
      this.configuration = value;
   }

   public void setInstanceSpec(InstanceSpecType value) {
      this.instanceSpec = value;
   }

   public void setLocale(String value) {
      this.locale = value;
   }

}
