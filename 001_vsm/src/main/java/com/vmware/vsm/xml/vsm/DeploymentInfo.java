package com.vmware.vsm.xml.vsm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type (element DeploymentInfo, which has no declaration in the
 * ObjectFactory). No content is used.
 * 
 * <pre>
 * &lt;element name="DeploymentInfo">
 *   &lt;complexType/>
 * &lt;/element>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "DeploymentInfo", namespace = "http://www.vmware.com/schema/vserviceprovider")
public class DeploymentInfo implements Serializable {

   private static final long serialVersionUID = 1L;

}
