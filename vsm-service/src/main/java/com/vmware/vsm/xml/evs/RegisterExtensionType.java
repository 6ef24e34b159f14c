package com.vmware.vsm.xml.evs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RegisterExtension_Type complex type: the body a guest posts to the guest API to
 * register an extension with its certificate.
 * 
 * <pre>
 * &lt;complexType name="RegisterExtension_Type">
 *   &lt;sequence>
 *     &lt;element name="Key" type="string"/>
 *     &lt;element name="Certificate" type="string"/>
 *     &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterExtension_Type", propOrder = { "key", "certificate", "any" })
public class RegisterExtensionType {

   @XmlElement(name = "Key", required = true)
   protected String       key;
   // PEM text; the caller trims it.
   @XmlElement(name = "Certificate", required = true)
   protected String       certificate;
   // Further elements; required ones (no ovf:required="false") make the request unsupported.
   @XmlAnyElement(lax = true)
   protected List<Object> any;

   public String getKey() {
      return key;
   }

   public String getCertificate() {
      return certificate;
   }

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
