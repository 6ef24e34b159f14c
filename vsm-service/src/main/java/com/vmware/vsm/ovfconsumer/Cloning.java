package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.fault.OvfConsumerFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.fault.NoPermission;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.model.Consumer;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.utils.ArrayUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.VsmUtils;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VcConnection;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides all OVF consumer APIs related to the
 * cloning of virtual machines.
 */
public class Cloning extends OvfConsumerHelper {
   /** Logger facility. */
   private static Log _logger = LogFactory.getLog(Cloning.class);

   /**
    * Creates a cloning object.
    *
    * This class provides all required (Java) methods to assist implementing
    * the OVF package consumer APIs related to virtual machine cloning.
    *
    * @param inventory Service manager inventory
    * @param vcConnection Virtual center connection
    * @param l10n Localization utility
    * @param providerStubFactory Factory for creating provider stubs
    */
   public Cloning(final ObjectRepository inventory,
                  final VcConnection vcConnection,
                  final L10n l10n,
                  final ProviderStubFactory providerStubFactory) {
      super(inventory, vcConnection, l10n, providerStubFactory);
   }

   /**
    * Helper method to clone an entity node.
    */
   private void cloneNode(OvfConsumer.Context ctx, OvfConsumer.OstNode sourceNode, OvfConsumer.OstNode dstNode,
                          Future<Void> f)
                           throws NoVCenterConnection {
      // Dependencies are looked up by the source entity's id string. An entity that was never
      // registered as a consumer has nothing to clone, and the destination is then not registered
      // either.
      final ManagedObjectReference srcMoRef = sourceNode.getEntity();
      final String id = MoRefUtils.moRefToId(srcMoRef);
      final Consumer sourceConsumer = _repo.getConsumer(id);
      if (sourceConsumer == null) {
         // Source entity has no dependencies --> done
         return;
      }
      // Clone dependencies of source entity to destination entity
      final Collection<Dependency> deps = sourceConsumer.getDependencies();
      Consumer dstConsumer = null;
      final String dstEntityKey = MoRefUtils.moRefToId(dstNode.getEntity());
      // The destination is registered only when there is at least one dependency. With an empty
      // collection the loop below never runs, so dstConsumer staying null is never dereferenced.
      if (!deps.isEmpty()) {
         // Register destination entity in inventory
         dstConsumer = _repo.addConsumer(dstEntityKey);
      }
      for (Dependency dep : deps) {
         final String dependencyId = dep.getId();
         // The copy keeps the source dependency's id, type, name, description, required flag and
         // configuration. The binding is handled separately below.
         final Dependency dstDep =
            dstConsumer.createDependency(dependencyId,
                                         dep.getVServiceType(),
                                         dep.getName(),
                                         dep.getDescription(),
                                         dep.isRequired(),
                                         dep.getConfiguration());
         // Unbound source dependencies are copied unbound. For a bound one, the session must hold
         // the provider's privilege on the destination entity. Otherwise the future fails with
         // NoPermission, and the remaining dependencies are not cloned while those already created
         // stay registered.
         if (dep.isBound()) {
            final Provider provider = dep.getBinding().getProvider();
            final ManagedObjectReference dstMoRef = MoRefUtils.idToMoRef(dstEntityKey);
            final String sessionId = ctx.getSessionId();
            final String privilegeId = provider.getPrivilegeId();
            if (!_vcConnection.getInvoker().hasPrivilegeOnEntity(dstMoRef, sessionId, privilegeId)) {
               f.setException(new NoPermission(dstMoRef, privilegeId));
               return;
            }
            final VServiceManager.BindResult bindRes =
               com.vmware.vsm.VServiceManager.bindDependency(dstDep, provider, _l10n, _providerStubFactory);
            final String bindingState = VServiceManager.BindingState.red.toString();
            // A red binding state is only logged as a warning. Cloning continues and the future is
            // not failed.
            if (bindRes.getBindingState().equals(bindingState) && _logger.isWarnEnabled()) {
               String warning = "Error binding dependency '" + dstDep.toString() +
                                "' to provider '" + provider.toString() +
                                "' which was cloned from entity '" + id.toString() +
                                "'. Reason: " + bindRes.getMessage();
               _logger.warn(warning);
            }
         }
      }
   }

   /** Helper method to find child by id */
   private OvfConsumer.OstNode findChildById(OvfConsumer.OstNode parent, final String id) {
      // Children are matched by id, not by position, so child order may differ between the two
      // trees. Returns null when no child matches.
      for (final OvfConsumer.OstNode child : parent.getChild()) {
         if (child.getId().equals(id)) {
            return child;
         }
      }
      return null;
   }

   /**
    * Helper method to clone an entity tree.
    */
   private void cloneTree(OvfConsumer.Context ctx, OvfConsumer.OstNode sourceOst, OvfConsumer.OstNode cloneOst,
                          Future<Void> f)
                           throws NoVCenterConnection {
      // Both trees must have the same number of children at every level. On a mismatch the future
      // fails before anything at this level is cloned.
      int numChildren = ArrayUtils.numElements(sourceOst.getChild());
      if (ArrayUtils.numElements(cloneOst.getChild()) != numChildren) {
         // Source and clone OST have a different structure
         String message = _l10n.localize("l10n.ovfConsumer.clone.invalidOstStructure");
         f.setException(new OvfConsumerFault("com.vmware.vim.vsm", VsmUtils.getVsmExtensionName(), "ovfConsumer.clone.invalidOstStructure", message, null));
         return;
      }

      cloneNode(ctx, sourceOst, cloneOst, f);
      // cloneNode reports errors only through the future, so a done future here means a failure
      // was set and the walk must stop.
      if (f.isDone()) {
         return;
      }
      for (int childNo = 0; childNo < numChildren; ++childNo) {
         final OvfConsumer.OstNode sourceNode = sourceOst.getChild()[childNo];
         final OvfConsumer.OstNode dstNode = findChildById(cloneOst, sourceNode.getId());

         if (dstNode == null) {
            // Clone OST has no node matching the source node
            f.setException(VsmUtils.createOvfConsumerFault("ovfConsumer.clone.invalidOstStructure", null, _l10n));
            return;
         }

         // Depth-first: each node is cloned before its children.
         cloneTree(ctx, sourceNode, dstNode, f);
         if (f.isDone()) {
            return;
         }
      }
   }

   /**
    * Clones all vService dependencies of the entities in the given
    * source OST to the entities in the destination OST.
    * See OvfConsumer.CloneEntities for documentation.
    */
   public void cloneEntities(final OvfConsumer.Context ctx, final OvfConsumer.OstNode sourceOst,
                             final OvfConsumer.OstNode cloneOst, final Future<Void> f)
                              throws NoVCenterConnection {
      cloneTree(ctx, sourceOst, cloneOst, f);
      // The future is completed normally only if no step already completed it with an exception.
      if (!f.isDone()) {
         f.set();
      }
   }
}
