package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VServiceConfiguration_Type complex type.
 * 
 * <pre>
 * &lt;complexType name="VServiceConfiguration_Type">
 *   &lt;sequence>
 *     &lt;any processContents="lax"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * Read from two root names: {vserviceconfiguration}Configuration (declared in ObjectFactory, and
 * what marshalling writes) and {vserviceconfiguration}VServiceDependencyConfiguration (the empty
 * configuration the model stores, declared here).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VServiceConfiguration_Type", namespace = "http://www.vmware.com/schema/vserviceconfiguration", propOrder = { "any" })
@XmlRootElement(name = "VServiceDependencyConfiguration", namespace = "http://www.vmware.com/schema/vserviceconfiguration")
public class VServiceConfigurationType implements Serializable {

   private static final long serialVersionUID = 1L;
   // Provider-specific content. Lax turns known elements (an evs ApiRequirement) into objects; all
   // others stay DOM elements.
   @XmlAnyElement(lax = true)
   protected List<Object>    any;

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
