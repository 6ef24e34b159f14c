package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.vim.fault.OvfConsumerPowerOnFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.model.Binding;
import com.vmware.vsm.model.Consumer;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.VsmUtils;
import com.vmware.vsm.vc.VcConnection;
import com.vmware.vsm.xml.vsm.VServiceEnvironmentSectionType;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides all OVF consumer APIs related to the
 * OVF environments of virtual machines.
 */
public class OvfEnvironments extends OvfConsumerHelper {
   /** Logger utility */
   private static Log _logger = LogFactory.getLog(OvfEnvironments.class);

   /**
    * Creates an OvfEnvironments object.
    *
    * This class provides all required (Java) methods to assist implementing
    * the OVF consumer APIs related to OVF environments.
    *
    * @param inventory Service manager inventory
    * @param vcConnection Virtual center connection
    * @param l10n Localization utility
    * @param providerStubFactory Factory for creating provider stubs
    */
   public OvfEnvironments(final ObjectRepository inventory,
                          final VcConnection vcConnection,
                          final L10n l10n,
                          final ProviderStubFactory providerStubFactory) {
      super(inventory, vcConnection, l10n, providerStubFactory);
   }

   /** Creates a vService environment object from the given dependency. */
   private VServiceEnvironmentSectionType createVServiceEnvironment(final Dependency dependency, final boolean privateEnv) {
      // An unbound dependency, or a stored environment that fails to unmarshal, yields an empty
      // section instead. Every dependency therefore produces a section.
      VServiceEnvironmentSectionType result = null;
      if (dependency.isBound()) {
         final Binding binding = dependency.getBinding();
         // privateEnv selects which of the binding's two stored environments is used.
         String env = (privateEnv) ?
                      binding.getPrivateEnvironment() :
                      binding.getPublicEnvironment();
         try {
            result = (VServiceEnvironmentSectionType) XmlBindings.unmarshall(env);
         } catch (Exception e) {
            // The unmarshal failure is logged and swallowed. Private environment text is replaced
            // by a placeholder in the log.
            if (_logger.isErrorEnabled()) {
               // The private environment is not written to the log
               _logger.error("Unable to unmarshal vService environment: '" +
                             (privateEnv ? "<private>" : env) +
                             "' Creating empty environment for dependency '" +
                             dependency.getId() + "' on consumer '" +
                             dependency.getConsumer().getEntityKey() + "'");
            }
         }
      }
      if (result == null) {
         result = XmlBindings.VSM_FACTORY.createVServiceEnvironmentSectionType();
      }
      // Bound flag, id and type are always taken from the dependency, overriding whatever the
      // unmarshalled XML held.
      result.setBound(dependency.isBound());
      result.setId(dependency.getId());
      result.setType(dependency.getVServiceType());
      return result;
   }

   /** Returns a collection of the dependencies of a consumer. */
   private Collection<Dependency> getDependencies(final ManagedObjectReference moRef) {
      final String entityId = MoRefUtils.moRefToId(moRef);
      final Consumer consumer = _repo.getConsumer(entityId);
      if (consumer != null) {
         return consumer.getDependencies();
      }

      // An entity that is not a consumer gives an empty list, so callers need no null check.
      return new LinkedList<Dependency>();
   }

   /** Creates a dictionary containing a vService environment for each dependency of an entity. */
   private Map<String, VServiceEnvironmentSectionType> createVServiceEnvironments(final ManagedObjectReference moRef, final boolean privateEnv) {
      final Map<String, VServiceEnvironmentSectionType> result = new HashMap<String, VServiceEnvironmentSectionType>();
      Collection<Dependency> dependencies = getDependencies(moRef);
      for (Dependency d : dependencies) {
         final VServiceEnvironmentSectionType vsEnv =
            createVServiceEnvironment(d, privateEnv);
         // Keyed by dependency id. If two dependencies share an id, the later one replaces the
         // earlier.
         result.put(d.getId(), vsEnv);
      }
      return result;
   }

   /** Adds vService environment information to the OVF environment of the virtual machine. */
   private void addOvfEnvironmentSections(final ManagedObjectReference vm, ManagedObjectReference parent,
                                          final boolean privateEnv, List<String> sections)
                                          throws JAXBException {
      // A map for collecting all vService environments
      final Map<String, VServiceEnvironmentSectionType> vsEnvironments =
         new HashMap<String, VServiceEnvironmentSectionType>();

      // Obtain parent vService environment definitions and insert them
      // into the 'vsEnvironments' dictionary (done before calling for
      // vm's vService environment definitions so that they get the
      // precedence)
      if (parent != null) {
         final Map<String, VServiceEnvironmentSectionType> vsEnvs =
            createVServiceEnvironments(parent, privateEnv);
         vsEnvironments.putAll(vsEnvs);
      }

      // Obtain VM vService environment definitions and insert them into the
      // map.
      final Map<String, VServiceEnvironmentSectionType> vsEnvs =
         createVServiceEnvironments(vm, privateEnv);
      // This putAll runs after the parent's, so a VM entry replaces a parent entry with the same
      // id. For example, if both define dependency "db", only the VM's "db" section is returned.
      vsEnvironments.putAll(vsEnvs);

      // Encode all vService environments into OVF notices and
      // add them to the OVF environment
      for (VServiceEnvironmentSectionType env : vsEnvironments.values()) {
         final JAXBElement<VServiceEnvironmentSectionType> envElement =
            XmlBindings.VSM_FACTORY.createVServiceEnvironmentSection(env);
         final String envNotice = XmlBindings.marshalToFragment(envElement);
         sections.add(envNotice);
      }
   }

   /**
    * Called whenever a virtual machine is about to be powered on by the virtual center.
    * Returns the requested OVF environment sections.
    *
    * See OvfConsumer.notifyPowerOn
    */
   public void notifyPowerOn(final ManagedObjectReference vm,
                             ManagedObjectReference parent,
                             final Future<String[]> f)
                             throws JAXBException {
     // The vm reference must be non-null and typed "VirtualMachine". The parent is optional but
     // must be typed "VirtualApp" when given.
     if (vm == null || !vm.getType().equals("VirtualMachine")) {
        f.setException(new InvalidArgument("vm"));
        return;
     }
     if (parent != null && !parent.getType().equals("VirtualApp")) {
        f.setException(new InvalidArgument("parent"));
        return;
     }
      // This will be the returned result
      final List<String> sections = new LinkedList<String>();

      final String entityId = MoRefUtils.moRefToId(vm);
      String parentEntityId = null;
      if (parent != null) {
        parentEntityId = MoRefUtils.moRefToId(parent);
      }

      // Get the dependencies of the virtual machine to be powered
      // on and of its parent. Will be an empty list if none.
      Consumer consumer = _repo.getConsumer(entityId);
      Collection<Dependency> deps = new LinkedList<Dependency>();
      if (consumer != null) {
         // The VM is a consumer and may have dependencies
         deps.addAll(consumer.getDependencies());
      }
      // The parent's dependencies are checked together with the VM's own.
      Consumer parentConsumer = _repo.getConsumer(parentEntityId);
      if (parentConsumer != null) {
         // The VApp is a consumer and may have dependencies
         deps.addAll(parentConsumer.getDependencies());
      }
      Dependency unbound = null;
      // Only the first required unbound dependency is reported. The VM's dependencies are checked
      // before the parent's.
      for (Dependency dep : deps) {
         if (dep.isRequired() && !dep.isBound()) {
            unbound = dep;
            break;
         }
      }

      // Power on permitted if none of the required dependencies are unbound
      if (unbound == null) {
         // Power-on returns the private environments. retrievePublicOvfEnvironmentSections returns
         // the public ones.
         addOvfEnvironmentSections(vm, parent, true, sections);
         f.set(sections.toArray(new String[] { }));
      } else {
         // One of the required dependencies is unbound
         String name;
         ManagedObjectReference moRef =
            MoRefUtils.idToMoRef(unbound.getConsumer().getEntityKey());
         // If the name lookup fails for any reason, the entity key is used in the message instead,
         // so the power-on fault is still raised.
         try {
            name = _vcConnection.getInvoker().getEntityName(moRef);
         } catch (Throwable e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to obtain name for consumer: " + unbound.getConsumer().getEntityKey());
            }
            name = unbound.getConsumer().getEntityKey();
         }
         // The message key depends on whether the consumer owning the unbound dependency is a
         // virtual machine or a vApp.
         String l10nString = unbound.getConsumer().isVirtualMachine() ?
                             "l10n.ovfConsumer.notifyPowerOnVm" :
                             "l10n.ovfConsumer.notifyPowerOnVApp";
         String description = _l10n.localize(l10nString,
                                             new Object[] { name, unbound.getName() });
         OvfConsumerPowerOnFault fault =
            VsmUtils.createOvfConsumerPowerOnFault(description);
         f.setException(fault);
         return;
      }
   }

   /**
    * Returns the requested OVF environment sections.
    *
    * See OvfConsumer.PublicOvfEnvironment.
    */
   public void retrievePublicOvfEnvironmentSections(final ManagedObjectReference vm,
                                                    final ManagedObjectReference parent,
                                                    final Future<String[]> f)
                                                    throws JAXBException {
      // Same argument rules as notifyPowerOn. The vm must be a virtual machine, and the parent is
      // either null or a vApp.
      if (!MoRefUtils.isVm(vm)) {
         f.setException(new InvalidArgument("vm"));
         return;
      }
      if (parent != null && !MoRefUtils.isVApp(parent)) {
         f.setException(new InvalidArgument("parent"));
         return;
      }
      // This will be the returned result
      final List<String> sections = new LinkedList<String>();
      addOvfEnvironmentSections(vm, parent, false, sections);
      f.set(sections.toArray(new String[] { }));
   }
}
