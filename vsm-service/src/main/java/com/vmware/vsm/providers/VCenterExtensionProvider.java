/*
 * Handles dependencies that bind a virtual machine to a vService. The bound environment gives a
 * guest API URL, a random access token, the local reverse proxy's certificate thumbprint, and the
 * vCenter address and ports. bindDependency checks the configuration through doValidateBinding,
 * then builds a private environment with the real token and a public one where the token is
 * masked. updateBindings rebuilds both environments for each existing binding and keeps the token
 * stored in its private environment. isValidAuthToken looks up tokens under the repository lock,
 * and registerExtension registers an extension with vCenter. afterPropertiesSet must run before
 * any token is generated.
 */
package com.vmware.vsm.providers;

import com.vmware.vim.binding.impl.vim.DescriptionImpl;
import com.vmware.vim.binding.impl.vim.ExtensionImpl;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.identity.KeyStoreFactory;
import com.vmware.vsm.model.Binding;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.InternalProvider;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.CryptoUtils;
import com.vmware.vsm.utils.HexUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.NetUtils;
import com.vmware.vsm.utils.StringUtils;
import com.vmware.vsm.utils.XmlUtils;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VCenterFunctionInvoker;
import com.vmware.vsm.vc.VcConnection;
import com.vmware.vsm.vc.VcVimServiceVersions;
import com.vmware.vsm.xml.evs.ApiRequirement;
import com.vmware.vsm.xml.evs.GuestApi;
import com.vmware.vsm.xml.evs.VCenterApi;
import com.vmware.vsm.xml.vsm.BindDependencyResultEnum;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.VServiceEnvironmentSectionType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;
import com.vmware.vsm.xml.vsm.ValidationResultEnum;
import com.vmware.vsm.xml.vsm.VirtualMachineType;

import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Element;

public class VCenterExtensionProvider extends InternalProvider implements InitializingBean {
   private static Log _logger = LogFactory.getLog(VCenterExtensionProvider.class);

   /**
    * ID, TYPE and PRIVILEGE_ID feed the default constructor's call to the superclass.
    */
   private static final String ID = "extension_vservice";
   private static final String TYPE = "com.vmware.vservice.extension";
   private static final String PRIVILEGE_ID = "Extension.Register";
   /**
    * Written into the public environment in place of the token, so only the private environment
    * holds the real value.
    */
   private static final String CENSORED_STRING = "*** HIDDEN ***";
   public static final String NAMESPACE= "http://www.vmware.com/schema/vservice/ExtensionVService";

   private VcConnection _vcConnection;
   private ObjectRepository _repo;
   /**
    * Created in afterPropertiesSet rather than by a setter; generateAuthToken asserts it is
    * non-null.
    */
   private SecureRandom _secureRandom;
   private KeyStoreFactory _keyStoreManager;
   private L10n _l10n;
   private VcVimServiceVersions _serviceVersions;

   /**
    * Holds the API version and exact-match flag taken from an ApiRequirement at the head of a
    * configuration, for doValidateBinding to check against _serviceVersions.supportsVersion.
    */
   private class VimApiRequirement {
      private String _version;
      private boolean _exactMatch;

      public VimApiRequirement(final String version, final boolean exactMatch) {
         _version = version;
         _exactMatch = exactMatch;
      }

      public String getVersion() {
         return _version;
      }

      public boolean requireExactMatch() {
         return _exactMatch;
      }
   }

   public void setL10n(final L10n l10n) {
      _l10n = l10n;
   }

   public void setKeyStoreManager(final KeyStoreFactory keyStoreManager) {
      _keyStoreManager = keyStoreManager;
   }

   public void setVcConnection(final VcConnection vcConnection) {
      _vcConnection = vcConnection;
   }

   /**
    * Spring calls this after the setters; until then no auth token can be generated.
    */
   public void afterPropertiesSet() throws Exception {
      _secureRandom = new SecureRandom();
   }

   public void setServiceVersions(VcVimServiceVersions value) {
      _serviceVersions = value;
   }

   public void setObjectRepository(final ObjectRepository repo) {
      _repo = repo;
   }

   /**
    * The name and description are read from localization keys on each call, not from stored
    * fields.
    */
   @Override
   public String getName() {
      return _l10n.localize("l10n.evs.name");
   }

   /**
    * Fails only when assertions are enabled; otherwise the call does nothing and the localized
    * name stays in force.
    */
   @Override
   public void setName(final String name) {
      assert false : "This is a built in provider, name is static and cannot be set";
   }

   @Override
   public String getDescription() {
      return _l10n.localize("l10n.evs.description");
   }

   @Override
   public void setDescription(final String description) {
      assert false : "This is a built in provider, description is static and cannot be set";
   }

   /**
    * Passes a null repository, an empty name and description (both overridden by the getters),
    * singleton true and autoBind false.
    */
   VCenterExtensionProvider() {
      super(null, "com.vmware.vim.vsm", ID, TYPE, "", "", true, false, PRIVILEGE_ID);
   }

   VCenterExtensionProvider(final ObjectRepository repo, final String entityKey, final String id, final String type,
         final String name, final String description, final boolean singleton, final boolean autoBind,
         final String privilegeId) {
      super(repo, entityKey, id, type, name, description, singleton, autoBind, privilegeId);
   }

   /**
    * Produces a token from 20 bytes of SecureRandom output in hex form, so tokens cannot be
    * guessed from earlier ones.
    */
   String generateAuthToken() {
      assert (_secureRandom != null) : "random generator not initialized";

      final byte[] randomBytes = new byte[20];
      _secureRandom.nextBytes(randomBytes);
      return HexUtils.toHex(randomBytes);
   }

   /**
    * Looks up the vCenter data once for all bindings, and substitutes empty strings on failure so
    * that every binding is still rebuilt rather than skipped.
    */
   @Override
   public void updateBindings() {
      String vCenterIp = getVCenterIp();
      if (vCenterIp == null) {
         _logger.warn("Updating binding with empty vCenter Managed IP");
         vCenterIp = "";
      }
      String vCenterFqdn = getVCenterFqdn();
      if (vCenterFqdn == null) {
         _logger.warn("Updating binding with empty vCenter FQDN");
         vCenterFqdn = "";
      }
      String guestApiUrl = getGuestApiUrl(vCenterFqdn);
      if (guestApiUrl == null) {
         _logger.warn("Updating binding with empty guest API URL");
         guestApiUrl = "";
      }
      String rhttpproxyThumbprint = getReverseProxyThumbprint();
      if (rhttpproxyThumbprint == null) {
         _logger.warn("Updating binding with empty rhttpproxy thumbprint");
         rhttpproxyThumbprint = "";
      }
      for (Binding binding : getBindings()) {
         updateBinding(vCenterIp, vCenterFqdn, guestApiUrl, rhttpproxyThumbprint, binding);
      }
   }

   /**
    * The existing token is kept, so a guest holding it can still authenticate after an update. A
    * new token is generated only when the stored private environment cannot be parsed.
    */
   private void updateBinding(String vcIp, String vcFqdn, String guestApiUrl, String rhttpproxyThumbprint, Binding binding) {
      final Dependency dependency = binding.getDependency();
      final String dependencyId = dependency.getId();
      final String selfMoRef = dependency.getConsumer().getEntityKey();
      String token = getAuthToken(binding.getPrivateEnvironment());
      if (token == null) {
         token = generateAuthToken();
      }

      final VServiceEnvironmentSectionType privateEnv = createVServiceEnvironment(true, selfMoRef, dependencyId,
            guestApiUrl, token, rhttpproxyThumbprint, vcIp, vcFqdn);
      final VServiceEnvironmentSectionType publicEnv = createVServiceEnvironment(false, selfMoRef, dependencyId,
            guestApiUrl, token, rhttpproxyThumbprint, vcIp, vcFqdn);

      String privateEnvString;
      String publicEnvString;
      // If marshalling fails, only this binding is left unchanged; the caller's loop goes on to
      // the next one.
      try {
         privateEnvString = XmlBindings
               .marshalToFragment(XmlBindings.VSM_FACTORY.createVServiceEnvironmentSection(privateEnv));
         publicEnvString = XmlBindings.marshalToFragment(XmlBindings.VSM_FACTORY
               .createVServiceEnvironmentSection(publicEnv));
      } catch (final JAXBException e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception while updating bindings", e);
         }
         return;
      }
      // Each environment is replaced only when the new marshalled text differs, so unchanged
      // bindings are neither rewritten nor logged.
      if (!binding.getPrivateEnvironment().equals(privateEnvString)) {
         binding.setPrivateEnvironment(privateEnvString);
         if (_logger.isInfoEnabled()) {
            _logger.info("Updating private vService environment for dependency '" + dependencyId + "' on entity '"
                  + selfMoRef + "'");
         }
      }
      if (!binding.getPublicEnvironment().equals(publicEnvString)) {
         if (_logger.isInfoEnabled()) {
            _logger.info("Updating public vService environment for dependency '" + dependencyId + "' on entity '"
                  + selfMoRef + "'");
         }
         binding.setPublicEnvironment(publicEnvString);
      }
   }

   /**
    * Checks run in a fixed order and the first failure returns RED: an unparseable configuration,
    * then an unsupported API version, then an unreachable vCenter, then a consumer that is not a
    * VM. Only a configuration that passes all of them gets GREEN with the guest API URL in the
    * message.
    */
   private ValidateBindingResultType doValidateBinding(final VServiceConfigurationType configuration,
         final boolean isVm, final String guestApiUrl) {
      final ValidateBindingResultType result = XmlBindings.VSM_FACTORY.createValidateBindingResultType();

      VimApiRequirement apiRequirement;
      try {
         apiRequirement = parseConfiguration(configuration);
      } catch (Exception e) {
         result.setResult(ValidationResultEnum.RED);
         result.setMessage(_l10n.localize("l10n.evs.unsupportedConfiguration"));
         return result;
      }
      try {
         // The version check runs only when the configuration opens with an ApiRequirement; a null
         // requirement skips it.
         if (apiRequirement != null
               && !_serviceVersions.supportsVersion(apiRequirement.getVersion(), apiRequirement.requireExactMatch()))
         {
            result.setResult(ValidationResultEnum.RED);
            // The supported versions are listed in the message joined by ", ", for example "a, b".
            final String versions = StringUtils.join(_serviceVersions.getSupportedVersions(), ", ");
            result.setMessage(_l10n.localize("l10n.evs.apiRequirementNotMet", new Object[] {
                  getVersionPart(apiRequirement.getVersion()), versions }));
            return result;
         }
      } catch (NoVCenterConnection e) {
         result.setResult(ValidationResultEnum.RED);
         result.setMessage(_l10n.localize("l10n.evs.vimVersionsUnavailable", new Object[] {
               getVersionPart(apiRequirement.getVersion()) }));
         return result;
      }
      if (!isVm) {
         result.setResult(ValidationResultEnum.RED);
         result.setMessage(_l10n.localize("l10n.evs.entityIsNotVm"));
         return result;
      } 

      result.setResult(ValidationResultEnum.GREEN);
      result.setMessage(_l10n.localize("l10n.evs.bindingOk", new Object[] { guestApiUrl }));
      return result;
   }

   /**
    * Returns null when there is no configuration or it is empty. Throwing marks the configuration
    * as unsupported, and doValidateBinding turns that into RED.
    */
   private VimApiRequirement parseConfiguration(final VServiceConfigurationType configuration) throws Exception {
      if (configuration == null || configuration.getAny().size() < 1) {
         return null;
      }

      VimApiRequirement apiRequirement = null;
      // Copied so that remove(0) below does not alter the configuration's own list.
      final List<Object> config = new LinkedList<Object>(configuration.getAny());

      final Object first = config.get(0);
      // Only the first entry may be an ApiRequirement, and it must carry a version. For example,
      // [ApiRequirement(version "v", exact false), optional Element] yields a requirement for "v".
      if (first instanceof ApiRequirement) {
         if (((ApiRequirement) first).getVersion() == null) {
            throw new IllegalArgumentException();
         }
         apiRequirement = new VimApiRequirement(((ApiRequirement) first).getVersion(), ((ApiRequirement) first)
               .isExactMatch());
         config.remove(0);
      }

      // Every remaining entry must be a DOM Element not marked as required. An ApiRequirement in
      // second place, or a required Element anywhere, throws.
      for (final Object o : config) {
         if (!(o instanceof Element)) {
            throw new IllegalArgumentException();
         }
         if (XmlUtils.isRequiredElement((Element) o)) {
            throw new IllegalArgumentException();
         }
      }
      return apiRequirement;
   }

   /**
    * Maps the validation result onto the bind result and returns early on RED with no
    * environments. Otherwise it issues a fresh token for the new binding; updateBinding keeps that
    * token later.
    */
   @Override
   public BindDependencyResultType bindDependency(final Dependency d, final Locale locale) {
      String vCenterIp = getVCenterIp();
      if (vCenterIp == null) {
         _logger.warn("Binding dependency with empty vCenter Managed IP");
         vCenterIp = "";
      }
      String vCenterFqdn = getVCenterFqdn();
      if (vCenterFqdn == null) {
         _logger.warn("Binding dependency with empty vCenter Managed IP");
         vCenterFqdn = "";
      }
      final String guestApiUrl = getGuestApiUrl(vCenterFqdn);
      final BindDependencyResultType result = XmlBindings.VSM_FACTORY.createBindDependencyResultType();
      final ValidateBindingResultType validation = doValidateBinding(d.getConfiguration(), d.getConsumer()
            .isVirtualMachine(), guestApiUrl);
      result.setMessage(validation.getMessage());
      // The validation message is copied before the switch, so a RED result still explains why.
      switch (validation.getResult()) {
      case GREEN:
         result.setResult(BindDependencyResultEnum.GREEN);
         break;
      case YELLOW:
         result.setResult(BindDependencyResultEnum.YELLOW);
         break;
      case RED:
         result.setResult(BindDependencyResultEnum.RED);
         return result;
      }

      final String dependencyId = d.getId();
      final String authToken = generateAuthToken();
      final String rhttpproxyThumbprint = getReverseProxyThumbprint();
      final String selfMoRef = d.getConsumer().getEntityKey();

      final VServiceEnvironmentSectionType privateEnv = createVServiceEnvironment(true, selfMoRef, dependencyId,
            guestApiUrl, authToken, rhttpproxyThumbprint, vCenterIp, vCenterFqdn);
      final VServiceEnvironmentSectionType publicEnv = createVServiceEnvironment(false, selfMoRef, dependencyId,
            guestApiUrl, authToken, rhttpproxyThumbprint, vCenterIp, vCenterFqdn);

      if (publicEnv == null || privateEnv == null) {
         result.setMessage(_l10n.localize("l10n.evs.internalServerError"));
         result.setResult(BindDependencyResultEnum.RED);
         return result;
      }

      result.setPrivateVServiceEnvironment(privateEnv);
      result.setPublicVServiceEnvironment(publicEnv);

      return result;
   }

   /**
    * GuestApi must be added to the environment before VCenterApi, because getAuthToken reads the
    * token only from the first entry. The same thumbprint is set on both entries, and the private
    * flag decides only whether the token is real or masked.
    */
   private VServiceEnvironmentSectionType createVServiceEnvironment(final boolean privateEnv, final String selfMoref,
         final String dependencyId, final String guestApiUrl, final String authToken,
         final String rhttpproxyThumbprint, final String vcIp, final String vcFqdn) {
      final GuestApi guestApi = XmlBindings.EVS_FACTORY.createGuestApi();
      guestApi.setURL(guestApiUrl);
      if (privateEnv) {
         guestApi.setToken(authToken);
      } else {
         guestApi.setToken(CENSORED_STRING);
      }
      guestApi.setX509Thumbprint(rhttpproxyThumbprint);

      final VCenterApi vCenterApi = XmlBindings.EVS_FACTORY.createVCenterApi();
      vCenterApi.setX509Thumbprint(rhttpproxyThumbprint);
      vCenterApi.setIP(vcIp);
      vCenterApi.setHttpPort(getHttpPort());
      vCenterApi.setHttpsPort(getHttpsPort());
      vCenterApi.setSelfMoRef(selfMoref);
      vCenterApi.setAddress(vcFqdn);

      final VServiceEnvironmentSectionType env = XmlBindings.VSM_FACTORY.createVServiceEnvironmentSectionType();
      // The environment is always marked bound with the dependency's id, which ties it to that
      // dependency.
      env.setBound(true);
      env.setId(dependencyId);
      env.getAny().add(guestApi);
      env.getAny().add(vCenterApi);

      return env;
   }

   /**
    * Returns null when vCenter cannot be reached; callers then fall back to an empty string.
    */
   private String getVCenterFqdn() {
      try {
         return _vcConnection.getInvoker().getVCenterFqdn();
      } catch (NoVCenterConnection e) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(
                  "Unable to contact VC when trying to get VC address.",
                  e);
         }
         return null;
      }
   }

   private String getVCenterIp() {
      try {
         return _vcConnection.getInvoker().getVCenterIP();
      } catch (NoVCenterConnection e) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(
                  "Unable to contact VC when trying to get VC address.",
                  e);
         }
         return null;
      }
   }

   /**
    * The reverse proxy HTTPS port is used both for the guest API URL and for VCenterApi, and for
    * reading the local certificate.
    */
   private int getHttpsPort() {
      return _vcConnection.getReverseProxyHttpsEndpoint();
   }

   private int getHttpPort() {
      return _vcConnection.getReverseProxyHttpEndpoint();
   }

   /**
    * Reads the certificate that localhost serves on the HTTPS reverse proxy port. Any failure, or
    * no certificate, yields null after a warning.
    */
   private String getReverseProxyThumbprint() {
      String thumbprint = null;
      try {
         final Certificate sslCert = NetUtils.getCertificate("localhost", getHttpsPort());
         if (sslCert != null) {
            thumbprint = CryptoUtils.certificateToThumbprint(sslCert);
         }
      } catch (Exception e) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Unable to get thumbprint from localhost", e);
         }
      }
      return thumbprint;
   }

   /**
    * Builds the URL from the given address, the HTTPS port and the path "/vsm/extensionService"; a
    * null address yields null.
    */
   private String getGuestApiUrl(final String vCenterAddress) {
      if (vCenterAddress == null) {
         return null;
      }
      final int httpsPort = getHttpsPort();
      return NetUtils.getHttpsUrl(vCenterAddress, httpsPort,
            "/vsm/extensionService");
   }

   /**
    * Does nothing on unbind. The token lives only in the binding's private environment, and
    * isValidAuthToken only matches tokens of bindings returned by getBindings.
    */
   @Override
   public void unbindDependency(final Dependency d, final Locale locale) {
   }

   /**
    * Runs the same checks as bindDependency, but tests for a VM on the instance spec's entity
    * type, and needs no vCenter IP.
    */
   @Override
   public ValidateBindingResultType validate(final VServiceConfigurationType configuration,
         final InstanceSpecType ispec, final Locale locale) {
      String vCenterFqdn = getVCenterFqdn();
      if (vCenterFqdn == null) {
         _logger.warn("Validating binding with empty vCenter FQDN");
         vCenterFqdn = "";
      }
      String guestApiUrl = getGuestApiUrl(vCenterFqdn);
      if (guestApiUrl == null) {
         _logger.warn("Validating binding with empty guest API URL");
         guestApiUrl = "";
      }
      final Boolean isVm = ispec.getEntity() instanceof VirtualMachineType;
      return doValidateBinding(configuration, isVm, guestApiUrl);
   }

   /**
    * Holds the repository lock while scanning, so bindings cannot change mid-scan; the finally
    * releases it even on the early return. Each call parses every binding's private environment,
    * and the argument must be non-null because equals is called on it.
    */
   public boolean isValidAuthToken(final String authToken) {
      try {
         _repo.obtainLock();

         for (final Binding b : this.getBindings()) {
            final String envXml = b.getPrivateEnvironment();
            final String bindingAuthToken = getAuthToken(envXml);
            if (authToken.equals(bindingAuthToken)) {
               return true;
            }
         }
         return false;
      } finally {
         _repo.releaseLock();
      }
   }

   /**
    * Returns the token from the first entry of a private environment. It returns null for XML that
    * does not parse, another root type, an empty section or a first entry that is not GuestApi.
    */
   private String getAuthToken(final String envXml) {
      Object o = null;
      try {
         o = XmlBindings.unmarshall(envXml);
      } catch (final Exception e) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Unable to unmarshall private vService environment", e);
         }
         return null;
      }
      if (!(o instanceof VServiceEnvironmentSectionType)) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Invalid private vService environment");
         }
         return null;
      }
      final VServiceEnvironmentSectionType env = (VServiceEnvironmentSectionType) o;

      if (env.getAny().isEmpty()) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Invalid private vService environment");
         }
         return null;
      }
      o = env.getAny().get(0);
      if (!(o instanceof GuestApi)) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Invalid private vService environment");
         }
         return null;
      }
      final GuestApi guestApi = (GuestApi) o;
      return guestApi.getToken();
   }

   /**
    * Fills a placeholder extension (version "0.0.1", a generic description, the current time as
    * heartbeat) and registers it only if the key is new. The certificate is set each time, so
    * posting a known key again only replaces its certificate. The certificate is trimmed before it
    * is set, and NoVCenterConnection passes up to the caller.
    */
   public void registerExtension(final String extensionKey, final String certificate) throws NoVCenterConnection {
      final Extension ext = new ExtensionImpl();
      ext.setKey(extensionKey);
      ext.setVersion("0.0.1");
      ext.setDescription(new DescriptionImpl("New Extension",
            "This extension has not yet updated its description."));
      ext.setLastHeartbeatTime(Calendar.getInstance());
      final VCenterFunctionInvoker invoker = _vcConnection.getInvoker();
      if (!_vcConnection.isExtensionRegistered(extensionKey)) {
         invoker.registerExtension(ext);
      }
      invoker.setExtensionCertificate(extensionKey, certificate.trim());
   }

   /**
    * Returns the part after a single slash and otherwise the input unchanged. For example,
    * "ns/5.0" gives "5.0"; "5.0" and "a/b/c" come back as they are.
    */
   private String getVersionPart(final String vimApiVersion) {
      String[] v = vimApiVersion.split("/");
      if (v.length != 2) {
         return vimApiVersion;
      } else {
         return v[1];
      }
   }
}
