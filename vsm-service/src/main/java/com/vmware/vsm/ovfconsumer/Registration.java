/*
 * Walks an OST entity tree depth-first, registering each node's entity as a consumer in the
 * repository and binding the vService dependency sections found in its OVF sections to providers.
 * registerEntities starts the walk; registerTree visits a node before its children, registerNode
 * parses that node's sections and hands each dependency section to registerDependency. One Future
 * is shared by the whole walk: a step that sets an exception on it ends the walk, because every
 * level checks isDone after each call, and if nothing failed registerEntities completes it
 * normally. unregisterEntities removes the consumers of a list of entities and then completes its
 * own Future.
 */
package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.fault.OvfFault;
import com.vmware.vim.binding.vim.fault.OvfXmlFormat;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.VServiceManager;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.exceptions.ProviderNotFoundException;
import com.vmware.vsm.model.Consumer;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.utils.ArrayUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.ValidationUtils;
import com.vmware.vsm.utils.VsmUtils;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VcConnection;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Registration extends OvfConsumerHelper  {
    
    public Registration(
         ObjectRepository repo,
         VcConnection vcConnection,
         L10n l10n,
         ProviderStubFactory providerStubFactory) {
      super(repo, vcConnection, l10n, providerStubFactory);
   }
    private static Log _logger = LogFactory.getLog(Registration.class);
    
    /**
     * Returns a provider only when exactly one provider in the repository matches the vService
     * type and that provider has autobind enabled. Zero matches, two matches, or one match without
     * autobind all return null, which the caller treats as leaving the dependency unbound.
     */
    private Provider findAutoBindProvider(String vServiceType) {
       Collection<Provider> providers =
             VServiceManager.queryProvidersByType(vServiceType, _repo);
       int numProviders = providers.size();
       if (numProviders != 1) {
          // Autobind only works with exactly one matching provider
          if (_logger.isDebugEnabled()) {
             _logger.debug("Unable to autobind, " + numProviders + " matching providers found");
          }
          return null;
       }
       Provider provider = providers.iterator().next();
       if (!provider.isAutoBind()) {
          // Provider not marked for autobind
          if (_logger.isDebugEnabled()) {
             _logger.debug("Unable to autobind, provider '" + provider.getName()
                   + "' does not have autobind enabled");
          }
          return null;
       }
       return provider;
    }
    /**
     * The consumer id is derived from the managed object reference, so registering the same entity
     * again reuses the existing consumer instead of adding a second one.
     */
    private Consumer findOrRegisterConsumer(ManagedObjectReference entityMoRef)
    {
       String entityId = MoRefUtils.moRefToId(entityMoRef);
       Consumer consumer = null;
       if (_logger.isDebugEnabled()) {
          _logger.debug("Looking up entity '" + entityId + "'");
       }
       consumer = _repo.getConsumer(entityId);
        if (consumer == null) {
           // Consumer not found, register it
           _logger.info("Not found, registering the entity");
           consumer = _repo.addConsumer(entityId);
        }
        return consumer;
     }
    /**
     * Explicit and automatic binding fail differently. When the section carries a selection key,
     * an unknown provider, a missing privilege or a red binding each set a fault on the Future.
     * With no key, autobind is tried, and the same failures just leave the dependency unbound and
     * return. Callers only learn of a failure through future.isDone().
     */
    private void registerDependency(OvfConsumer.Context context,
          ManagedObjectReference entityMoRef,
          VServiceDependencySectionType depSection,
          Future future) throws NoVCenterConnection
   {
      // The consumer is found or added before any provider check, so it stays in the repository
      // even when the provider lookup or the binding fails later.
      Consumer consumer = findOrRegisterConsumer(entityMoRef);
      String id = depSection.getId();
      boolean required = depSection.isRequired();
      String type = depSection.getType();
      String name = depSection.getName().getValue();
      String description = depSection.getDescription().getValue();
      VServiceConfigurationType config = depSection.getConfiguration();
      Dependency dep = consumer.createDependency(
                      id, type, name, description, required, config);
      Provider provider = null;
      String requestedProvider = ProviderUtils.getSelectionKey(depSection);
      boolean isAutoBind = false;
      
      if (requestedProvider != null) {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Looking up requested provider " + requestedProvider);
         }
         try {
            provider = ProviderUtils.findRequestedProvider(requestedProvider, _repo);
         } catch (ProviderNotFoundException e) {
            future.setException(VsmUtils.createOvfConsumerFault(
          "provider.notFound",
          new Object[] { requestedProvider }, _l10n));
            return;
         }
      } else {
         // No provider requested, try to auto bind to a single matching provider
         isAutoBind = true;
         if (_logger.isDebugEnabled()) {
            _logger.debug("Trying to find provider for autobind of dependency '"
                  + dep.getId() + "'");
         }
         provider = findAutoBindProvider(dep.getVServiceType());
         if (_logger.isDebugEnabled()) {
            if (provider != null) {
               _logger.debug("Found provider "
                     + ProviderUtils.createSelectionKey(provider.getEntityKey(), provider.getId()));
            } else {
               _logger.debug("Unable to find a provider");
            }
         }
      }
      // A null provider can only come from the autobind branch here, because the explicit lookup
      // either returns or fails the Future. The dependency stays unbound and the Future stays
      // open, so the walk goes on.
      if (provider == null) {
         return;
      }
      // Check if the caller has permission to bind to the selected provider
      boolean hasPrivilege = _vcConnection.getInvoker().hasPrivilegeOnEntity(
            entityMoRef, context.getSessionId(), provider.getPrivilegeId());
      // The privilege is checked against the entity being registered, using the provider's
      // privilege id. A missing privilege is skipped silently under autobind but fails an explicit
      // request with NoPermission.
      if (!hasPrivilege) {
         if (isAutoBind) {
            _logger.debug("User did not have privileges to bind to provider, skipping");
            return;
         } else {
            _logger.warn("User did not have privileges to bind to provider");
            future.setException(new NoPermission(entityMoRef, provider.getPrivilegeId(), null));
            return;
         }
      }
      if (_logger.isInfoEnabled()) {
         _logger.info("Binding dependency '" + dep.getId() + "' to provider '" +
               provider.getName() + "'");
      }
      com.vmware.vim.binding.vsm.VServiceManager.BindResult bindResult =
          VServiceManager.bindDependency(dep, provider, _l10n, _providerStubFactory);
      // Binding counts as failed only when the returned state string equals the red state. Any
      // other state is treated as bound.
      boolean bindFailed = bindResult.getBindingState()
                    .equals(com.vmware.vim.binding.vsm.VServiceManager.BindingState.red.toString());
      

      if (bindFailed) {
         // Binding failed
         if (isAutoBind) {
            // Just skip dependency and leave it unbound
            if (_logger.isDebugEnabled()) {
               _logger.debug("Autobind failed: " +  bindResult.getMessage()
                     + ", skipping");
            }
            return;
         } else {
            if (_logger.isErrorEnabled()) {
               _logger.error("Binding failed: " +  bindResult.getMessage());
            }
            // Throw exception back to caller
            String errorMessage = _l10n.localize("l10n.provider.bindFailed",
                  new Object[] { dep.getId(), provider.getId() });
            // The provider's own message is appended after the localized text, giving a fault
            // message of the form "<localized text>: <provider message>".
            errorMessage += ": " + bindResult.getMessage();
            future.setException(VsmUtils.createOvfConsumerFault(
                  "provider.bindFailed", errorMessage));
            return;
         }
      }
    }
    
    /**
     * Processes the node's sections in order. An unparsable section fails the Future with
     * OvfXmlFormat and stops the node, and non-dependency sections are skipped. A dependency
     * section with unsupported required elements fails with the first reported fault before any
     * binding is attempted for it.
     */
    private void registerNode(OvfConsumer.Context context, OvfConsumer.OstNode entityNode, Future future) throws NoVCenterConnection
    {
       List<OvfConsumer.OvfSection> sections = ArrayUtils.asList(
                entityNode.getSection());
       ManagedObjectReference entityMoRef = entityNode.getEntity();
       for (OvfConsumer.OvfSection sec : sections) {
          Object o;
          try {
             o = XmlBindings.unmarshall(sec.getXml());
          } catch (Exception e) {
             // Invalid OVF XML
             if (_logger.isWarnEnabled()) {
                _logger.warn("Error parsing OVF section: " + sec.getXml(), e);
             }
             future.setException(new OvfXmlFormat(-1,
                   _l10n.localize("l10n.vCenter.invalidOvfSection")));
             return;
          }
          if (!(o instanceof VServiceDependencySectionType)) {
             // Some other OVF section
             continue;
          }
          VServiceDependencySectionType depSection = (VServiceDependencySectionType) o;
          List<OvfFault> errors = new LinkedList<OvfFault>();
          if (!ValidationUtils.validateUnsupportedElements(
                depSection, _l10n, errors)) {
             assert (errors.size() > 0) :
                "No faults returned for required unknown elements";
             future.setException(errors.get(0));
             return;
          }
          registerDependency(context, entityMoRef, depSection, future);
          // registerDependency reports errors only through the Future, so isDone is the only
          // signal to stop before the remaining sections are bound.
          if (future.isDone()) {
             return;
          }
       }
    }
    
    /**
     * Pre-order traversal: the node's own sections are handled first, then each child subtree in
     * array order. The walk stops at the first fault, so later siblings are left unprocessed.
     */
    private void registerTree(OvfConsumer.Context context,
          OvfConsumer.OstNode node,
           Future future) throws NoVCenterConnection
    {
       registerNode(context, node, future);
       if (future.isDone()) {
          return;
       }
       for (OvfConsumer.OstNode child : ArrayUtils.asList(node.getChild())) {
          registerTree(context, child, future);
          if (future.isDone()) {
             return;
          }
       }
    }
    
    /**
     * Registers the entities of the given OST tree as consumers and binds
     * their vService dependencies.
     */
    public void registerEntities(OvfConsumer.Context context,
          OvfConsumer.OstNode entityOst, final Future f)
          throws Exception
    {
       // If no step set a fault, the Future is still open and is completed here. The isDone check
       // keeps a Future that already holds an exception from being set a second time.
       registerTree(context, entityOst, f);
       if (!f.isDone()) {
          f.set();
       }
    }
    
    /**
     * An entity with no registered consumer is ignored, so unregistering it twice, or
     * unregistering one that was never registered, is harmless.
     */
    private void unregisterConsumer(ManagedObjectReference entityMoRef) {
       String entityId = MoRefUtils.moRefToId(entityMoRef);
       if (_logger.isInfoEnabled()) {
          _logger.info("Unregistering entity '" + entityId + "'");
       }
       Consumer consumer = _repo.getConsumer(entityId);
       if (consumer == null) {
          // Nothing to do
          return;
       }
       VServiceManager.unregisterConsumer(consumer, _repo, _providerStubFactory);
    }
    
    public void unregisterEntities(ManagedObjectReference[] entities,
          Future f)
    {
       // Every entity in the array is processed before the Future is set. An empty array just
       // completes the Future.
       for (ManagedObjectReference moRef : entities) {
          unregisterConsumer(moRef);
       }
       f.set();
    }
}
