/*
 * Applies vService dependency changes to a virtual machine or vApp: each apply overload is a
 * mutation handler selected by its spec type. Each one that talks to the server first checks the
 * moref with isVmOrVApp, opens a VsmConnection for the moref's server guid, and gets the
 * VServiceManager for that moref. It then makes one or two calls and closes the connection in
 * finally. Failures are logged and stored in OperationResult.error rather than thrown. The edit
 * overload makes no server call itself; it chains the update overload, then the unbind or bind
 * overload.
 */
package com.vmware.vsm.impl;

import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vise.core.model.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsm.AddDependencySpec;
import com.vmware.vsm.EditDependencySpec;
import com.vmware.vsm.RemoveDependencySpec;
import com.vmware.vsm.VsmBindSpec;
import com.vmware.vsm.VsmUnbindSpec;
import com.vmware.vsm.util.VServiceManagerUtil;
import com.vmware.vsm.util.VsmConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide implementation for vServiceManager dependency mutations
 */
public class VsmMutationProvider implements MutationProvider {
   private static final Log _logger = LogFactory.getLog(VsmMutationProvider.class);

   public VsmMutationProvider() {
      super();
   }

   /**
    * Creates a dependency and, when bindNow is set, binds it right away on the same connection.
    * The spec and its info are read without a null check.
    */
   public OperationResult apply(
         ManagedObjectReference vm,
         AddDependencySpec addDependencySpec) {
      OperationResult result = new OperationResult();
      result.entity = vm;

      if (!isVmOrVApp(vm)) {
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      // Starts as null so that finally passes null to tryClose if newInstance throws before a
      // connection exists.
      VsmConnection vsmConnection = null;
      try {
         vsmConnection = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager vsm = vsmConnection.getVServiceManager(vm);
         
         String newDepId = vsm.createDependency(addDependencySpec.info);

         // Set before binding, so if bind throws, the returned result carries both the new
         // dependency id and the error; the created dependency is not removed.
         result.result = newDepId;
         if(addDependencySpec.bindNow) {
            // The bound entity is taken from info.entityKey, whereas the bind overload derives it
            // from morefToString(vm).
            vsm.bind(addDependencySpec.info.entityKey, newDepId, addDependencySpec.providerEntityKey, addDependencySpec.providerId);
         }
      } catch (Exception ex) {
         // Returning the exception inside the result lets the caller report the failure without
         // the mutation throwing.
         _logger.error("Unable to create vService dependency", ex);
         result.error = ex;
         return result;
      } finally {
         VsmConnection.tryClose(vsmConnection);
      }
      
      return result;
   }

   /**
    * Sends the given DependencyInfo unchanged to updateDependency; on success result.result stays
    * unset and only entity is filled in.
    */
   public OperationResult apply(
         ManagedObjectReference vm,
         DependencyInfo updatedDependencyInfo) {

      OperationResult result = new OperationResult();
      result.entity = vm;
      
      if(!isVmOrVApp(vm)) {
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      VsmConnection vsmConnection = null;
      try {
         vsmConnection = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager vsm = vsmConnection.getVServiceManager(vm);
         vsm.updateDependency(updatedDependencyInfo);
      } catch (Exception ex) {
         _logger.error("Unable to update vService dependency", ex);
         result.error = ex;
         
         return result;
      } finally {
         VsmConnection.tryClose(vsmConnection);
      }
      
      return result;
   }
   
   /**
    * Order is update, then unbind, then bind. A failed update stops the chain and returns its
    * error. Unbind wins over bind when both are set, so a spec with updatedDependency, unbind and
    * bind runs the update and the unbind only. The update's own success result is discarded, and
    * the last call's result is returned. With nothing set, the result holds only the entity.
    */
   public OperationResult apply(
         ManagedObjectReference vm,
         EditDependencySpec editDependencySpec) {
      // Applies the update first, then at most one of unbind or bind.
      if(editDependencySpec.updatedDependency != null) {
         OperationResult result = apply(vm, editDependencySpec.updatedDependency);
         // Exit with the message if there was an error.
         if(result.error != null) {
            return result;
         }
         // Else continue - there was no error
      }

      if(editDependencySpec.unbind != null)
         return apply(vm, editDependencySpec.unbind);
      if(editDependencySpec.bind != null)
         return apply(vm, editDependencySpec.bind);

      // Return successful operation result
      OperationResult result = new OperationResult();
      result.entity = vm;
      return result;
   }

   /**
    * Binds an existing dependency of this VM or vApp to a provider entity; result.result receives
    * whatever bind returns.
    */
   public OperationResult apply(
         ManagedObjectReference vm,
         VsmBindSpec vsmBindSpec) {
      OperationResult result = new OperationResult();
      result.entity = vm;

      if(!isVmOrVApp(vm)) {
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }
   
      // Validation errors are returned in the result, are not logged, and open no connection.
      if(vsmBindSpec == null) {
         // Validation errors aren't exceptions
         result.error = new IllegalArgumentException("spec");
         return result;
      }

      VsmConnection vsmConnection = null;
      try {
         vsmConnection = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager service = vsmConnection.getVServiceManager(vm);

         // The bound entity key is the string form of the same moref used to obtain the
         // VServiceManager.
         String vsmBoundVm = VServiceManagerUtil.morefToString(vm);
         result.result =  service.bind( vsmBoundVm,
                                               vsmBindSpec.dependencyId,
                                               vsmBindSpec.providerEntityKey,
                                               vsmBindSpec.providerId);
      } catch(Exception ex) {
         _logger.error("Unable to bind vService dependency", ex);
         result.error = ex;
         return result;
      } finally {
         VsmConnection.tryClose(vsmConnection);
      }
      
      return result;
   }

   /**
    * Removes the provider binding of one dependency on this VM or vApp; on success only
    * result.entity is set.
    */
   public OperationResult apply(
         ManagedObjectReference vm,
         VsmUnbindSpec vsmUnbindSpec) {

      OperationResult result = new OperationResult();
      result.entity = vm;

      if(!isVmOrVApp(vm)) {
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      if(vsmUnbindSpec == null) {
         // Validation errors aren't exceptions
         result.error = new IllegalArgumentException("spec");
         return result;
      }

      VsmConnection vsmConnection = null;
      try {
         vsmConnection = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager service = vsmConnection.getVServiceManager(vm);

         String vsmBoundVm = VServiceManagerUtil.morefToString(vm);
         service.unbind( vsmBoundVm,
                               vsmUnbindSpec.dependencyId);
      } catch(Exception ex) {
         _logger.error("Unable to unbind vService dependency", ex);
         result.error = ex;
         return result;
      } finally {
         VsmConnection.tryClose(vsmConnection);
      }
      
      return result;
   }

   /**
    * Deletes a dependency using the identifiers in spec.info; the error message names the first
    * null it found.
    */
   public OperationResult apply(ManagedObjectReference vm, RemoveDependencySpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vm;

      if(!isVmOrVApp(vm)) {
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      if (spec == null || spec.info == null) {
         // For example, a null spec gives "spec", and a spec with a null info gives "spec.info".
         result.error = new IllegalArgumentException(spec == null ? "spec" : "spec.info");
         return result;
      }

      VsmConnection vsmConnection = null;

      try {
         vsmConnection = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager service = vsmConnection.getVServiceManager(vm);
         // Only entityKey and id are read from info; its other fields play no part in the
         // deletion.
         service.destroyDependency(spec.info.entityKey, spec.info.id);
      } catch (Exception e) {
         _logger.error("Unable to destroy vService dependency", e);
         result.error = e;
         return result;
      } finally {
         VsmConnection.tryClose(vsmConnection);
      }

      return result;

   }

   /**
    * A null moref yields false, so callers return the invalid-entity fault before vm.getServerGuid
    * would be dereferenced.
    */
   private static boolean isVmOrVApp(ManagedObjectReference moref) {
      if (moref == null) {
         return false;
      }
      return ManagedObjectUtil.isOfType(moref, VirtualMachine.class)
            || ManagedObjectUtil.isOfType(moref, VirtualApp.class);
   }
}
