package com.vmware.vsm.xml.vsm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * 
 * <p>
 * Java class for Section_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Section_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Section_Type", namespace = "http://schemas.dmtf.org/ovf/environment/1")
@XmlSeeAlso({ VServiceEnvironmentSectionType.class })
public abstract class OvfEnvSectionType implements Serializable {

   /**
    * Shares the schema name Section_Type with OvfSectionType but sits in the environment
    * namespace, so the two types do not clash.
    */
   private static final long  serialVersionUID = 1L;
   /**
    * Extra attributes are the only state here; concrete sections add their own fields in
    * subclasses. Created eagerly, so never null.
    */
   @XmlAnyAttribute
   private Map<QName, String> otherAttributes  = new HashMap<QName, String>();

   /**
    * Gets a map that contains attributes that aren't bound to any typed
    * property in this class.
    * 
    * <p>
    * the map is keyed by the name of the attribute and the value is the
    * string value of the attribute. the map returned by this method is live,
    * and you can add new attribute by updating the map directly. Because of
    * this design, there's no setter.
    * 
    * 
    * @return always non-null
    */
   public Map<QName, String> getOtherAttributes() {
      return otherAttributes;
   }

}
