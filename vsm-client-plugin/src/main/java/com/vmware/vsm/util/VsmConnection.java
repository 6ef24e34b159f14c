package com.vmware.vsm.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.version.version1;
import com.vmware.vise.data.uri.DefaultUriSchemeUtil;
import com.vmware.vise.util.StringUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.i18n.CatalogManager;
import com.vmware.vise.vim.commons.i18n.CatalogManagerFactory;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsm.VcServiceProviderDescriptor;
import com.vmware.vsphere.client.vcextension.common.ExtensionUriSpec;
import com.vmware.vsphere.client.vcextension.common.VcExtensionConnection;
import com.vmware.vsphere.client.vcextension.common.VmomiClientFactory;

import java.net.URI;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An extension client specification for connecting to vServiceManager
 * management extension.
 */
public class VsmConnection extends VcExtensionConnection {
   /**
    * Logs under the VServiceManagerUtil category, so messages from both classes share one logger
    * name.
    */
   private static final Log _logger = LogFactory
         .getLog(VServiceManagerUtil.class);

   private static final String VSM_VMODL_PACKAGE =
         "com.vmware.vim.binding.vsm";

   private static final String VSERVICE_MANAGER_EXTENSION_KEY = "com.vmware.vim.vsm";
   private static final String VSERVICE_MANAGER_MOREF_TYPE = "VServiceManager";
   /**
    * This is the fixed moref of the VSM management API. The server it is reached on comes from the
    * spec given to newInstance.
    */
   private static final String VSERVICE_MANAGER_MOREF_VALUE = "vsmMgmtApi";

   private static final String SERVER_INFO_TYPE = "management";

   /** Key attempt to load localized privilege labels for vSphere-exported data */
   private static final String PRIVILEGE_LABEL_KEY = "privilege.%s.label";

   private static final String VC_SERVICEPROVIDER_TYPENAME = "VServiceProvider";

   /**
    * Constructs an instance vService Manager connection based upon the
    * specified client spec
    *
    * @param spec
    *           Valid extension client specification
    * @throws Exception
    */
   private VsmConnection(VmomiClientFactory.ClientSpec spec)
         throws Exception {
      // The constructor is private, so instances are only created through newInstance.
      super(spec);
   }

   /**
    * Creates a single instance of the VsmConnection, with the
    * version, package and extension key set for VSM.
    *
    * @return the configured VSM connection.
    * @throws Exception
    *            if the client specification is invalid or no connection
    *            to VSM can be created.
    */
   public static VsmConnection newInstance(String vcServerGuid) throws Exception {
      // These fields bind the connection to the VSM extension key, the version1 bindings of the
      // vsm package, and the "management" server type of the given VC.
      VmomiClientFactory.ClientSpec spec = new VmomiClientFactory.ClientSpec();
      spec.serverGuid = vcServerGuid;
      spec.vmodlVersion = version1.class;
      spec.vmodlPackage = VSM_VMODL_PACKAGE;
      spec.extensionKey = VSERVICE_MANAGER_EXTENSION_KEY;
      spec.extensionServerType = SERVER_INFO_TYPE;
      return new VsmConnection(spec);

   }

   /**
    * Creates an instance of the vService Manager API based on the
    * server GUID contained in the supplied moref.
    * @param moRef Object reference for a VC server
    * 
    * @return A reference to the management API for the specified node.
    */
   public VServiceManager getVServiceManager(ManagedObjectReference moRef) throws Exception {
      return getVServiceManager(moRef.getServerGuid());
   }
   
   /**
    * 
    * @param vcServerGuid The VC server GUI for which to create the vSM API
    *           
    * @return An instance of the vService Manager API for the specified server
    * @throws Exception If the handle for the VSM API cannot be found.
    */
   public VServiceManager getVServiceManager(String vcServerGuid) throws Exception {

      VServiceManager vsMgr = null;

      try {
         ManagedObjectReference mobVServiceMgr = new ManagedObjectReference();
         mobVServiceMgr.setType(VSERVICE_MANAGER_MOREF_TYPE);
         mobVServiceMgr.setValue(VSERVICE_MANAGER_MOREF_VALUE);
   
         // Any failure while creating the stub is rethrown as a plain Exception. It carries the
         // localized "unable to contact VSM" text, with the original failure kept as the cause.
         vsMgr = getClient().createStub(
                  VServiceManager.class, mobVServiceMgr);
      } catch (Exception e) {
         _logger.error("Error getting vService Manager: ", e);
         String message = VServiceManagerUtil.getLocalizedString("error.unableToContactVsm");
         throw new Exception(message, e);
      }

      return vsMgr;
   }

   /**
    * Queries the vService Manager for the dependencies of the supplied moRef.
    *
    * @param moRef
    *           The vCenter MoRef for which to query dependencies
    * @return An array of <code>DependencyInfo</code> objects for which
    *         the supplied moRef is a dependency, as returned by the
    *         vService Manager.
    * @throws Exception
    */
   public DependencyInfo[] queryDependencies(ManagedObjectReference moRef)
         throws Exception {
      // This check must come before getVServiceManager(moRef), which dereferences moRef.
      if (moRef == null) {
         _logger.error("moRef cannot be null");
         throw new IllegalArgumentException("moRef");
      }

      // Get a handle to the VSM
      VServiceManager vServeMgr = getVServiceManager(moRef);
      // VSM expects "type:value" without the server GUID.
      String strMoRef = VServiceManagerUtil.morefToString(moRef);
      try {
         return vServeMgr.queryDependencies(strMoRef);
      } catch (Exception e) {
         // processVsmException returns the exception rather than throwing it. InvalidArgument
         // comes back as the invalid-entity fault; anything else comes back unchanged.
         throw VServiceManagerUtil.processVsmException(e, strMoRef, "queryDependencies");
      }
   }

   /**
    * Queries the vService manager server for a list of service providers
    * that are applicable to the supplied extension URI. If no providers
    * are returned, null is returned.
    *
    * @param uriSpec
    *           The URI spec for an exported solution extension.
    * @return An array of descriptors describing the available providers for
    *         the specified extension type.
    * @throws Exception
    */
   public VcServiceProviderDescriptor[] queryProviders(
         ExtensionUriSpec uriSpec) throws Exception {

      // Get a handle to the VSM
      VServiceManager vServeMgr = getVServiceManager(uriSpec.getServerGuid());
      VcServiceProviderDescriptor[] result = null;
      String strMoRef = uriSpec.getKey();

      try {
         ProviderInfo[] providers = vServeMgr.queryProviders(strMoRef);

         // A null provider array yields a null result, and an empty array yields an empty result.
         if (null != providers) {
            result = new VcServiceProviderDescriptor[providers.length];
         }

         if (null != providers) {

            for (int i = 0; i < providers.length; i++) {
               // Any exception in this loop goes through processVsmException. One provider that
               // cannot be converted therefore fails the whole query, and no partial result is
               // returned.
               URI providerUri = createProviderUri(providers[i],
                                                   uriSpec.getServerGuid());

               result[i] = new VcServiceProviderDescriptor(providers[i],
                                                           providerUri);
               // Get the privilege text
               VcService vcService = VimSessionUtil.getService(uriSpec
                     .getServerGuid());
               result[i].privilegeText = describePrivilegeId(
                     providers[i].privilegeId,
                     vcService);
            }

         }

      } catch (Exception e) {
         throw VServiceManagerUtil.processVsmException(e, strMoRef, "queryProviders");
      }

      return result;
   }

   /**
    * Tries to load 'pretty text' for the specified vCenter-specific
    * privilege identifier. If no catalog manager or service is available,
    * the actual ID is returned.
    *
    * @param privId  The identifier to describe
    * @param vcService The vService thru which to get
    * @return The localized labels of each level of privId joined with ' > '
    */
   private String describePrivilegeId(String privId, VcService vcService) {
      // Try to get the privilege text - will look like a hierarchical path
      CatalogManager catalogMgr = CatalogManagerFactory.getCatalogManager();
      // The raw id is returned when there is no catalog manager or no service.
      String ret = privId;

      // If the catalog manager can't be found, just leave as is.
      if ((catalogMgr != null) && (vcService != null))
         {
         // For example, "VirtualMachine.Config.Rename" yields the keys
         // privilege.VirtualMachine.label, privilege.VirtualMachine.Config.label and
         // privilege.VirtualMachine.Config.Rename.label. A null privId throws NullPointerException
         // here.
         String parts[] = privId.split("\\.");
         StringBuffer sb = new StringBuffer();
         ArrayList<String> keys = new ArrayList<String>();

         for (String part : parts) {
            sb.append(part);
            keys.add(String.format(PRIVILEGE_LABEL_KEY, sb.toString()));
            sb.append(".");
         }

         int loop = 0;
         StringBuffer bundleText = new StringBuffer();

         for (String privLabelKey : keys) {
            bundleText.append(catalogMgr.getLocalizedMessage(vcService,
                  privLabelKey));

            // The separator is added only between labels, giving "A > B > C". The loop variable
            // counts separators, not keys.
            if (loop < (keys.size() - 1)) {
               bundleText.append(" > ");
               loop++;
            }
         }

         ret = bundleText.toString();
         }
      // else leave as the literal ID
      return ret;
   }

   /**
    * Queries the vService manager server for a list of dependencies that are
    * bound to the supplied provider.
    *
    * @param providerContext
    *           The context of the provider URI for a service provider.
    * @return An array of descriptors describing the available dependencies for
    *         the specified provider.
    * @throws Exception
    */
   public DependencyInfo[] queryBoundDependencies(
         ServiceProviderUriContext providerContext) throws Exception {

      // Get a handle to the VSM
      VServiceManager vServeMgr = getVServiceManager(providerContext.guid);

      try {
         // The GUID only chooses the connection. VSM receives just the entity key and the id.
         return vServeMgr.queryBoundDependencies(
               providerContext.providerEntityKey,
               providerContext.providerId);
      } catch (Exception e) {
         // The context's toString is used as the identifier in the logged error.
         throw VServiceManagerUtil.processVsmException(e,
                                                 providerContext.toString(),
                                                 "queryBoundDependencies");
      }
   }

   /**
    * Create a URI, ie. <code>URN:VC:vService Provider:server GUID:entityKey:id</code>.
    * The entityKey and id are from VSM.
    *
    * @param provider Provider received from VSM.
    * @param serverGuid VC server GUID, not the VSM server GUID
    * @return URN URI containing VC server GUID + VSM provider info.
    * @throws MethodFault
    *
    */
   private URI createProviderUri(ProviderInfo provider, String serverGuid)
         throws MethodFault {
      // Only the provider and the GUID are checked here. An empty entityKey or id still yields a
      // URI, which parseProviderKey will later reject.
      if ((provider == null) || StringUtil.isNullOrEmpty(serverGuid)) {
         _logger.error("Cannot create provider URI from provider '" + provider +
                       "' and server GUID '" + serverGuid + "'");
         throw MixedUtil.getInvalidEntityFault();
      }

      // The segment order must match parseProviderKey, which reads guid, providerEntityKey and
      // providerId from indexes 0, 1 and 2.
      return DefaultUriSchemeUtil.createUri(VC_SERVICEPROVIDER_TYPENAME,
                                            new String[] {serverGuid,
                                            provider.entityKey,
                                            provider.id});
   }

}
