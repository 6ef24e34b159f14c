package com.vmware.vsm.xml.vsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Platform_Type complex type: where an entity lives in vCenter.
 * 
 * <pre>
 * &lt;complexType name="Platform_Type">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.vmware.com/schema/vserviceprovider}MoRef" minOccurs="0"/>
 *     &lt;element ref="{http://www.vmware.com/schema/vserviceprovider}ResourcePool" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * Both values are entity ids ("Type:value"); MoRef is absent for an entity not yet deployed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Platform_Type", namespace = "http://www.vmware.com/schema/vserviceprovider", propOrder = { "moRef",
      "resourcePool" })
public class PlatformType implements Serializable {

   private static final long serialVersionUID = 1L;
   @XmlElement(name = "MoRef", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String          moRef;
   @XmlElement(name = "ResourcePool", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String          resourcePool;

   public String getMoRef() {
      return moRef;
   }

   public void setMoRef(String value) {
      this.moRef = value;
   }

   public String getResourcePool() {
      return resourcePool;
   }

   public void setResourcePool(String value) {
      this.resourcePool = value;
   }

}
