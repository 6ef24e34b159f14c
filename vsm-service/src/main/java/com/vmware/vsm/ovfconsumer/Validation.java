/*
 * Checks an instantiation OST tree before deployment, without registering anything. For each node,
 * dependency sections that name a provider are resolved, privilege-checked against the target
 * resource pool, and passed to that provider's validate callback. validateInstantiationOst builds
 * the root instance spec, and validateTree walks the tree depth-first, giving each child its own
 * spec that takes its resource pool from the parent. validateNode and validateDependency mostly
 * report failures by setting an exception on the shared Future, and each level stops once it is
 * done. A missing privilege or a lost vCenter connection is thrown instead. If the walk finishes
 * with the Future open, it is completed normally.
 */
package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.fault.OvfFault;
import com.vmware.vim.binding.vim.fault.OvfXmlFormat;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.exceptions.ProviderNotFoundException;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.model.ProviderCallbackStub;
import com.vmware.vsm.utils.ArrayUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.ValidationUtils;
import com.vmware.vsm.utils.VsmUtils;
import com.vmware.vsm.vc.InstanceSpecBuilder;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VcConnection;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;
import com.vmware.vsm.xml.vsm.ValidationResultEnum;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Validation extends OvfConsumerHelper {
   
   public Validation(
         ObjectRepository repo,
         VcConnection vcConnection,
         L10n l10n,
         ProviderStubFactory providerStubFactory) {
      super(repo, vcConnection, l10n, providerStubFactory);
   }
   private static Log _logger = LogFactory.getLog(Validation.class);
   
   /**
    * Only dependencies whose selection key is non-null and non-empty are checked; any other
    * dependency passes untouched. An unknown provider fails the Future. When the spec has no
    * resource pool, the privilege check is skipped with a warning. Otherwise a missing privilege
    * throws NoPermission directly instead of going through the Future.
    */
   private void validateDependency(OvfConsumer.Context context,
         OvfConsumer.OstNode node,
         VServiceDependencySectionType depSection,
         InstanceSpecType ispec,
         Future future)
    {
       String requestedProvider = ProviderUtils.getSelectionKey(depSection);
       if(requestedProvider != null && !requestedProvider.isEmpty()) {
         Provider provider;
         try {
             provider = ProviderUtils.findRequestedProvider(
                  requestedProvider, _repo);
         } catch (ProviderNotFoundException e) {
             future.setException(VsmUtils.createOvfConsumerValidationFault(
               "provider.notFound", new Object[] { requestedProvider }, _l10n));
             return;
         }

         // Check if placement of VM is specified
         if (ispec == null || ispec.getEntity() == null ||
             InstanceSpecBuilder.getResourcePool(ispec.getEntity()) == null) {
             if (_logger.isWarnEnabled()) {
                 StringBuffer sb = new StringBuffer();
                 sb.append("Instance spec did not contain a target ");
                 sb.append("resource pool for dependency ");
                 sb.append(depSection.getId());
                 sb.append(" on OST node ");
                 sb.append(node.getId()).append(". ");
                 sb.append("Unable to check privileges.");
                 _logger.warn(sb.toString());
             }
         } else {
             // Check if the caller has permission to bind to the selected provider
             ManagedObjectReference privMoRef = MoRefUtils.idToMoRef(InstanceSpecBuilder.getResourcePool(ispec.getEntity()));
             try {
                 // The privilege is checked on the resource pool named in the instance spec, which
                 // is converted from an id into a managed object reference.
                 boolean hasPrivilege = _vcConnection.getInvoker().hasPrivilegeOnEntity(privMoRef,
                                        context.getSessionId(), provider.getPrivilegeId());
                 if (!hasPrivilege) {
                    _logger.warn("User did not have privileges to bind to provider");
                    throw new NoPermission(privMoRef, provider.getPrivilegeId(), null);
                 }
             } catch (NoVCenterConnection e) {
                 // A lost vCenter connection becomes a thrown SystemError rather than a fault on
                 // the Future.
                 throw new SystemError("Unable to contact vCenter server");
             }
         }
         
         ValidateBindingResultType validationResult;
         try {
             // Finally validate the dependency
             ProviderCallbackStub callbackStub = _providerStubFactory.createStub(provider);
             // The provider is called only after the privilege check passes or is skipped. An
             // invalid response maps to OvfXmlFormat, and an unreachable provider maps to a
             // validation fault.
             validationResult = callbackStub.validate(
                                     depSection.getConfiguration(), ispec);
         } catch (ProviderCallbackStub.InvalidProviderResponse e) {
             String errorMessage = _l10n.localize("l10n.provider.invalidResponse");
             future.setException(new OvfXmlFormat(-1, errorMessage));
             return;
         } catch (ProviderCallbackStub.ProviderNotAccessible e) {
             String errorMessage = _l10n.localize("l10n.provider.noCommunication");
             future.setException(VsmUtils.createOvfConsumerValidationFault(errorMessage));
             return;
         }
         
         // Only RED makes the dependency invalid; any other result value passes.
         boolean isValid = validationResult.getResult()
                .equals(ValidationResultEnum.RED) ? false : true;

         if (!isValid) {
             String validationMessage = validationResult.getMessage();
             String errorMessage = _l10n.localize("l10n.provider.validationFailed") + ": "
                                      + validationMessage;
             future.setException(VsmUtils.createOvfConsumerValidationFault(errorMessage));
         }
       }
   }
   
   /**
    * Duplicate ids are detected only after validateDependency has run. For sections with ids A, B,
    * A, the first two pass and the third is sent to the provider first, then rejected because the
    * set add returns false; the fault names the section by its name, not its id.
    */
   private void validateNode(OvfConsumer.Context context, 
         OvfConsumer.OstNode node,
         InstanceSpecType ispec,
         Future future)
   {
      List<OvfConsumer.OvfSection> sections = ArrayUtils.asList(
                                          node.getSection());
      // Do not allow multiple dependencies with same ID on the same node.
      Set<String> dependencyIds = new HashSet<String>();
      for (OvfConsumer.OvfSection sec : sections) {
         Object o;
         try {
            o = XmlBindings.unmarshall(sec.getXml());
         } catch (Exception e) {
            // Invalid OVF XML
            if (_logger.isWarnEnabled()) {
               _logger.warn("Error parsing OVF section: " + sec.getXml(), e);
            }
            String errorMessage = _l10n.localize("l10n.vCenter.invalidOvfSection");
            future.setException(new OvfXmlFormat(-1, errorMessage));
            return;
         }
         if (!(o instanceof VServiceDependencySectionType)) {
            // Some other OVF section
            continue;
         }
         VServiceDependencySectionType depSection = (VServiceDependencySectionType) o;
         List<OvfFault> errors = new LinkedList<OvfFault>();
         if (!ValidationUtils.validateUnsupportedElements(depSection, _l10n, errors)) {
            assert (errors.size() > 0) :
                  "No faults returned for required unknown elements";
            future.setException(errors.get(0));
            return;
         }
         validateDependency(context, node, depSection, ispec, future);
         if (future.isDone()) {
            return;
         }
         String dependencyId = depSection.getId();
         if (!dependencyIds.add(dependencyId)) {
            future.setException(VsmUtils.createOvfConsumerValidationFault(
            "dependency.duplicateDependencyId",
            new Object[] { depSection.getName().getValue() }, _l10n));
            return;
         }
      }
      
   }
    
   /**
    * Each child gets a fresh spec built from its own OST node, and ensureChildResourcePool fills
    * that spec's resource pool from the parent's spec before the recursion. A pool given only on
    * the root can therefore reach deeper nodes level by level.
    */
   private void validateTree(OvfConsumer.Context context, 
         OvfConsumer.OstNode instantiationOst,
         InstanceSpecType ispec,
         Future future)
    {
       validateNode(context, instantiationOst,ispec, future);
       if (future.isDone()) {
          return;
       }
       for (OvfConsumer.OstNode child : ArrayUtils.asList(instantiationOst.getChild())) {
          InstanceSpecType childISpec = InstanceSpecBuilder.buildFromOst(child);
          // Derive the ISpec's resource pool from its parents
          InstanceSpecBuilder.ensureChildResourcePool(ispec, childISpec);
          validateTree(context, child, childISpec, future);
          if (future.isDone()) {
             return;
          }
       }
    }
   
   public void validateInstantiationOst(OvfConsumer.Context context, 
         OvfConsumer.OstNode instantiationOst,
         final Future f)
    {
       // The root spec comes straight from the root node. If it has no resource pool, privilege
       // checks are skipped for the root, and for any child that gets no pool either.
       InstanceSpecType ispec = InstanceSpecBuilder.buildFromOst(instantiationOst);
       validateTree(context, instantiationOst, ispec, f);
       if (f.isDone()) {
          return;
       }
       f.set();
    }

}
