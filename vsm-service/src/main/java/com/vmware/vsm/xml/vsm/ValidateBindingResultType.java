package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ValidateBindingResult_Type complex type: a provider's answer to ValidateBinding.
 * 
 * <pre>
 * &lt;complexType name="ValidateBindingResult_Type">
 *   &lt;sequence>
 *     &lt;element name="Result" type="{http://www.vmware.com/schema/vserviceprovider}ValidationResult_Enum"/>
 *     &lt;element name="Message" type="string" minOccurs="0"/>
 *     &lt;any processContents="lax" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * Elements are qualified in http://www.vmware.com/schema/vserviceprovider.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateBindingResult_Type", namespace = "http://www.vmware.com/schema/vserviceprovider", propOrder = {
      "result", "message", "any" })
public class ValidateBindingResultType implements Serializable {

   private static final long    serialVersionUID = 1L;
   @XmlElement(name = "Result", namespace = "http://www.vmware.com/schema/vserviceprovider", required = true)
   protected ValidationResultEnum result;
   @XmlElement(name = "Message", namespace = "http://www.vmware.com/schema/vserviceprovider")
   protected String             message;
   @XmlAnyElement(lax = true)
   protected List<Object>       any;

   public ValidationResultEnum getResult() {
      return result;
   }

   public void setResult(ValidationResultEnum value) {
      this.result = value;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String value) {
      this.message = value;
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
