package com.vmware.vsm.xml.vsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for InstanceSpec_Type complex type: the entity a dependency belongs to.
 * 
 * <pre>
 * &lt;complexType name="InstanceSpec_Type">
 *   &lt;sequence>
 *     &lt;element ref="{http://www.vmware.com/schema/vserviceprovider}Entity"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceSpec_Type", namespace = "http://www.vmware.com/schema/vserviceprovider", propOrder = { "entity" })
public class InstanceSpecType implements Serializable {

   private static final long serialVersionUID = 1L;
   // The Entity substitution group, mapped element by element so that getEntity gives the entity
   // itself (a VirtualMachineType or VirtualAppType) rather than a JAXBElement.
   @XmlElements({
         @XmlElement(name = "VirtualMachine", namespace = "http://www.vmware.com/schema/vserviceprovider", type = VirtualMachineType.class),
         @XmlElement(name = "VirtualApp", namespace = "http://www.vmware.com/schema/vserviceprovider", type = VirtualAppType.class),
         @XmlElement(name = "Entity", namespace = "http://www.vmware.com/schema/vserviceprovider", type = EntityType.class) })
   protected EntityType      entity;

   public EntityType getEntity() {
      return entity;
   }

   public void setEntity(EntityType value) {
      this.entity = value;
   }

}
