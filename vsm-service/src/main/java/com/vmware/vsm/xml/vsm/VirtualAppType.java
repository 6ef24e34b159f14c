package com.vmware.vsm.xml.vsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
@XmlType(name = "VirtualApp_Type", namespace = "http://www.vmware.com/schema/vserviceprovider")
public class VirtualAppType extends EntityType {

   private static final long serialVersionUID = 1L;

   /**
    * <p>
    * Java class for the anonymous type of the Children element: the vApp's VMs and vApps. The
    * service sends no children.
    */
   public static class Children implements Serializable {

      private static final long serialVersionUID = 1L;
   }
}
