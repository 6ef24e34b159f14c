package com.vmware.vsm.xml.evs;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.vmware.vsm.xml.evs package.
 * 
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

   private final static QName _RegisterExtension_QNAME = new QName(
                                       "http://www.vmware.com/schema/vservice/ExtensionVService",
                                                            "RegisterExtension" );

   /**
    * Create a new ObjectFactory that can be used to create new instances of
    * schema derived classes for package:
    * com.vmware.vsm.xml.evs
    * 
    */
   public ObjectFactory() {
   }

   /**
    * Create an instance of {@link VCenterApi }
    * 
    */
   public VCenterApi createVCenterApi() {
      return new VCenterApi();
   }

   /**
    * Create an instance of {@link RegisterExtensionType }
    * 
    */
   public RegisterExtensionType createRegisterExtensionType() {
      return new RegisterExtensionType();
   }

   /**
    * Create an instance of {@link GuestApi }
    * 
    */
   public GuestApi createGuestApi() {
      return new GuestApi();
   }

   /**
    * Create an instance of {@link ApiRequirement }
    * 
    */
   public ApiRequirement createApiRequirement() {
      // ApiRequirement carries @XmlRootElement itself, so it needs no JAXBElement wrapper here.
      return new ApiRequirement();
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link RegisterExtensionType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vservice/ExtensionVService", name = "RegisterExtension")
   public JAXBElement<RegisterExtensionType> createRegisterExtension(
            RegisterExtensionType value) {
      // A null scope declares a global element, so RegisterExtension can be a document root.
      return new JAXBElement<RegisterExtensionType>(_RegisterExtension_QNAME,
            RegisterExtensionType.class, null, value);
   }

}
