package com.vmware.vsm.xml.vsm;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.vmware.vsm.xml.vsm package.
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

   private final static QName _UnbindDependency_QNAME     = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "UnbindDependency" );
   private final static QName _ValidateBinding_QNAME      = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "ValidateBinding" );
   /**
    * Configuration lives in the vserviceconfiguration namespace, unlike the provider elements
    * around it.
    */
   private final static QName _Configuration_QNAME        = new QName(
                                                                 "http://www.vmware.com/schema/vserviceconfiguration",
                                                                 "Configuration" );
   /**
    * Entity is the substitution head for VirtualApp and VirtualMachine.
    */
   private final static QName _Entity_QNAME               = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "Entity" );
   private final static QName _MoRef_QNAME                = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "MoRef" );
   private final static QName _ResourcePool_QNAME         = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "ResourcePool" );
   private final static QName _ValidateBindingResult_QNAME = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "ValidateBindingResult" );
   /**
    * The two section elements use separate OVF-related namespaces, so they must not be moved into
    * the provider namespace when editing.
    */
   private final static QName _VServiceDependencySection_QNAME = new QName(
                                                                 "http://www.vmware.com/schema/ovf",
                                                                 "vServiceDependencySection" );
   private final static QName _VServiceEnvironmentSection_QNAME = new QName(
                                                                 "http://www.vmware.com/schema/ovfenv",
                                                                 "vServiceEnvironmentSection" );
   private final static QName _VirtualApp_QNAME           = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "VirtualApp" );
   private final static QName _BindDependencyResult_QNAME = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "BindDependencyResult" );
   private final static QName _VirtualMachine_QNAME       = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "VirtualMachine" );
   private final static QName _BindDependency_QNAME       = new QName(
                                                                 "http://www.vmware.com/schema/vserviceprovider",
                                                                 "BindDependency" );

   /**
    * Create a new ObjectFactory that can be used to create new instances of
    * schema derived classes for package: com.vmware.vsm.xml.vsm
    * 
    */
   public ObjectFactory() {
   }

   /**
    * Create an instance of {@link VirtualAppType }
    * 
    */
   public VirtualAppType createVirtualAppType() {
      return new VirtualAppType();
   }

   /**
    * Create an instance of {@link VServiceDependencySectionType }
    * 
    */
   public VServiceDependencySectionType createVServiceDependencySectionType() {
      return new VServiceDependencySectionType();
   }

   /**
    * Create an instance of
    * {@link VServiceDependencySectionType.Annotations }
    * 
    */
   public VServiceDependencySectionType.Annotations createVServiceDependencySectionTypeAnnotations() {
      // Nested types get their own factory methods, named after the outer class followed by the
      // inner one.
      return new VServiceDependencySectionType.Annotations();
   }

   /**
    * Create an instance of {@link VServiceProviderType }
    * 
    */
   public VServiceProviderType createVServiceProviderType() {
      return new VServiceProviderType();
   }

   /**
    * Create an instance of {@link VServiceConfigurationType }
    * 
    */
   public VServiceConfigurationType createVServiceConfigurationType() {
      return new VServiceConfigurationType();
   }

   /**
    * 
    * @return {@link MsgType }
    */
   public MsgType createMsgType() {
      return new MsgType();
   }

   /**
    * Create an instance of {@link VServiceEnvironmentSectionType }
    * 
    */
   public VServiceEnvironmentSectionType createVServiceEnvironmentSectionType() {
      return new VServiceEnvironmentSectionType();
   }

   /**
    * Create an instance of {@link EntityType }
    * 
    */
   public EntityType createEntityType() {
      return new EntityType();
   }

   /**
    * Create an instance of {@link BindDependencyResultType }
    * 
    */
   public BindDependencyResultType createBindDependencyResultType() {
      return new BindDependencyResultType();
   }

   /**
    * Create an instance of {@link ValidateBindingType }
    * 
    */
   public ValidateBindingType createValidateBindingType() {
      return new ValidateBindingType();
   }

   /**
    * Create an instance of {@link ValidateBindingResultType }
    * 
    */
   public ValidateBindingResultType createValidateBindingResultType() {
      return new ValidateBindingResultType();
   }

   /**
    * Create an instance of {@link UnbindDependencyType }
    * 
    */
   public UnbindDependencyType createUnbindDependencyType() {
      return new UnbindDependencyType();
   }

   /**
    * Create an instance of {@link VirtualMachineType }
    * 
    */
   public VirtualMachineType createVirtualMachineType() {
      return new VirtualMachineType();
   }

   /**
    * Create an instance of {@link BindDependencyType }
    * 
    */
   public BindDependencyType createBindDependencyType() {
      return new BindDependencyType();
   }

   /**
    * Create an instance of {@link PlatformType }
    * 
    */
   public PlatformType createPlatformType() {
      return new PlatformType();
   }

   /**
    * Create an instance of {@link InstanceSpecType }
    * 
    */
   public InstanceSpecType createInstanceSpecType() {
      return new InstanceSpecType();
   }

   /**
    * Create an instance of {@link DeploymentInfo }
    * 
    */
   public DeploymentInfo createDeploymentInfo() {
      // DeploymentInfo has no element declaration in this factory; only the plain constructor is
      // offered.
      return new DeploymentInfo();
   }

   /**
    * Create an instance of {@link VirtualAppType.Children }
    * 
    */
   public VirtualAppType.Children createVirtualAppTypeChildren() {
      return new VirtualAppType.Children();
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
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link UnbindDependencyType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "UnbindDependency")
   public JAXBElement<UnbindDependencyType> createUnbindDependency(
            UnbindDependencyType value) {
      // A null scope declares a global element, usable as a document root or wherever a reference
      // to it is allowed.
      return new JAXBElement<UnbindDependencyType>(_UnbindDependency_QNAME,
               UnbindDependencyType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link ValidateBindingType }
    * {@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "ValidateBinding")
   public JAXBElement<ValidateBindingType> createValidateBinding(
            ValidateBindingType value) {
      return new JAXBElement<ValidateBindingType>(_ValidateBinding_QNAME,
               ValidateBindingType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link VServiceConfigurationType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceconfiguration", name = "Configuration")
   public JAXBElement<VServiceConfigurationType> createConfiguration(
            VServiceConfigurationType value) {
      // Written in the vserviceconfiguration namespace, so it matches the Configuration reference
      // in BindDependency_Type.
      return new JAXBElement<VServiceConfigurationType>(_Configuration_QNAME,
               VServiceConfigurationType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link EntityType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "Entity")
   public JAXBElement<EntityType> createEntity(EntityType value) {
      // A VirtualApp or VirtualMachine may stand in for Entity. When reading, check the
      // JAXBElement name before assuming which element arrived.
      return new JAXBElement<EntityType>(_Entity_QNAME, EntityType.class, null,
               value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "MoRef")
   public JAXBElement<String> createMoRef(String value) {
      // MoRef carries only text, so its value is a bare String with no wrapper type of its own.
      return new JAXBElement<String>(_MoRef_QNAME, String.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "ResourcePool")
   public JAXBElement<String> createResourcePool(String value) {
      // Also a bare String. Only the QName tells it apart from MoRef, so the two names must stay
      // distinct.
      return new JAXBElement<String>(_ResourcePool_QNAME, String.class, null,
               value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link ValidateBindingResultType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "ValidateBindingResult")
   public JAXBElement<ValidateBindingResultType> createValidateBindingResult(
            ValidateBindingResultType value) {
      return new JAXBElement<ValidateBindingResultType>(
               _ValidateBindingResult_QNAME, ValidateBindingResultType.class,
               null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link VServiceDependencySectionType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/ovf", name = "vServiceDependencySection")
   public JAXBElement<VServiceDependencySectionType> createVServiceDependencySection(
            VServiceDependencySectionType value) {
      // Written in the OVF descriptor namespace, not the provider one.
      return new JAXBElement<VServiceDependencySectionType>(
               _VServiceDependencySection_QNAME,
               VServiceDependencySectionType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement}{@code <}
    * {@link VServiceEnvironmentSectionType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/ovfenv", name = "vServiceEnvironmentSection")
   public JAXBElement<VServiceEnvironmentSectionType> createVServiceEnvironmentSection(
            VServiceEnvironmentSectionType value) {
      // Written in the OVF environment namespace, apart from the dependency section.
      return new JAXBElement<VServiceEnvironmentSectionType>(
               _VServiceEnvironmentSection_QNAME,
               VServiceEnvironmentSectionType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link VirtualAppType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "VirtualApp", substitutionHeadNamespace = "http://www.vmware.com/schema/vserviceprovider", substitutionHeadName = "Entity")
   public JAXBElement<VirtualAppType> createVirtualApp(VirtualAppType value) {
      // Part of the Entity substitution group, so a VirtualApp element may appear wherever Entity
      // is allowed. The JAXBElement name shows which one was read.
      return new JAXBElement<VirtualAppType>(_VirtualApp_QNAME,
               VirtualAppType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link BindDependencyResultType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "BindDependencyResult")
   public JAXBElement<BindDependencyResultType> createBindDependencyResult(
            BindDependencyResultType value) {
      return new JAXBElement<BindDependencyResultType>(
               _BindDependencyResult_QNAME, BindDependencyResultType.class,
               null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}
    * {@link VirtualMachineType }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "VirtualMachine", substitutionHeadNamespace = "http://www.vmware.com/schema/vserviceprovider", substitutionHeadName = "Entity")
   public JAXBElement<VirtualMachineType> createVirtualMachine(
            VirtualMachineType value) {
      // Same substitution group as VirtualApp, with Entity as its head.
      return new JAXBElement<VirtualMachineType>(_VirtualMachine_QNAME,
               VirtualMachineType.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link BindDependencyType }
    * {@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.vmware.com/schema/vserviceprovider", name = "BindDependency")
   public JAXBElement<BindDependencyType> createBindDependency(
            BindDependencyType value) {
      return new JAXBElement<BindDependencyType>(_BindDependency_QNAME,
               BindDependencyType.class, null, value);
   }

}
