package com.vmware.vsm.xml.vsm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BindDependencyResult_Enum simple type.
 * 
 * <pre>
 * &lt;simpleType name="BindDependencyResult_Enum">
 *   &lt;restriction base="string">
 *     &lt;enumeration value="green"/>
 *     &lt;enumeration value="yellow"/>
 *     &lt;enumeration value="red"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "BindDependencyResult_Enum", namespace = "http://www.vmware.com/schema/vserviceprovider")
@XmlEnum
public enum BindDependencyResultEnum {

   @XmlEnumValue("green")
   GREEN("green"),
   @XmlEnumValue("yellow")
   YELLOW("yellow"),
   @XmlEnumValue("red")
   RED("red");

   // The XML value, lowercase; callers compare it with "red", "yellow" and "green".
   private final String value;

   BindDependencyResultEnum(String v) {
      value = v;
   }

   public String value() {
      return value;
   }

}
