/*
 * Sends bind, unbind and validate calls to a provider as marshalled XML documents posted over
 * HTTP, and turns the replies back into result objects. Each public call first checks that a
 * callback URL is set, then builds a request carrying the calling thread's locale, marshals it and
 * posts it through postToProvider. Bind and validate then unmarshal the reply, check its type and
 * reject unsupported elements, while unbind discards the reply. In FIPS mode the post goes to a
 * localhost sidecar URL built from the provider's host, port and thumbprint instead of to the
 * callback URL. URL and transport failures become ProviderNotAccessible, bad replies become
 * InvalidProviderResponse, and marshalling failures become SystemError.
 */
package com.vmware.vsm.model;

import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.NetUtils;
import com.vmware.vsm.utils.StringUtils;
import com.vmware.vsm.utils.ValidationUtils;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.BindDependencyType;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.UnbindDependencyType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;
import com.vmware.vsm.xml.vsm.ValidateBindingType;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExternalProviderCallbackStub implements Serializable, ProviderCallbackStub {

   /**
    * The three placeholders take the provider host, its port and its thumbprint with colons
    * removed, in that order; the provider's path is appended after the trailing slash.
    */
   private final static String SIDECAR_URI_REMOTE_NO_PATH = "http://localhost:1080/external-tp/http1/%s/%s/%s/";
   private final static String PROTO_HTTP = "http";
   private static Log _logger = LogFactory.getLog(ExternalProviderCallbackStub.class);
   private static final long serialVersionUID = 1;

   private Provider _provider;
   /**
    * Copied from the provider once, at construction, so a later change to the provider's callback
    * URL is not seen by this stub; null means the stub is not usable, which ensureInitialized
    * enforces.
    */
   private String _callbackUrl;
   private String _sslThumbprint;
   private X509Certificate _clientCert;
   private PrivateKey _privateKey;

   public ExternalProviderCallbackStub(Provider provider, X509Certificate clientCert, PrivateKey privateKey) {
      _provider = provider;
      _callbackUrl = provider.getCallbackUrl();
      _sslThumbprint = provider.getCallbackSslThumbprint();
      _clientCert = clientCert;
      _privateKey = privateKey;
   }

   /**
    * Maps the provider callback URL to the sidecar URL. For example, a callback URL with protocol
    * https, host h and no port, with thumbprint AB:CD, gives host h, port 443 and ABCD in the
    * template.
    */
   private String buildSidecarRemoteCallBackUrl(String provCallbackUrl, String provThumbprint)
      throws MalformedURLException {

      URL provCbUrl = new URL(provCallbackUrl);

      String provProto = provCbUrl.getProtocol();
      String provHost = provCbUrl.getHost();
      int provPort = provCbUrl.getPort();

      // URL.getPort returns -1 when no port is written, so the protocol's default port is filled
      // in: 80 for http in any letter case, and 443 for every other protocol.
      if (provPort == -1) {
         if (provProto.equalsIgnoreCase(PROTO_HTTP)) {
            provPort = 80;
         } else {
            provPort = 443;
         }
      }
      String provPath = provCbUrl.getPath();
      String strippedTp = provThumbprint.replaceAll(":", "");

      String sidecarCallbackUrl = String.format(SIDECAR_URI_REMOTE_NO_PATH, provHost, provPort, strippedTp);

      // getPath is empty when the callback URL has no path, and then the sidecar URL ends with the
      // template's trailing slash.
      if (provPath.length() > 0) {
         sidecarCallbackUrl += provPath;
      }
      return sidecarCallbackUrl;
   }

   /**
    * Returns the raw response body from NetUtils.sendPostRequest; the client certificate and
    * private key given to the constructor are passed on every post, on both routes.
    */
   private String postToProvider(String xmlDoc) throws ProviderNotAccessible {
      try {
         // The thumbprint is read from the provider on each call, unlike the URL, which is the
         // constructor's snapshot.
         String thumbprint = _provider.getCallbackSslThumbprint();

         // In FIPS mode, route the request through the sidecar on localhost.
         if (ValidationUtils.isVsmFipsEnabled()) {
            String sidecarCallbackUrl = buildSidecarRemoteCallBackUrl(_callbackUrl, thumbprint);
            return NetUtils.sendPostRequest(xmlDoc, sidecarCallbackUrl, thumbprint, _clientCert, _privateKey);
         }


         return NetUtils.sendPostRequest(xmlDoc, _callbackUrl, thumbprint, _clientCert, _privateKey);
      } catch (MalformedURLException me) {
         if (_logger.isErrorEnabled())
            _logger.error("Unable to parse malformed URL: '" + _callbackUrl + "': " + me.getMessage());
         throw new ProviderCallbackStub.ProviderNotAccessible(me);
      } catch (IOException e) {
         if (_logger.isWarnEnabled())
            _logger.warn("Unable to communicate with provider at URL: '" + _callbackUrl + "': " + e.getMessage());
         throw new ProviderCallbackStub.ProviderNotAccessible(e);
      }
   }

   /**
    * Sends a BindDependency request for the dependency's consumer entity and id, and returns the
    * provider's result only if it unmarshals to a BindDependencyResultType with no unsupported
    * elements.
    */
   public BindDependencyResultType bindDependency(Dependency d) throws ProviderNotAccessible,
                                                                       InvalidProviderResponse {
      if (_logger.isInfoEnabled())
         _logger.info("Invoking bindDependency on provider '" + _provider.getUniqueKey() + "'");
      // Checked before any marshalling, so a stub without a callback URL fails fast with
      // ProviderNotAccessible.
      ensureInitialized();

      // build BindDependency request
      BindDependencyType req = XmlBindings.VSM_FACTORY.createBindDependencyType();
      req.setEntityId(d.getConsumer().getEntityKey());
      req.setDependencyId(d.getId());
      req.setConfiguration(d.getConfiguration());
      req.setLocale(StringUtils.localeToLanguageString(L10n.getThreadLocale()));

      String xmlDoc;
      try {
         // A marshalling failure concerns our own types, not the provider, so it is reported as
         // SystemError rather than as a provider fault.
         xmlDoc = XmlBindings.marshalToDocument(XmlBindings.VSM_FACTORY.createBindDependency(req));
      } catch (JAXBException e) {
         if (_logger.isErrorEnabled())
            _logger.error("Caught exception while marshalling internal type. This should never happen.", e);
         throw new SystemError("Internal server error");
      }

      String xmlResponse = postToProvider(xmlDoc);
      Object resp;
      try {
         resp = XmlBindings.unmarshall(xmlResponse);
         // The empty branch accepts the expected type; any other unmarshalled type, including
         // null, takes the else branch and is rejected.
         if (resp instanceof BindDependencyResultType) {
         } else {
            if (_logger.isWarnEnabled())
               _logger.warn("Unable to unmarshal XML received from provider into a BindDependencyResultType:\n"
                  + xmlResponse);
            throw new ProviderCallbackStub.InvalidProviderResponse();
         }
      } catch (Exception e) {
         if (_logger.isWarnEnabled())
            _logger.warn("Unable to unmarshal XML received from provider:\n" + xmlResponse);
         throw new ProviderCallbackStub.InvalidProviderResponse();
      }

      // The cast cannot fail here, because any other type was rejected above.
      final BindDependencyResultType result = (BindDependencyResultType)resp;

      // validate BindDependencyResult document
      if (!ValidationUtils.validateUnsupportedElements(result)) {
         if (_logger.isWarnEnabled())
            _logger.warn("BindDependencyResult received from provider contained unsupported elements: " + xmlResponse);
         throw new ProviderCallbackStub.InvalidProviderResponse();
      }

      return result;
   }

   /**
    * Only transport failures surface from an unbind; the provider's response body is ignored and
    * never parsed.
    */
   public void unbindDependency(Dependency d) throws ProviderNotAccessible {
      if (_logger.isInfoEnabled())
         _logger.info("Invoking unbindDependency on provider '" + _provider.getUniqueKey() + "'");
      ensureInitialized();

      UnbindDependencyType req = XmlBindings.VSM_FACTORY.createUnbindDependencyType();
      req.setEntityId(d.getConsumer().getEntityKey());
      req.setDependencyId(d.getId());
      req.setLocale(StringUtils.localeToLanguageString(L10n.getThreadLocale()));
      String xmlRequest;
      try {
         xmlRequest = XmlBindings.marshalToDocument(XmlBindings.VSM_FACTORY.createUnbindDependency(req));
      } catch (JAXBException e) {
         if (_logger.isErrorEnabled())
            _logger.error("Caught exception while marshalling internal type. ", e);
         throw new SystemError("Internal server error");
      }
      postToProvider(xmlRequest);
   }

   /**
    * Same flow as bindDependency, using the ValidateBinding request and result types; the
    * configuration and instance spec are sent unchanged, together with the thread locale.
    */
   public ValidateBindingResultType validate(VServiceConfigurationType configuration, InstanceSpecType ispec) throws InvalidProviderResponse,
                                                                                                                     ProviderNotAccessible {
      if (_logger.isInfoEnabled())
         _logger.info("Invoking validate on provider '" + _provider.getUniqueKey() + "'");
      ensureInitialized();

      ValidateBindingType vb = XmlBindings.VSM_FACTORY.createValidateBindingType();
      vb.setConfiguration(configuration);
      vb.setInstanceSpec(ispec);
      vb.setLocale(StringUtils.localeToLanguageString(L10n.getThreadLocale()));
      String xmlRequest;
      try {
         xmlRequest = XmlBindings.marshalToDocument(XmlBindings.VSM_FACTORY.createValidateBinding(vb));
      } catch (JAXBException e) {
         if (_logger.isErrorEnabled())
            _logger.error("Caught exception while marshalling internal type. ", e);
         throw new SystemError("Internal server error");
      }

      String xmlResponse = postToProvider(xmlRequest);
      Object resp;
      try {
         resp = XmlBindings.unmarshall(xmlResponse);
         if (resp instanceof ValidateBindingResultType) {
         } else {
            if (_logger.isWarnEnabled())
               _logger.warn("Unable to unmarshal XML recieved from provider into a ValidateBindingResultType:\n"
                  + xmlResponse);
            throw new ProviderCallbackStub.InvalidProviderResponse();
         }
      } catch (Exception e) {
         if (_logger.isWarnEnabled())
            _logger.warn("Unable to unmarshal XML recieved from provider:\n" + xmlResponse);
         throw new ProviderCallbackStub.InvalidProviderResponse();
      }

      final ValidateBindingResultType result = (ValidateBindingResultType)resp;

      // validate ValidateBindingResult document
      if (!ValidationUtils.validateUnsupportedElements(result)) {
         if (_logger.isWarnEnabled())
            _logger.warn("ValidateBindingResultType received from provider contained unsupported elements: "
               + xmlResponse);
         throw new ProviderCallbackStub.InvalidProviderResponse();
      }

      return result;
   }

   /**
    * Only null is rejected here; an empty URL string passes this check.
    */
   private void ensureInitialized() throws ProviderNotAccessible {
      if (_callbackUrl == null) {
         throw new ProviderNotAccessible("Provider callback URL not configured");
      }
   }
}
