package com.vmware.vsm.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vise.data.uri.DefaultUriSchemeUtil;
import com.vmware.vise.util.StringUtil;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.vcextension.common.ExtensionUriSpec;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A collection of useful static methods for working with the vServiceManager
 * db.
 */
public final class VServiceManagerUtil {

   private static final Log _logger = LogFactory
            .getLog(VServiceManagerUtil.class);

   private static final String VSMSERVICE_BUNDLE = "vsmservice";

   private static final String VC_SERVICEPROVIDER_TYPENAME = "VServiceProvider";
   /**
    * Query the vSphere service manager for all of the dependencies specifed
    * by this moRef.
    *
    * @param mor   The moRef for which to query dependencies
    * @return An array of DependencyInfo objects defining the dependencies for
    *         this object
    *
    * @throws Exception
    */
   public static DependencyInfo[] queryDependencies(
            ManagedObjectReference mor) throws Exception {
      DependencyInfo[] result = null;
      VsmConnection conn = null;
      try {
         // A null mor throws NullPointerException here, before VsmConnection.queryDependencies can
         // run its own null check.
         conn = VsmConnection.newInstance(mor.getServerGuid());
         result = conn.queryDependencies(mor);
      }
      finally {
         // Runs even when newInstance threw, in which case conn is still null.
         VsmConnection.tryClose(conn);
      }
      return result;
   }

   /**
    * Queries the dependencies bound to the provider identified by the
    * supplied provider URI.
    *
    * @param providerKey
    *           The provider URI
    * @return The bound dependencies of the provider
    * @throws Exception
    */
   public static DependencyInfo[] queryBoundDependencies(URI providerKey) throws Exception {
      // The key is parsed before any connection is opened, so a malformed key fails with the
      // invalid-entity fault without contacting the server.
      ServiceProviderUriContext providerDetails = parseProviderKey(providerKey);
      VsmConnection conn = null;

      try {
         conn = VsmConnection.newInstance(providerDetails.guid);
         // The connection is closed in the finally block after this call returns or throws.
         return conn.queryBoundDependencies(providerDetails);
      } finally {
         VsmConnection.tryClose(conn);
      }

   }

   /**
    * Parse an extension data service URI into the appropriate plugin URI
    * spec.
    *
    * @param serviceUri
    *           The data service URI to parse
    * @return The full extension URI specification
    * @throws MethodFault
    *            If the supplied URI cannot be parsed into an extension URI
    *            spec.
    */
   public static ExtensionUriSpec parseExtensionUri(URI serviceUri)
         throws MethodFault {

      ExtensionUriSpec extensionUriSpec = ExtensionUriSpec
            .fromDataServiceUri(serviceUri);
      // A null spec means the URI is not an extension URI. It is reported with the same
      // invalid-entity fault used for bad provider keys.
      if (null == extensionUriSpec) {
         throw MixedUtil.getInvalidEntityFault();
      }

      return extensionUriSpec;
   }

   /**
    * Parse the service provider saved in the VSM db with its URI scheme.
    *
    * @param providerKey
    *           The provider key to parse
    * @return The full provider URI context
    * @throws MethodFault
    *            If the provider key is not a valid VServiceProvider URI with
    *            three non-empty id segments.
    */
   public static ServiceProviderUriContext parseProviderKey(URI providerKey)
         throws MethodFault {

      String typename = DefaultUriSchemeUtil.getType(providerKey);
      String[] providerParams = DefaultUriSchemeUtil.getIdSegments(providerKey);
      // The type must equal "VServiceProvider" exactly, and there must be exactly three non-empty
      // segments, e.g. {g1, k1, p1}. Calling equals on the constant lets a null type fail the
      // check instead of throwing. The null check on providerParams must stay ahead of the length
      // and index checks.
      if (!VC_SERVICEPROVIDER_TYPENAME.equals(typename) || providerParams == null
            || (providerParams.length != 3)
            || StringUtil.isNullOrEmpty(providerParams[0])
            || StringUtil.isNullOrEmpty(providerParams[1])
            || StringUtil.isNullOrEmpty(providerParams[2])) {
         _logger.error("The specified VC provider URI is invalid: " +
                providerKey);
         throw MixedUtil.getInvalidEntityFault();
      }

      ServiceProviderUriContext details = new ServiceProviderUriContext();
      // This segment order (server GUID, entity key, id) must match the array built in
      // VsmConnection.createProviderUri.
      details.guid = providerParams[0];
      details.providerEntityKey = providerParams[1];
      details.providerId = providerParams[2];
      return details;
   }

   /**
    * Returns a loclized string from the resource bundle define in the
    * property <code>VSMSERVICE_BUNDLE</code>.
    *
    * @param resourceKey
    *           The key in the resource bundle describing the string
    * @return The uilized string from the proper bundle.
    */
   public static String getLocalizedString(final String resourceKey) {
      // Passing this class's loader means the vsmservice bundle is looked up through the loader
      // that loaded this class.
      return ResourceUtil.getString(VSMSERVICE_BUNDLE, resourceKey,
            VServiceManagerUtil.class.getClassLoader());
   }

   /**
    * Convert a moref in the form serverGuid:mobMoref to the type:value form
    * expected by the vService manager.
    *
    * @param mobMoref
    *           the MobMoref in sever:type:value form
    *
    * @return A string in the format type:value
    */
   public static String morefToString(ManagedObjectReference mobMoref) {
      // The server GUID is dropped. For example, type VirtualMachine with value vm-42 gives
      // "VirtualMachine:vm-42".
      return mobMoref.getType() + ":" + mobMoref.getValue();
   }

   /**
    * Convert a moref value and type into a ManagedObjectReference. The
    * intermediate format is "urn:vmomi:{type}:{value}"
    *
    * @param value
    *           the value of the moref
    * @param type
    *           the type of the moref
    *
    * @return The resulting ManagedObjectReference
    */
   public static ManagedObjectReference stringsToMoref(final String value,
         final String type) {
      // The arguments are value then type, but the string puts type first. For example, value
      // "vm-42" with type "VirtualMachine" gives "urn:vmomi:VirtualMachine:vm-42".
      String formatedMoref = String.format("%s:%s:%s", "urn:vmomi", type,
            value);
      return ManagedObjectUtil.stringToMoref(formatedMoref);
   }

   /**
    * Process an exception from the vSphere Service Manager and return the
    * appropriate exception to throw to the client. An
    * <code>InvalidArgument</code> is turned into an invalid entity fault;
    * any other exception is returned as is.
    *
    * @param rootCause
    *           The exception returned by the vService Manager
    * @param moRefAsString
    *           That String representation of the MoRef being queried
    * @param queryType
    *           The type of query that is being run (i.e. queryDependencies,
    *           queryProviders, etc..).
    * @return The exception to throw to vSPhere
    */
   public static Exception processVsmException(final Exception rootCause,
         final String moRefAsString, final String queryType) {

      // Both branches log the same message with the full cause. Only InvalidArgument is replaced,
      // and the caller is expected to throw whatever is returned.
      if (rootCause instanceof InvalidArgument) {
         _logger.error("vServiceManager." + queryType
               + " threw exception in query for " + moRefAsString, rootCause);
         return MixedUtil.getInvalidEntityFault();
      }

      _logger.error("vServiceManager." + queryType
            + " threw exception in query for " + moRefAsString, rootCause);
      return rootCause;
   }
}
