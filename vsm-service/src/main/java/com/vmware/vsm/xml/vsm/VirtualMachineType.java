package com.vmware.vsm.xml.vsm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VirtualMachine_Type complex type (element VirtualMachine, in the Entity
 * substitution group).
 * 
 * <pre>
 * &lt;complexType name="VirtualMachine_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.vmware.com/schema/vserviceprovider}Entity_Type"/>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VirtualMachine_Type", namespace = "http://www.vmware.com/schema/vserviceprovider")
public class VirtualMachineType extends EntityType {

   private static final long serialVersionUID = 1L;

}
