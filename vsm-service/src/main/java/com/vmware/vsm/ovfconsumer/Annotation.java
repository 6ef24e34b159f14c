/*
 * Annotates an OVF import tree by finding vService dependency sections on its nodes, looking up
 * registered providers of each section's type, checking the session's privilege and asking each
 * provider to validate, then writing the results back into the section XML. annotateOst picks the
 * tree, builds an instance spec from its root and walks the tree depth-first through annotateTree,
 * annotateNode and annotateDependencySection. One error list is passed down all of these calls,
 * and validation faults are added to it rather than thrown. The finished tree and the collected
 * errors are delivered through the supplied future.
 */
package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.impl.vim.OvfConsumer_Impl;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.fault.OvfDuplicateElement;
import com.vmware.vim.binding.vim.fault.OvfElementInvalidValue;
import com.vmware.vim.binding.vim.fault.OvfFault;
import com.vmware.vim.binding.vim.fault.OvfInvalidValue;
import com.vmware.vim.binding.vim.fault.OvfInvalidValueEmpty;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.VServiceManager;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.model.ProviderCallbackStub;
import com.vmware.vsm.utils.ArrayUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.StringUtils;
import com.vmware.vsm.utils.ValidationUtils;
import com.vmware.vsm.vc.InstanceSpecBuilder;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VcConnection;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;
import com.vmware.vsm.xml.vsm.VServiceProviderType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;
import com.vmware.vsm.xml.vsm.ValidationResultEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides OST annotation functionality
 *
 */
public class Annotation extends OvfConsumerHelper {
   /**
    * Constructor.
    */
   public Annotation(
            final ObjectRepository repo,
            final VcConnection vcConnection,
            final L10n l10n, ProviderStubFactory providerStubFactory) {
      super(repo, vcConnection, l10n, providerStubFactory);
   }

   /**
    * Creates a VServiceProviderType JAXB object required for XML marshalling and
    * thus to be included in the OST.
    */
   private VServiceProviderType createProviderNode(
      final Provider p,
      final ValidateBindingResultType valRes) {
      final VServiceProviderType providerNode =
         XmlBindings.VSM_FACTORY.createVServiceProviderType();
      // The id is built through ProviderUtils from the entity key and provider id, the same
      // selection key validateProviders stores as the selected provider, so the selection matches
      // one of these nodes.
      providerNode.setId(ProviderUtils.createSelectionKey(p.getEntityKey(), p.getId()));
      providerNode.setName(p.getName());
      providerNode.setAutobind(p.isAutoBind());
      providerNode.setDescription(p.getDescription());
      providerNode.setValidationResult(valRes.getResult());
      providerNode.setValidationMessage(valRes.getMessage());
      return providerNode;
   }

   private static ValidateBindingResultType createValidateBindingResultType(
         final ValidationResultEnum result,
         final String message) {
      final ValidateBindingResultType validateResult = new ValidateBindingResultType();
      validateResult.setResult(result);
      validateResult.setMessage(message);
      return validateResult;
   }

   private ValidateBindingResultType validateProvider(
         final VServiceConfigurationType configuration,
         final InstanceSpecType ispec,
         final Provider provider,
         final String sessionId) throws NoVCenterConnection {
      final ManagedObjectReference privMoRef;

      // The privilege check targets the entity's own managed object when the instance spec names
      // one, and falls back to the entity's resource pool otherwise.
      if (StringUtils.isNullOrEmpty(InstanceSpecBuilder.getMoRef(ispec.getEntity()))) {
         privMoRef = MoRefUtils.idToMoRef(InstanceSpecBuilder.getResourcePool(ispec.getEntity()));
      } else {
         privMoRef = MoRefUtils.idToMoRef(InstanceSpecBuilder.getMoRef(ispec.getEntity()));
      }

      // ManagedObjectNotFound is unchecked, so it is not added to the error list; it propagates
      // out through annotateOst.
      if (privMoRef == null) {
         throw new ManagedObjectNotFound();
      }

      // A missing privilege gives a RED result with a localized message, and the provider itself
      // is never contacted.
      if (!_vcConnection.getInvoker().hasPrivilegeOnEntity(
            privMoRef,
            sessionId,
            provider.getPrivilegeId())) {
         final ValidateBindingResultType result =
            XmlBindings.VSM_FACTORY.createValidateBindingResultType();
         result.setMessage(_l10n.localize("l10n.dependency.noProviderPrivilege"));
         result.setResult(ValidationResultEnum.RED);
         return result;
      } else {
         try {
            // Communication failures and invalid replies are turned into RED results with a
            // localized message, so one failing provider does not stop the remaining providers
            // from being validated.
            final ProviderCallbackStub stub = _providerStubFactory.createStub(provider);
            return stub.validate(configuration, ispec);
         } catch (final ProviderCallbackStub.ProviderNotAccessible e) {
            return createValidateBindingResultType(
                  ValidationResultEnum.RED,
                  _l10n.localize("l10n.provider.noCommunication"));
         } catch (final ProviderCallbackStub.InvalidProviderResponse e) {
            return createValidateBindingResultType(
                  ValidationResultEnum.RED,
                  _l10n.localize("l10n.provider.invalidResponse"));
         }
      }
   }

   private VServiceDependencySectionType.Annotations.Providers validateProviders(
      final OvfConsumer.Context context,
      final VServiceDependencySectionType vServiceDependency,
      final InstanceSpecType ispec,
      final Collection<Provider> providers) throws NoVCenterConnection {
      final VServiceDependencySectionType.Annotations.Providers providerNodes =
         XmlBindings.VSM_FACTORY.createVServiceDependencySectionTypeAnnotationsProviders();

      // An empty Providers node is returned when there is no resource pool, and
      // annotateDependencySection then leaves the providers element out.
      final String resourcePool = InstanceSpecBuilder.getResourcePool(ispec.getEntity());

      if (StringUtils.isNullOrEmpty(resourcePool)) {
         // A missing resource pool indicates that no privilege check is possible.
         return providerNodes;
      }

      for (final Provider provider : providers) {
         final ValidateBindingResultType valRes = validateProvider(
               vServiceDependency.getConfiguration(),
               ispec,
               provider,
               context.getSessionId());
         // Auto bindings are set in the OST tree of the actual entity!
         if (provider.isAutoBind() && (valRes.getResult() != ValidationResultEnum.RED)) {
            // Any result other than RED lets an auto-bind provider be selected; when several
            // qualify, each setSelected overwrites the last, so the last one in iteration order
            // stays selected.
            final String selectionKey = ProviderUtils.createSelectionKey(provider.getEntityKey(), provider.getId());
            providerNodes.setSelected(selectionKey);
         }

         // RED providers are listed as well, each carrying its validation result and message.
         final VServiceProviderType node = createProviderNode(provider, valRes);
         providerNodes.getProvider().add(node);
      }

      return providerNodes;
   }

   /**
    * Annotates an OvfConsumer.OstNode object tree
    */
   private void annotateTree(
      final OvfConsumer.Context context,
      final OvfConsumer.OstNode node,
      final InstanceSpecType ispec,
      final List<OvfFault> errors) throws NoVCenterConnection{

      annotateNode(context, node, ispec, errors);
      // Children are handled after their parent, depth-first; each child gets its own spec built
      // from its node and passed with the parent spec to ensureChildResourcePool before recursing.
      for (final OvfConsumer.OstNode child : ArrayUtils.asList(node.getChild())) {
         final InstanceSpecType childISpec =
            InstanceSpecBuilder.buildFromOst(child);

         InstanceSpecBuilder.ensureChildResourcePool(ispec, childISpec);

         annotateTree(context, child, childISpec, errors);
      }
   }

   /**
    * Annotates a complete OvfConsumer.OstNode object
    */
   private void annotateNode(
      final OvfConsumer.Context context,
      final OvfConsumer.OstNode node,
      final InstanceSpecType ispec,
      final List<OvfFault> errors) throws NoVCenterConnection {

      // Collect all OVF sections
      final List<OvfConsumer.OvfSection> sections = ArrayUtils.asList(node.getSection());
      // Ids are tracked per node only, so the same dependency id on two different nodes is not
      // reported as a duplicate.
      final Set<String> dependencyIds = new HashSet<String>();

      for (final OvfConsumer.OvfSection sec : sections) {
         String xml = sec.getXml();
         Object o;
         try {
            // A section that fails to unmarshal is logged and skipped, and a section of any other
            // type is skipped silently; in both cases its XML stays untouched.
            o = XmlBindings.unmarshall(xml);
         }
         catch (final Exception e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Unable to unmarshall OVF section: " + xml, e);
            }
            continue;
         }

         if (!(o instanceof VServiceDependencySectionType)) {
            continue;
         }

         final VServiceDependencySectionType dependency = (VServiceDependencySectionType) o;
         if (!ValidationUtils.validateUnsupportedElements(dependency, _l10n, errors)) {
            // Unsupported elements or a duplicate id stop this node's remaining sections; earlier
            // sections keep their new XML, later ones are left as they were, and annotateTree
            // still goes on to the children.
            return;
         }

         final String dependencyId = dependency.getId();
         if (dependencyIds.contains(dependencyId)) {
            errors.add(new OvfDuplicateElement(-1, "vServiceDependencySection"));
            return;
         }
         dependencyIds.add(dependencyId);

         annotateDependencySection(context, dependency, ispec, errors);

         // The dependency object was changed in place by annotateDependencySection; marshalling it
         // back and storing it into the section puts the annotations into the returned tree.
         final JAXBElement<VServiceDependencySectionType> dependencySection =
               XmlBindings.VSM_FACTORY.createVServiceDependencySection(dependency);

         try {
            xml = XmlBindings.marshalToDocument(dependencySection);
         }
         catch (JAXBException e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to marshal vService dependency section", e);
            }
            // A marshalling failure is raised as an unchecked SystemError rather than added to
            // errors, so it leaves annotateOst before the future is set there.
            throw new SystemError(e.getMessage());
         }

         sec.setXml(xml);
      }
   }

   /**
    * Annotates a single OvfConsumer.VServiceDependencySectionType object
    */
   private void annotateDependencySection(
      final OvfConsumer.Context context,
      final VServiceDependencySectionType vsvcDep,
      final InstanceSpecType ispec,
      final List<OvfFault> errors) throws NoVCenterConnection {
      final String depId = vsvcDep.getId();
      // Each check returns at the first invalid field after adding a single fault, before
      // setAnnotations is reached, so the section is marshalled back with whatever annotations it
      // already held.
      if (!ValidationUtils.isValidDependencyId(depId)) {
         if (_logger.isInfoEnabled()) {
            _logger.info("Invalid dependency id: '" + depId + "' in dependency section");
         }
         // An empty id gets the more specific OvfInvalidValueEmpty fault; any other invalid id is
         // reported with its value.
         if (depId.length() == 0) {
            errors.add(new OvfInvalidValueEmpty(-1, "vServiceDependencySection", "id", ""));
         } else {
            errors.add(new OvfInvalidValue(-1, "vServiceDependencySection", "id", depId));
         }
         return;
      }

      final String vsType = vsvcDep.getType();
      if (!ValidationUtils.isValidVServiceType(vsType)) {
         if (_logger.isInfoEnabled()) {
            _logger.info("Invalid vService type: '" + vsType + "' in dependency section");
         }
         errors.add(new OvfElementInvalidValue(-1, "vServiceType", vsType));
         return;
      }

      final String dependencyName = vsvcDep.getName().getValue();
      if (!ValidationUtils.isValidDependencyName(dependencyName)) {
         if (_logger.isInfoEnabled()) {
            _logger.info("Invalid dependency name: '" + dependencyName + "' in dependency section");
         }
         errors.add(new OvfElementInvalidValue(-1, "Name", dependencyName));
         return;
      }

      final String dependencyDescription = vsvcDep.getDescription().getValue();
      if (!ValidationUtils.isValidDependencyDescription(dependencyDescription)) {
         if (_logger.isInfoEnabled()) {
            _logger.info("Invalid dependency description: '" + dependencyDescription + "' in dependency section");
         }
         errors.add(new OvfElementInvalidValue(-1, "Description", dependencyDescription));
         return;
      }

      if (_logger.isInfoEnabled()) {
         _logger.info("Annotating vService dependency '" + depId + "' of type '" + vsType + "'");
      }

      // An empty collection is not an error: validateProviders then yields no provider nodes and
      // the providers element is omitted.
      final Collection<Provider> providers = VServiceManager.queryProvidersByType(vsType, _repo);

      if (_logger.isInfoEnabled()) {
         _logger.info(Integer.toString(providers.size()) + " providers of vService type " + vsType + " found.");
      }

      final VServiceDependencySectionType.Annotations.Providers providersNode = validateProviders(
         context,
         vsvcDep,
         ispec,
         providers);

      // Earlier annotations are replaced by a fresh object, and providers are attached only when
      // at least one was listed, so a type with no providers leaves an empty Annotations element.
      vsvcDep.setAnnotations(new VServiceDependencySectionType.Annotations());
      if (!providersNode.getProvider().isEmpty()) {
         vsvcDep.getAnnotations().setProviders(providersNode);
      }
   }

   public void annotateOst(
      final OvfConsumer.Context context,
      final OvfConsumer.OstNode sourceOst,
      final OvfConsumer.OstNode annotatedOst,
      final KeyValue[] msgBundle,
      final Future<OvfConsumer.OstResult> f) throws NoVCenterConnection {

      OvfConsumer.OstNode ost = sourceOst;

      // An already annotated tree takes precedence over the source tree
      if (annotatedOst != null) {
         _logger.debug("OST is already annotated, ignoring source OST");
         ost = annotatedOst;
      }

      // Collects faults from every recursive call so they are reported together in the result
      // instead of ending the walk.
      final List<OvfFault> errors = new LinkedList<OvfFault>();

      // The root spec comes from whichever tree was chosen above, so an annotated tree is both
      // walked and returned.
      final InstanceSpecType ispec = InstanceSpecBuilder.buildFromOst(ost);

      annotateTree(context, ost, ispec, errors);

      final OvfConsumer.OstResult res = new OvfConsumer_Impl.OstResultImpl();
      res.setTree(ost);
      res.setError(errors.toArray(new Exception[0]));
      // The result is handed back through the future instead of a return value; if an exception
      // escapes earlier, this set call is never reached.
      f.set(res);
   }

   private static Log _logger = LogFactory.getLog(Annotation.class);
}
