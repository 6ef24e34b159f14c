package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VirtualApp_Type complex type (element VirtualApp, in the Entity substitution
 * group).
 * 
 * <pre>
 * &lt;complexType name="VirtualApp_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.vmware.com/schema/vserviceprovider}Entity_Type">
 *       &lt;sequence>
 *         &lt;element name="Children" minOccurs="0">
 *           &lt;complexType>
 *             &lt;sequence>
 *               &lt;element ref="{http://www.vmware.com/schema/vserviceprovider}Entity" maxOccurs="unbounded" minOccurs="0"/>
 *             &lt;/sequence>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VirtualApp_Type", namespace = "http://www.vmware.com/schema/vserviceprovider", propOrder = { "children" })
public class VirtualAppType extends EntityType {

   private static final long serialVersionUID = 1L;
   @XmlElement(name = "Children", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected Children        children;

   public Children getChildren() {
      return children;
   }

   public void setChildren(Children value) {
      this.children = value;
   }

   /**
    * <p>
    * Java class for the anonymous type of the Children element: the vApp's VMs and vApps.
    */
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name = "", propOrder = { "entity" })
   public static class Children implements Serializable {

      private static final long serialVersionUID = 1L;
      // The Entity substitution group, mapped as in InstanceSpecType.
      @XmlElements({
            @XmlElement(name = "VirtualMachine", namespace = "http://www.vmware.com/schema/vserviceprovider", type = VirtualMachineType.class),
            @XmlElement(name = "VirtualApp", namespace = "http://www.vmware.com/schema/vserviceprovider", type = VirtualAppType.class),
            @XmlElement(name = "Entity", namespace = "http://www.vmware.com/schema/vserviceprovider", type = EntityType.class) })
      protected List<EntityType> entity;

      /**
       * Gets the value of the entity property: the live list, created on first use.
       */
      public List<EntityType> getEntity() {
         if (entity == null) {
            entity = new ArrayList<EntityType>();
         }
         return this.entity;
      }

   }

}
