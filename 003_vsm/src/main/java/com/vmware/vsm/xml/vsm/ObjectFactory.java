package com.vmware.vsm.xml.vsm;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.vmware.vsm.xml.vsm package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

   private final static QName _VirtualApp_QNAME = new QName(
         "http://www.vmware.com/schema/vserviceprovider", "VirtualApp");
   private final static QName _BindDependency_QNAME = new QName(
         "http://www.vmware.com/schema/vserviceprovider", "BindDependency");
   private final static QName _MoRef_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider", "MoRef");
   private final static QName _ResourcePool_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider",
         "ResourcePool");
   private final static QName _Entity_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider", "Entity");
   private final static QName _VServiceDependencySection_QNAME = new QName("http://www.vmware.com/schema/ovf",
         "vServiceDependencySection");
   private final static QName _ValidateBinding_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider",
         "ValidateBinding");
   private final static QName _UnbindDependency_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider",
         "UnbindDependency");
   private final static QName _VServiceEnvironmentSection_QNAME = new QName("http://www.vmware.com/schema/ovfenv",
         "vServiceEnvironmentSection");
   private final static QName _VirtualMachine_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider",
         "VirtualMachine");
   private final static QName _BindDependencyResult_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider",
         "BindDependencyResult");
   private final static QName _Configuration_QNAME = new QName("http://www.vmware.com/schema/vserviceconfiguration",
         "Configuration");
   private final static QName _ValidateBindingResult_QNAME = new QName("http://www.vmware.com/schema/vserviceprovider",
         "ValidateBindingResult");

   /**
    * Create a new ObjectFactory that can be used to create new instances of
    * schema derived classes for package:
    * com.vmware.vsm.xml.vsm
    * 
    */
   public ObjectFactory() {
   }

   /**
    * Create an instance of {@link VirtualAppType.Children }
    * 
    */
   public VirtualAppType.Children createVirtualAppTypeChildren() {
      // Each plain create method returns a new, empty instance, and nothing is shared between
      // calls.
      return new VirtualAppType.Children();
   }

   /**
    * Create an instance of {@link DeploymentInfo }
    * 
    */
   public DeploymentInfo createDeploymentInfo() {
      return new DeploymentInfo();
   }

   /**
    * Create an instance of {@link PlatformType }
    * 
    */
   public PlatformType createPlatformType() {
      return new PlatformType();
   }

   /**
    * Create an instance of {@link VirtualAppType }
    * 
    */
   public VirtualAppType createVirtualAppType() {
      return new VirtualAppType();
   }

   /**
    * Create an instance of {@link InstanceSpecType }
    * 
    */
   public InstanceSpecType createInstanceSpecType() {
      return new InstanceSpecType();
   }

   /**
    * Create an instance of {@link VServiceEnvironmentSectionType }
    * 
    */
   public VServiceEnvironmentSectionType createVServiceEnvironmentSectionType() {
      return new VServiceEnvironmentSectionType();
   }

   /**
    * Create an instance of {@link VServiceDependencySectionType }
    * 
    */
   public VServiceDependencySectionType createVServiceDependencySectionType() {
      return new VServiceDependencySectionType();
   }

   /**
    * Create an instance of {@link EntityType }
    * 
    */
   public EntityType createEntityType() {
      return new EntityType();
   }

   /**
    * Create an instance of {@link VServiceDependencySectionType.Annotations }
    * 
    */
   public VServiceDependencySectionType.Annotations createVServiceDependencySectionTypeAnnotations() {
      return new VServiceDependencySectionType.Annotations();
   }

   /**
    * Create an instance of {@link BindDependencyType }
    * 
    */
   public BindDependencyType createBindDependencyType() {
      return new BindDependencyType();
   }

   /**
    * Create an instance of {@link MsgType }
    * 
    */
   public MsgType createMsgType() {
      return new MsgType();
   }

   /**
    * Create an instance of {@link ValidateBindingResultType }
    * 
    */
   public ValidateBindingResultType createValidateBindingResultType() {
      return new ValidateBindingResultType();
   }

   /**
    * Create an instance of {@link VirtualMachineType }
    * 
    */
   public VirtualMachineType createVirtualMachineType() {
      return new VirtualMachineType();
   }

   /**
    * Create an instance of {@link ValidateBindingType }
    * 
    */
   public ValidateBindingType createValidateBindingType() {
      return new ValidateBindingType();
   }

   /**
    * Create an instance of {@link BindDependencyResultType }
    * 
    */
   public BindDependencyResultType createBindDependencyResultType() {
      return new BindDependencyResultType();
   }

   /**
    * Create an instance of {@link VServiceProviderType }
    * 
    */
   public VServiceProviderType createVServiceProviderType() {
      return new VServiceProviderType();
   }

   /**
    * Create an instance of
    * {@link VServiceDependencySectionType.Annotations.Providers }
    * 
    */
   public VServiceDependencySectionType.Annotations.Providers createVServiceDependencySectionTypeAnnotationsProviders() {
      return new VServiceDependencySectionType.Annotations.Providers();
   }

   /**
    * Create an instance of {@link VServiceConfigurationType }
    * 
    */
   public VServiceConfigurationType createVServiceConfigurationType() {
      return new VServiceConfigurationType();
   }

   /**
    * Create an instance of {@link UnbindDependencyType }
    * 
    */
   public UnbindDependencyType createUnbindDependencyType() {
      return new UnbindDependencyType();
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link VirtualAppType
    * }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "VirtualApp", substitutionHeadNamespace = "http://www.vmware.com/schema/vserviceprovider", substitutionHeadName = "Entity")
   public JAXBElement<VirtualAppType> createVirtualApp(VirtualAppType value) {
      // VirtualApp is declared as a substitute for Entity. A VirtualApp element is accepted
      // wherever Entity is expected and still unmarshals to VirtualAppType.
      return new JAXBElement<VirtualAppType>(_VirtualApp_QNAME, VirtualAppType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link BindDependencyType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "BindDependency")
   public JAXBElement<BindDependencyType> createBindDependency(BindDependencyType value) {
      // A null scope makes this a global element declaration, as with every element built in this
      // factory.
      return new JAXBElement<BindDependencyType>(_BindDependency_QNAME, BindDependencyType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "MoRef")
   public JAXBElement<String> createMoRef(String value) {
      // MoRef has no class of its own. Wrapping the String in this JAXBElement is what gives it
      // the MoRef element name when marshalled.
      return new JAXBElement<String>(_MoRef_QNAME, String.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "ResourcePool")
   public JAXBElement<String> createResourcePool(String value) {
      // This follows the same pattern as MoRef: the element name comes from the QName, and the
      // content is the bare string.
      return new JAXBElement<String>(_ResourcePool_QNAME, String.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link EntityType }
    * {@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "Entity")
   public JAXBElement<EntityType> createEntity(EntityType value) {
      // The element name is always Entity, even when the value is a VirtualAppType or
      // VirtualMachineType. Use createVirtualApp or createVirtualMachine to get the substitute
      // element names.
      return new JAXBElement<EntityType>(_Entity_QNAME, EntityType.class, null, value);
   }

   /**
    * Create an instance of
    * {@link JAXBElement }{@code <}{@link VServiceDependencySectionType
    * }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/ovf", name = "vServiceDependencySection")
   public JAXBElement<VServiceDependencySectionType> createVServiceDependencySection(VServiceDependencySectionType value) {
      // This element lives in the ovf namespace, not vserviceprovider. Changing the QName or the
      // annotation alone stops the element from binding.
      return new JAXBElement<VServiceDependencySectionType>(_VServiceDependencySection_QNAME,
            VServiceDependencySectionType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link ValidateBindingType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "ValidateBinding")
   public JAXBElement<ValidateBindingType> createValidateBinding(ValidateBindingType value) {
      // Request and result are separate element declarations. A ValidateBindingResultType value
      // must go through createValidateBindingResult to be written under the result element name.
      return new JAXBElement<ValidateBindingType>(_ValidateBinding_QNAME, ValidateBindingType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link UnbindDependencyType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "UnbindDependency")
   public JAXBElement<UnbindDependencyType> createUnbindDependency(UnbindDependencyType value) {
      return new JAXBElement<UnbindDependencyType>(_UnbindDependency_QNAME, UnbindDependencyType.class, null, value);
   }

   /**
    * Create an instance of
    * {@link JAXBElement }{@code <}{@link VServiceEnvironmentSectionType
    * }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/ovfenv", name = "vServiceEnvironmentSection")
   public JAXBElement<VServiceEnvironmentSectionType> createVServiceEnvironmentSection(
         VServiceEnvironmentSectionType value) {
      // This element is in the ovfenv namespace, so the QName and the annotation must change
      // together.
      return new JAXBElement<VServiceEnvironmentSectionType>(_VServiceEnvironmentSection_QNAME,
            VServiceEnvironmentSectionType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link VirtualMachineType
    * }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "VirtualMachine", substitutionHeadNamespace = "http://www.vmware.com/schema/vserviceprovider", substitutionHeadName = "Entity")
   public JAXBElement<VirtualMachineType> createVirtualMachine(VirtualMachineType value) {
      // Like VirtualApp, VirtualMachine substitutes for Entity and unmarshals to
      // VirtualMachineType wherever an Entity is allowed.
      return new JAXBElement<VirtualMachineType>(_VirtualMachine_QNAME, VirtualMachineType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link BindDependencyResultType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "BindDependencyResult")
   public JAXBElement<BindDependencyResultType> createBindDependencyResult(BindDependencyResultType value) {
      return new JAXBElement<BindDependencyResultType>(_BindDependencyResult_QNAME, BindDependencyResultType.class,
            null, value);
   }

   /**
    * Create an instance of
    * {@link JAXBElement }{@code <}{@link VServiceConfigurationType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceconfiguration", name = "Configuration")
   public JAXBElement<VServiceConfigurationType> createConfiguration(VServiceConfigurationType value) {
      // The element is named Configuration in the vserviceconfiguration namespace, while its type
      // is VServiceConfigurationType. The method name follows the element, not the type.
      return new JAXBElement<VServiceConfigurationType>(_Configuration_QNAME, VServiceConfigurationType.class, null,
            value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link ValidateBindingResultType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "ValidateBindingResult")
   public JAXBElement<ValidateBindingResultType> createValidateBindingResult(ValidateBindingResultType value) {
      return new JAXBElement<ValidateBindingResultType>(_ValidateBindingResult_QNAME, ValidateBindingResultType.class,
            null, value);
   }

}
