/*
 * Supplies read-only vService properties to the data service; each @type annotation names the
 * object types a getter serves: VM and vApp morefs, VcExtension URIs, or VServiceProvider URIs.
 * Getters that call the VServiceManager open a VsmConnection for the server guid and close it in
 * finally; the others delegate to VServiceManagerUtil. getBoundDependencies wraps each bound
 * DependencyInfo, resolving its entity moref from guid and entity key, and looks up entity names
 * in one batched DataService query (morefFromEntityKey, then retrieveNames, then
 * wrapDependencies). Unlike the mutation provider, failures here are thrown to the caller.
 */
package com.vmware.vsm.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.fault.VServiceManagerFault;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyProviderBean;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QueryUtil;
import com.vmware.vise.data.query.type;
import com.vmware.vise.util.ArrayUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsm.ValidateBindingSpec;
import com.vmware.vsm.VcServiceProviderDependency;
import com.vmware.vsm.VcServiceProviderDescriptor;
import com.vmware.vsm.util.ServiceProviderUriContext;
import com.vmware.vsm.util.VServiceManagerUtil;
import com.vmware.vsm.util.VsmConnection;
import com.vmware.vsphere.client.vcextension.common.ExtensionUriSpec;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * VsmPropertyProvider provides vServiceManager property values for virtual
 * machines, vApps, extensions and service providers.
 */
public class VsmPropertyProvider implements PropertyProviderBean {
   private static final Log _logger = LogFactory.getLog(VsmPropertyProvider.class);

   /**
    * Used only by retrieveNames to fetch the "name" property of dependency entities.
    */
   private DataService _dataService;

   public VsmPropertyProvider(DataService dataService) {
      super();
      _dataService = dataService;
   }

   /**
    * Lists every provider known to the VM's VServiceManager by passing a null filter to
    * queryProviders.
    */
   @type("VirtualMachine,VirtualApp")
   public ProviderInfo[] getAllVsmProviders(ManagedObjectReference vm) throws Exception {
      ProviderInfo[] providers = null;
      if(vm == null)
         throw MixedUtil.getInvalidEntityFault();
      VsmConnection con = null ;
      try {
         con = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager vsm = con.getVServiceManager(vm);
         providers = vsm.queryProviders(null);
      } catch (InvalidArgument ia) {
         _logger.error("VServiceManager.queryProviders(null) threw InvalidArgument", ia);
         throw MixedUtil.getInvalidEntityFault();
      } catch (VServiceManagerFault sf) {
         _logger.error("VServiceManager.queryProviders(null) threw VServiceManagerFault", sf);
         throw sf;
      } finally {
        VsmConnection.tryClose(con);
      }

      return providers;
   }

   /**
    * Parses the extension URI into a spec that supplies the server guid, then lets the connection
    * run the provider query. Parse errors are thrown before any connection opens, and query errors
    * propagate with no mapping.
    */
   @type("VcExtension")
   public VcServiceProviderDescriptor[] getExtensionVsmProviders(URI serviceKey) throws Exception {
      ExtensionUriSpec spec = VServiceManagerUtil.parseExtensionUri(serviceKey);
      VsmConnection con = null ;
      VcServiceProviderDescriptor[] results = null;
      try {
         con = VsmConnection.newInstance(spec.getServerGuid());
         results = con.queryProviders(spec);
      } finally {
         VsmConnection.tryClose(con);
      }

      return results;
   }

   /**
    * Returns null, not an empty array, when the util query returns null. The provider URI is
    * parsed only for its guid, which anchors the entity morefs.
    */
   @type("VServiceProvider")
   public VcServiceProviderDependency[] getBoundDependencies(URI providerUri) throws Exception {
      ServiceProviderUriContext providerUriInfo = VServiceManagerUtil.parseProviderKey(providerUri);
      DependencyInfo[] infos = VServiceManagerUtil.queryBoundDependencies(providerUri);
      if(infos != null) {
         return (VcServiceProviderDependency[]) ArrayUtil.toArray(wrapDependencies(infos, providerUriInfo.guid), VcServiceProviderDependency.class);
      } else {
         return null;
      }
   }

   /**
    * The value is returned from inside try, and finally still closes the connection.
    */
   @type("VirtualMachine,VirtualApp")
   public VServiceManager.BindResult getValidateBindingResult(
         ManagedObjectReference vm,
         ValidateBindingSpec validateBindingSpec) 
               throws Exception {

      if(vm == null)
         throw MixedUtil.getInvalidEntityFault();

      // Thrown before the try, so this error bypasses processVsmException.
      if(validateBindingSpec == null)
      {
         throw new IllegalArgumentException("spec");
      }
      VsmConnection con = null;

      try {
         con = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager vsm = con.getVServiceManager(vm);

         return vsm.validateBinding( VServiceManagerUtil.morefToString(vm),
                                              validateBindingSpec.configuration,
                                              validateBindingSpec.providerEntityKey,
                                              validateBindingSpec.providerId);
      } catch (Exception ex) {
         // Any failure is rethrown in the form returned by processVsmException, which receives the
         // VM string and the operation name as context.
         throw VServiceManagerUtil.processVsmException(ex, vm.toString(), "validateBinding");
      } finally {
         VsmConnection.tryClose(con);
      }
   }

   @type("VirtualMachine,VirtualApp")
   public DependencyInfo[] getVsmDependencies(ManagedObjectReference vm) throws Exception {
      // Null and type handling of vm is left entirely to VServiceManagerUtil.
      return VServiceManagerUtil.queryDependencies(vm);
   }

   @type("VirtualMachine,VirtualApp")
   public VServiceManager.QueryProvidersResult[] getVsmCompatibleProviders(
         ManagedObjectReference vm,
         DependencyInfo dependency) throws Exception {

      // Both argument checks run before a connection is opened, so a bad argument never reaches
      // the server.
      if(vm == null)
         throw MixedUtil.getInvalidEntityFault();

      if(dependency == null)
      {
         String message = VServiceManagerUtil.getLocalizedString("error.dependencyIsNull");
         throw new IllegalArgumentException(message);
      }
      VsmConnection con = null;
      // Computed before the try so that the catch can build its context string, for example "<vm
      // string>, <dependency id>".
      String vsmBoundVm = VServiceManagerUtil.morefToString(vm);
      String dependencyId = dependency.id;

      try {
         con = VsmConnection.newInstance(vm.getServerGuid());
         VServiceManager vsm = con.getVServiceManager(vm);
         return vsm.queryCompatibleProviders( vsmBoundVm, dependencyId);
      } catch (Exception ex) {
         throw VServiceManagerUtil.processVsmException(ex, vsmBoundVm + ", " + dependencyId, "queryCompatibleProviders");
      } finally {
         VsmConnection.tryClose(con);
      }
   }

   /**
    * Returns the names of required and unbound dependencies.
    */
   @type("VirtualMachine,VirtualApp")
   public String[] getVsmRequiredUnboundDependencyNames(ManagedObjectReference vm) throws Exception {
      // Get the dependencies.
      DependencyInfo[] deps = VServiceManagerUtil.queryDependencies(vm);

      // Filter for ones we need to bind.
      ArrayList<String> nameList = new ArrayList<String>();
      // A null query result gives an empty array here, unlike getBoundDependencies, which returns
      // null.
      if (deps != null) {
         for (DependencyInfo dep : deps) {
            // For example, [required unbound "a", required bound "b", optional unbound "c"] gives
            // ["a"].
            if (dep.required && dep.boundProvider == null) {
               nameList.add(dep.name);
            }
         }
      }
      return (String[]) ArrayUtil.toArray(nameList, String.class);
   }

    /**
     * Returns one wrapper per input, in input order, even when no moref or name can be found;
     * those fields then stay null. Names are fetched once for all morefs, not once per dependency.
     */
    private ArrayList<VcServiceProviderDependency> wrapDependencies(
          DependencyInfo[] infos,
          String guid) throws Exception {
      // Entity morefs are built relative to the given guid
      ArrayList<ManagedObjectReference> morefs = morefFromEntityKey(infos, guid);
      Map<ManagedObjectReference, String> morefToNames = retrieveNames(morefs);

      ArrayList<VcServiceProviderDependency> result = new ArrayList<VcServiceProviderDependency>();
      
      for (DependencyInfo info : infos) {
         VcServiceProviderDependency spDep = new VcServiceProviderDependency(info, null);
         // Added before the moref lookup so every dependency is returned,
         // in the order of the input.
         result.add(spDep);

         String entityKey = info.entityKey;
         // Rebuilt with the same guid and key used in morefFromEntityKey, so that it serves as the
         // lookup key into the name map.
         ManagedObjectReference moref = VServiceManagerUtil.stringsToMoref(guid, entityKey);
         if (moref != null) {
            if (morefToNames.containsKey(moref)) {
               spDep.entityName = morefToNames.get(moref);
            } else {
               _logger.warn("VServiceManagerUtil.retrieveNames did not retrieve name for "
                     + moref);
            }
               
            spDep.entity = moref;
         } else {
            _logger.warn("VServiceManagerUtil.stringsToMoref didn't create moref for " + guid + " " + entityKey);
         }
      }
      
      return result;
   }

   /**
    * Skips entity keys that stringsToMoref cannot convert, so the list may be shorter than infos;
    * duplicate keys are kept.
    */
   private ArrayList<ManagedObjectReference> morefFromEntityKey(
         DependencyInfo[] infos,
         String guid) {
      // Entity morefs are built relative to the given guid
      ArrayList<ManagedObjectReference> morefList = new ArrayList<ManagedObjectReference>();
      for (DependencyInfo info : infos) {
         String entityKey = info.entityKey;
         
         ManagedObjectReference moref = VServiceManagerUtil.stringsToMoref(guid, entityKey);
         if (moref != null) {
            morefList.add(moref);
         } else {
            _logger.warn("VServiceManagerUtil.stringsToMoref didn't create moref for " + guid + entityKey);
         }
      }
      return morefList;
   }

   /** 
    * Retrieves and returns Names for each entity in morefs.
    * @param morefs - the morefs to retrieve name for
    */
   private Map<ManagedObjectReference, String> retrieveNames(ArrayList<ManagedObjectReference> morefs)
   		throws Exception{
      
      // Converted to an array because QueryUtil takes one; all names come from a single query.
      ManagedObjectReference[] morefArray = (ManagedObjectReference[]) ArrayUtil.toArray(morefs, ManagedObjectReference.class);
       
      final String[] properties = { "name" };
      PropertyValue[] values = QueryUtil.getProperties(_dataService, morefArray, properties);
    
      Map<ManagedObjectReference, String> result = new HashMap<ManagedObjectReference, String>();
      for( PropertyValue pv : values) {
         // Only entries keyed by a moref go into the map, and each value is cast to String. A
         // repeated moref overwrites its earlier entry.
         if(pv.resourceObject instanceof ManagedObjectReference) {
            result.put((ManagedObjectReference)pv.resourceObject, (String)pv.value);
         } else {
            _logger.warn("VsmProvider.retrieveNames  Return type of object is unexpected: " + pv.resourceObject);
         }
      }
      
      return result;
   }
}
