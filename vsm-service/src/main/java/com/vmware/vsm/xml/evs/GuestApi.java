package com.vmware.vsm.xml.evs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type: how the guest reaches the extension provider's guest
 * API.
 * 
 * <pre>
 * &lt;element name="GuestApi">
 *   &lt;complexType>
 *     &lt;sequence>
 *       &lt;element name="URL" type="string"/>
 *       &lt;element name="Token" type="string"/>
 *       &lt;element name="X509Thumbprint" type="string"/>
 *     &lt;/sequence>
 *   &lt;/complexType>
 * &lt;/element>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "url", "token", "x509Thumbprint" })
// A root element, so it can be put into and read back from a lax any list.
@XmlRootElement(name = "GuestApi")
public class GuestApi {

   @XmlElement(name = "URL", required = true)
   protected String url;
   // The evs-token the guest sends; a placeholder in the public environment.
   @XmlElement(name = "Token", required = true)
   protected String token;
   @XmlElement(name = "X509Thumbprint", required = true)
   protected String x509Thumbprint;

   public String getURL() {
      return url;
   }

   public void setURL(String value) {
      this.url = value;
   }

   public String getToken() {
      return token;
   }

   public void setToken(String value) {
      this.token = value;
   }

   public void setX509Thumbprint(String value) {
      this.x509Thumbprint = value;
   }

}
