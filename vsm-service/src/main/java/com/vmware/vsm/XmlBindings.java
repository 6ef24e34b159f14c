/*
 * Converts between JAXB objects of the vsm and evs generated packages and XML strings. A static
 * initializer builds shared state: one context, one unmarshaller, two marshallers that differ in
 * emitting a full document or a fragment, a namespace-aware DOM builder and a StAX input factory.
 * marshalToDocument and marshalToFragment route through the synchronized marshal, which passes the
 * text to cleanupXml to drop root prefix declarations that nothing uses. unmarshall parses with
 * the StAX factory, which has DTDs and external entities disabled, and unwraps JAXBElement
 * results.
 */
package com.vmware.vsm;

import com.sun.xml.bind.StringInputStream;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import com.vmware.vsm.xml.vsm.ObjectFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * Implementation of the JAXB context and XML (un)marshallers.
 *
 * JAXB:
 *   Two types of marshallers (document, and fragment) are kept. The two types of marshallers are instantiated
 *   only once. They, the unmarshaller and the document builder are not thread-safe, so marshal and
 *   unmarshall run one call at a time.
 *
 * DocumentBuilder:
 *   Used to cleanup the final marshalled result (xmlns: prefixes for unused namespaces) after
 *   marshalling.
 *
 * XMLInputFactory:
 *   Preallocated and used to unmarshall XML (parse).
 * </pre>
 *
 */
public class XmlBindings {
    private static JAXBContext JAXB_CONTEXT = null;
    private static Log _logger = LogFactory.getLog(XmlBindings.class);
    private static Unmarshaller UNMARSHALLER;
    private static Marshaller FRAGMENT_MARSHALLER;
    private static Marshaller DOC_MARSHALLER;
    private static NamespacePrefixMapper NAMESPACE_MAPPER;
    private static DocumentBuilder DOCUMENT_BUILDER;
    private static XMLInputFactory XML_INPUT_FACTORY;

    // XML Factories
    public static ObjectFactory VSM_FACTORY;
    public static com.vmware.vsm.xml.evs.ObjectFactory EVS_FACTORY;

    /**
     * Gives each known namespace a fixed prefix during marshalling. For example, the OVF envelope
     * namespace is written with the prefix ovf, while an unknown URI falls back to the prefix JAXB
     * suggests.
     */
    static class CustomNamespacePrefixMapper extends NamespacePrefixMapper {
        static Map<String, String> mappings = new HashMap<String, String>();
        static {
            mappings.put(VsmConstants.VSERVICE_CONFIGURATION_NAMESPACE, "vsmcfg");
            mappings.put(VsmConstants.VMW_NAMESPACE, "vmw");
            mappings.put(VsmConstants.VMWENV_NAMESPACE, "ve");
            mappings.put(VsmConstants.PROVIDER_API_NAMESPACE, "vservice");
            mappings.put("http://www.vmware.com/schema/vservice/ExtensionVService", "evs");
            mappings.put(VsmConstants.OVF_NAMESPACE, "ovf");
        }

        @Override
        public String getPreferredPrefix(String namespaceUri, String suggestion,
                boolean requirePrefix) {
            String prefix = mappings.get(namespaceUri);
            if (prefix == null) {
                prefix = suggestion;
            }
            return prefix;
        }

        /**
         * Returning an empty array asks JAXB to pre-declare no extra namespaces at the root.
         */
        @Override
        public String[] getPreDeclaredNamespaceUris() {
            return new String[0];
        }
    }

    static {
        // JAXB initialization
        try {
            _logger.info("Creating JAXB context for XML content classes");

            // The two generated packages are joined with a colon, the JAXB context path separator.
            // If this or any later step in the try throws JAXBException, the error is logged and
            // the unmarshaller, both marshallers and the document builder remain null.
            JAXB_CONTEXT = JAXBContext.newInstance("com.vmware.vsm.xml.vsm:com.vmware.vsm.xml.evs");

            // Static unmarshaller initialization
            UNMARSHALLER = JAXB_CONTEXT.createUnmarshaller();

            // Static marshaller initialization
            NAMESPACE_MAPPER = new CustomNamespacePrefixMapper();
            // The fragment marshaller leaves out the XML declaration. Both marshallers indent
            // their output and share the same prefix mapper.
            FRAGMENT_MARSHALLER = JAXB_CONTEXT.createMarshaller();
            FRAGMENT_MARSHALLER.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            FRAGMENT_MARSHALLER.setProperty(Marshaller.JAXB_FRAGMENT, true);
            // Sun proprietary property
            FRAGMENT_MARSHALLER.setProperty("com.sun.xml.bind.namespacePrefixMapper", NAMESPACE_MAPPER);

            DOC_MARSHALLER = JAXB_CONTEXT.createMarshaller();
            DOC_MARSHALLER.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            DOC_MARSHALLER.setProperty(Marshaller.JAXB_FRAGMENT, false);
            // Sun proprietary property
            DOC_MARSHALLER.setProperty("com.sun.xml.bind.namespacePrefixMapper", NAMESPACE_MAPPER);

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getPrefix and lookupNamespaceURI return real values during
            // cleanup. If the builder cannot be created, cleanupXml returns marshalled text
            // unchanged.
            docBuilderFactory.setNamespaceAware(true);
            try {
                DOCUMENT_BUILDER = docBuilderFactory.newDocumentBuilder();
            } catch (Exception e) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn("Unable to instantiate new XML builders: " + e.getMessage());
                }
            }
        } catch (JAXBException e) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Unable to create JAXB context", e);
            }
        }

        // Secure input factory used to parse XML for unmarshalling.
        try {
            // If the factory rejects either property, the field is set to null and unmarshall
            // throws instead of parsing.
            XML_INPUT_FACTORY = XMLInputFactory.newFactory();
            // We don't want to parse entities - XXE protection
            XML_INPUT_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // We don't need support for DTD
            XML_INPUT_FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        } catch (Exception e) {
            // Just a fallback
            if (_logger.isWarnEnabled()) {
                _logger.warn("Unable to instantiate new secure factory: " + e.getMessage());
            }
            XML_INPUT_FACTORY = null;
        }

        // XML type factories.
        VSM_FACTORY = new ObjectFactory();
        EVS_FACTORY = new com.vmware.vsm.xml.evs.ObjectFactory();
    }

    public static <T> String marshalToDocument(T o) throws JAXBException {
        return marshal(o, false);
    }

    public static <T> String marshalToFragment(T o) throws JAXBException {
        return marshal(o, true);
    }

    /**
     * Synchronized because both marshallers are shared static instances. Cleanup also runs inside
     * the lock, since it uses the shared document builder.
     */
    private static synchronized <T> String marshal(T o, boolean fragment) throws JAXBException {
        StringWriter sw = new StringWriter();
        if (fragment) {
            FRAGMENT_MARSHALLER.marshal(o, sw);
        } else {
            DOC_MARSHALLER.marshal(o, sw);
        }
        return cleanupXml(sw.toString(), fragment);
    }

    /**
     * Depth-first walk over the node, its attributes and all descendants, adding the URI bound to
     * each prefix that appears on a node. Unprefixed names add nothing, so a default namespace is
     * not recorded here.
     */
    private static void collectUsedNamespaces(
            Node node, Set<String> namespaces) {
        // Check for its prefix
        String prefix = node.getPrefix();
        if (prefix != null) {
            String ns = node.lookupNamespaceURI(prefix);
            if (ns != null) {
                namespaces.add(ns);
            }
        }

        // Recursively go through the attributes
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); ++i) {
                collectUsedNamespaces(attrs.item(i), namespaces);
            }
        }

        // Recursively go through the children
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            collectUsedNamespaces(childNodes.item(i), namespaces);
        }
    }

    /**
     * Only the root's prefixed xmlns declarations are examined. Default xmlns declarations, which
     * have no prefix, and declarations on inner elements are kept.
     */
    private static void removeUnusedPrefixes(Element documentElement,
            Set<String> usedNamespaces) {
        // Check the attributes of the root
        NamedNodeMap attributes = documentElement.getAttributes();
        if (attributes == null) {
            return;
        }

        // Collect attrib nodes to remove
        Set<Attr> toRemove = new HashSet<Attr>();
        // Matches are gathered first because the attribute map is live, and removing entries
        // inside the index loop would shift later entries past i.
        for (int i = 0; i < attributes.getLength(); ++i) {
            Node attribute = attributes.item(i);
            if ("xmlns".equals(attribute.getPrefix())) {
                if (!usedNamespaces.contains(attribute.getNodeValue())) {
                    toRemove.add((Attr)attribute);
                }
            }
        }

        // Remove unused namespace prefixes
        for (Attr attr : toRemove) {
            documentElement.removeAttributeNode(attr);
        }
    }

    /**
     * Example: a fragment whose root declares xmlns:ovf and xmlns:vmw, but whose content uses only
     * vmw: names, comes back without the ovf declaration and without an XML declaration. With no
     * document builder, or on any exception, the input string is returned unchanged.
     */
    private static String cleanupXml(String xml, boolean fragment) {
        if (DOCUMENT_BUILDER == null) {
            return xml;
        }
        try {
            Document document = DOCUMENT_BUILDER.parse(new StringInputStream(xml));

            // Collect the used namespace prefixes
            Set<String> usedNamespaces = new HashSet<String>();
            collectUsedNamespaces(document.getDocumentElement(), usedNamespaces);

            removeUnusedPrefixes(document.getDocumentElement(), usedNamespaces);

            // Now write the document (effectively cleanup all xmlns: from unused prefixes)
            DOMSource source = new DOMSource(document);
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            // A new transformer factory is created on each call, and external DTD and stylesheet
            // access are restricted before the transformer is built.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // XXE prevention
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer transformer = transformerFactory.newTransformer();
            // Fragments are written without the XML declaration, matching the fragment marshaller;
            // documents keep it.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    fragment ? "yes" : "no");
            transformer.transform(source, result);
            return sw.toString();
        } catch (Exception e) {
            // Fall back quietly.
            if (_logger.isWarnEnabled()) {
                // Logs the original XML and the full stack trace only when warn is enabled. The
                // unmodified XML is returned either way.
                _logger.warn("Unable to cleanup XML: " + xml);
                _logger.warn("Error message: " + e.toString());
                for (StackTraceElement err : e.getStackTrace()) {
                    _logger.warn("\t" + err.toString());
                }
                _logger.info("Returning unmodified XML");
            }
            return xml;
        }
    }

    /**
     * Synchronized because the unmarshaller is shared. It throws when the input factory could not
     * be set up with DTDs and external entities disabled.
     */
    public static synchronized Object unmarshall(String xml) throws JAXBException, XMLStreamException, Exception {
        if (XML_INPUT_FACTORY == null) {
            throw new Exception ("Unmarshaller not initialized");
        }
        XMLStreamReader xmlStreamReader = XML_INPUT_FACTORY.createXMLStreamReader(new StringReader(xml));
        Object o = UNMARSHALLER.unmarshal(xmlStreamReader);
        // Root elements wrapped in a JAXBElement are unwrapped, so callers receive the content
        // object; other roots are returned as unmarshalled.
        if (o instanceof JAXBElement<?>) {
            return ((JAXBElement<?>)o).getValue();
        }
        return o;
    }
}
