package com.vmware.vsm.xml.evs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type: how the guest reaches vCenter.
 * 
 * <pre>
 * &lt;element name="VCenterApi">
 *   &lt;complexType>
 *     &lt;sequence>
 *       &lt;element name="IP" type="string"/>
 *       &lt;element name="Address" type="string"/>
 *       &lt;element name="HttpPort" type="int"/>
 *       &lt;element name="HttpsPort" type="int"/>
 *       &lt;element name="X509Thumbprint" type="string"/>
 *       &lt;element name="SelfMoRef" type="string"/>
 *     &lt;/sequence>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ip", "address", "httpPort", "httpsPort", "x509Thumbprint", "selfMoRef" })
// A root element, so it can be put into and read back from a lax any list.
@XmlRootElement(name = "VCenterApi")
public class VCenterApi {

   @XmlElement(name = "IP", required = true)
   protected String ip;
   // The vCenter FQDN.
   @XmlElement(name = "Address", required = true)
   protected String address;
   @XmlElement(name = "HttpPort")
   protected int    httpPort;
   @XmlElement(name = "HttpsPort")
   protected int    httpsPort;
   @XmlElement(name = "X509Thumbprint", required = true)
   protected String x509Thumbprint;
   // The entity key of the guest's own VM or vApp.
   @XmlElement(name = "SelfMoRef", required = true)
   protected String selfMoRef;

   public void setIP(String value) {
      this.ip = value;
   }

   public void setAddress(String value) {
      this.address = value;
   }

   public void setHttpPort(int value) {
      this.httpPort = value;
   }

   public int getHttpsPort() {
      return httpsPort;
   }

   public void setHttpsPort(int value) {
      this.httpsPort = value;
   }

   public void setX509Thumbprint(String value) {
      this.x509Thumbprint = value;
   }

   public String getSelfMoRef() {
      return selfMoRef;
   }

   public void setSelfMoRef(String value) {
      this.selfMoRef = value;
   }

}
