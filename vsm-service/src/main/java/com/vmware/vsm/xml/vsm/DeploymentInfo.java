package com.vmware.vsm.xml.vsm;

import java.io.Serializable;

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
public class DeploymentInfo implements Serializable {

   private static final long serialVersionUID = 1L;
}
