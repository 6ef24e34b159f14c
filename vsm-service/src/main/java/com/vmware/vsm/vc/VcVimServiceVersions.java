package com.vmware.vsm.vc;

import com.vmware.vsm.identity.KeyStoreFactory;
import com.vmware.vsm.utils.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is responsible for maintaining the supported API versions for the
 * vCenter server.<br/>
 */
public class VcVimServiceVersions implements InitializingBean {
   private static Log                    _logger = LogFactory
                                                       .getLog(VcVimServiceVersions.class);

   /**
    * Cache keyed by namespace name without the "urn:" scheme (vim25 for urn:vim25), each mapped to
    * its versions in document order. It stays null until one read succeeds and is never reloaded
    * after that.
    */
   private Map<String, List<String>>     _namespaces;
   private String                        _host;
   private String                        _thumbprint;
   private VcConnection                  _vcConnection;
   /**
    * Cached API version of the connected vCenter. It stays null while the invoker call fails, so
    * each later call retries.
    */
   private String                        _apiVersion;
   private KeyStoreFactory                _keyStoreManager;

   /**
    * Returns true if this version is supported by the vCenter server this
    * VsmClient is connected to.
    *
    * @param version
    *           the version to check, the format of the string of the form
    *           prefix/version, i.e. vim25/5.0
    * @param exactMatch
    *           whether or not the versions have to match exactly, or whether
    *           the prefix is enough to match. If true, then exact match on
    *           prefix and version are required. Otherwise only the version
    *           prefix has to match
    * @return true, if version 'version' is supported, false otherwise
    * @throws NoVCenterConnection
    */

   public synchronized boolean supportsVersion(String version,
         boolean exactMatch) throws NoVCenterConnection {
      // "vim25/5.0" splits into {"vim25", "5.0"}. Input with no slash, or with more than one, is
      // rejected. A trailing slash is also rejected, because split drops the trailing empty part.
      String[] parts = version.split("/");
      if (parts.length != 2) {
         return false;
      }

      // special case for vim25. We need to check for the exact api version
      if (parts[0].equals("vim25")
            && parts[1].equals(getCurrentApiVersion())) {
         return true;
      }

      // With exactMatch set, every other version is rejected without contacting the server for the
      // namespace list.
      if (exactMatch) {
         return false;
      }

      // Can throw NoVCenterConnection when the version list cannot be fetched.
      List<String> versions = getNamespaces().get(parts[0]);
      if (versions == null) {
         return false;
      }

      return versions.contains(parts[1]);
   }

   /**
    * Returns a list of versions supported by the vCenter this VcVimServiceVersions
    * is connected to.
    *
    * @return the list of Supported Versions. For ease of use the currently
    *         running vCenter version is returned as first.
    * @throws NoVCenterConnection
    */
   public synchronized List<String> getSupportedVersions()
         throws NoVCenterConnection {
      // Entries are bare version strings without the namespace prefix. Only copies of the current
      // version are skipped. The same version listed under two namespaces appears twice.
      List<String> versions = new LinkedList<String>();
      String currentVersion = getCurrentApiVersion();
      if (currentVersion != null) {
         versions.add(currentVersion);
      }

      for (List<String> entries : getNamespaces().values()) {
         for (String version : entries) {
            if (version.equals(currentVersion)) {
               continue;
            }
            versions.add(version);
         }
      }

      return versions;
   }

   /**
    * Failures are logged and give null, so callers must accept a null version.
    */
   private synchronized String getCurrentApiVersion() {
      if (_apiVersion == null) {
         try {
            _apiVersion = _vcConnection.getInvoker().getApiVersion();

         } catch (Exception e) {
            _logger.error("Unable to obtain vCenter API version");
         }
      }
      return _apiVersion;
   }

   /**
    * Fetched lazily, once. Any failure is rethrown as NoVCenterConnection and leaves the cache
    * null, so the next call tries again.
    */
   private synchronized Map<String, List<String>> getNamespaces()
         throws NoVCenterConnection {
      if (_namespaces == null) {
         try {
            int port = _vcConnection.getReverseProxyHttpsEndpoint();
            if (port == 443) {
               parseVimServiceVersions("https://" + _host
                     + "/sdk/vimServiceVersions.xml");
            } else {
               parseVimServiceVersions("https://" + _host + ":" + port
                     + "/sdk/vimServiceVersions.xml");
            }
         } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Failed to read vimServiceVersions.xml", e);
            }
            throw new NoVCenterConnection();
         }
      }
      return _namespaces;
   }

   private void parseVimServiceVersions(String url)
         throws ParserConfigurationException, SAXException, IOException,
         XPathExpressionException, NoSuchAlgorithmException,
         KeyManagementException {
      // These features must be set before newDocumentBuilder is called. A parser that does not
      // support one of them throws ParserConfigurationException, which surfaces as
      // NoVCenterConnection.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // do not resolve external entities or DTDs of the remote document
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setExpandEntityReferences(false);

      InputStream stream = null;
      if (_host.equals("localhost")) {
         // when running on localhost, we do not need to do thumbprint checking,
         // simply use the standard HTTPS protocol handler
         stream = NetUtils.openUrlStream(url, null);
      } else {
         // This is checked only when assertions are enabled. Otherwise a null thumbprint is passed
         // on unchecked.
         assert _thumbprint != null : "Thumbprint must be specified";

         // Thumbprint is configured, be extra careful about it.
         stream = NetUtils.openUrlStream(url, _thumbprint);
      }

      // A null stream is turned into an IOException, so getNamespaces reports it as
      // NoVCenterConnection.
      if (stream == null) {
         throw new IOException("Failed to open connection to " + url);
      }
      InputSource source = new InputSource(stream);
      Document document = factory.newDocumentBuilder().parse(source);

      XPathFactory xfactory = XPathFactory.newInstance();
      XPath xpath = xfactory.newXPath();
      NodeList nsNodes = (NodeList) xpath.evaluate("//namespace", document,
            XPathConstants.NODESET);
      Map<String, List<String>> namespaces = new HashMap<String, List<String>>();
      for (int i = 0; i < nsNodes.getLength(); i++) {
         Node nsNode = nsNodes.item(i);
         String urn = (String) xpath.evaluate("name/text()", nsNode);
         try {
            // Here the URI looks like urn:vim25. But we want to use just the
            // part after the urn
            String namespace = new URI(urn).getSchemeSpecificPart();

            NodeList vNodes = (NodeList) xpath.evaluate(".//version", nsNode,
                  XPathConstants.NODESET);
            List<String> versions = new LinkedList<String>();
            for (int j = 0; j < vNodes.getLength(); j++) {
               Node vNode = vNodes.item(j);
               versions.add(vNode.getFirstChild().getTextContent());
            }

            // If a namespace name appears twice, the later entry replaces the earlier one.
            namespaces.put(namespace, versions);
         } catch (URISyntaxException e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Unexpected namespace (" + urn + ")", e);
            }
         }
      }
      // The field is assigned only after the whole document has been read. An exception part-way
      // through leaves the cache null, and no partial map is ever seen.
      _namespaces = namespaces;
   }

   @Override
   public void afterPropertiesSet() throws Exception {
      // Spring calls this after the setters, so setKeyStoreManager must have been called first.
      // The thumbprint is computed from the local key store once, at startup.
      _thumbprint = _keyStoreManager.getSslThumbprint(_keyStoreManager.loadKeyStore(),
            _keyStoreManager.getKeyAlias());
   }

   /**
    * Set the host name for this VcVimServiceVersions. This value is used to
    * obtain the available versions from the remote vCenter
    *
    * @param value
    */
   public void setHost(String value) {
      // Used both to build the URL and for the "localhost" test in parseVimServiceVersions.
      _host = value;
   }

   public void setVcConnection(VcConnection value) {
      _vcConnection = value;
   }

   public void setKeyStoreManager(KeyStoreFactory value) {
      _keyStoreManager = value;
   }

}
