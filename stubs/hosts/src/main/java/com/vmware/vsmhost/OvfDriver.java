/* Stand-in for vCenter's OVF deployment side (see README, "Stand-ins"): it reads an OVF descriptor, builds the OST and
   calls the service's OVF consumer as vCenter does when it deploys, powers on, exports, clones or removes entities. */
package com.vmware.vsmhost;

import com.vmware.vim.binding.impl.vim.OvfConsumer_Impl;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.version.internal.version8;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Runs one OVF consumer call per run (see USAGE). The service is found as ApiClient finds it. The OST
 * holds only the vService dependency sections, the section type the service consumes, except for
 * export, whose nodes hold the descriptor's other sections.
 */
public class OvfDriver {
   private static final String USAGE = String.join("\n",
         "usage: OvfDriver --user NAME [--password PW] [options] COMMAND [ARGS]",
         "  annotate              annotateOst on the OST of the descriptor (target pool: --pool)",
         "  validate              validateInstantiationOst (selections: --select)",
         "  register              registerEntities, after deployment (entities: --entity)",
         "  poweron VM [VAPP]     notifyPowerOn; the vApp defaults to the VM's parent in vCenter if it is one",
         "  public VM [VAPP]      retrievePublicOvfEnvironmentSections",
         "  export                populateEntityOst on the entities' other sections (--entity)",
         "  clone                 cloneEntities from --entity to --target entities",
         "  unregister [MOREF...] unregisterEntities on the given morefs and the --entity ones",
         "options (MOREF: Type:value):",
         "  --session ID          put this session id in the context instead of the login's",
         "  --ovf FILE            the descriptor (default stubs/hosts/sample.ovf)",
         "  --clone-ovf FILE      the descriptor of the clone OST (default: --ovf)",
         "  --pool MOREF          the resource pool to deploy into (the envelope node's entity)",
         "  --entity OVFID=MOREF  the entity of the node with that ovf:id (repeatable)",
         "  --target OVFID=MOREF  the clone's entity of that node (repeatable)",
         "  --select DEPID=KEY    mark provider KEY (entityKey:providerId, empty: none) selected in the",
         "                        dependency sections with that id (repeatable)",
         "  system properties: vc.url, vsm.url as for ApiClient");
   private static final String OVF_NS = "http://schemas.dmtf.org/ovf/envelope/1";
   private static final String VMW_NS = "http://www.vmware.com/schema/ovf";
   private static final String XMLNS_NS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;

   private String user;
   private String password = "";
   private String session;
   private String ovf = "stubs/hosts/sample.ovf";
   private String cloneOvf;
   private ManagedObjectReference pool;
   private final Map<String, ManagedObjectReference> entities = new LinkedHashMap<>();
   private final Map<String, ManagedObjectReference> targets = new LinkedHashMap<>();
   private final Map<String, String> selections = new LinkedHashMap<>();
   private final Set<String> selected = new HashSet<>();
   private final List<String> rest = new ArrayList<>();
   private DocumentBuilder builder;

   public static void main(String[] args) throws Exception {
      OvfDriver driver = new OvfDriver();
      try {
         if (driver.parse(args)) {
            System.exit(driver.run());
         }
      } catch (RuntimeException e) {
         // A bad moref, or a fault from the login; faults from the service are printed by run.
         System.out.println("Fault: " + describe(e));
         System.exit(1);
      }
      System.err.println(USAGE);
      System.exit(2);
   }

   private boolean parse(String[] args) {
      for (int i = 0; i < args.length; i++) {
         if (!args[i].startsWith("--")) {
            rest.add(args[i]);
            continue;
         }
         if (i + 1 == args.length) {
            return false;
         }
         String v = args[++i];
         switch (args[i - 1]) {
         case "--user": user = v; break;
         case "--password": password = v; break;
         case "--session": session = v; break;
         case "--ovf": ovf = v; break;
         case "--clone-ovf": cloneOvf = v; break;
         case "--pool": pool = ApiClient.moRef(v); break;
         case "--entity": entities.put(key(v), ApiClient.moRef(value(v))); break;
         case "--target": targets.put(key(v), ApiClient.moRef(value(v))); break;
         case "--select": selections.put(key(v), value(v)); break;
         default: return false;
         }
      }
      return user != null && !rest.isEmpty();
   }

   private static String key(String pair) {
      int i = pair.indexOf('=');
      return i < 0 ? pair : pair.substring(0, i);
   }

   private static String value(String pair) {
      int i = pair.indexOf('=');
      return i < 0 ? "" : pair.substring(i + 1);
   }

   private static String id(ManagedObjectReference moRef) {
      return moRef.getType() + ":" + moRef.getValue();
   }

   /** The service's OVF consumer, called with the vCenter session vc holds. */
   static OvfConsumer consumer(Client vc) {
      return ApiClient.service(vc, version8.class).createStub(OvfConsumer.class,
            new ManagedObjectReference("OvfConsumer", "ovfConsumer"));
   }

   /** The context vCenter passes the OVF consumer: the session of that user, locale en. */
   static OvfConsumer.Context context(String session, String user) {
      OvfConsumer.Context context = new OvfConsumer.Context();
      context.setSessionId(session);
      context.setUserName(user);
      context.setLocale("en");
      return context;
   }

   private int run() throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      builder = factory.newDocumentBuilder();

      // Log in to vCenter as the user; the context carries that session.
      Client vc = ApiClient.vCenter();
      ApiClient.login(vc, "user:" + user + ":" + password);
      OvfConsumer.Context context = context(session != null ? session : vc.getBinding().getSession().getId(), user);
      System.out.println("Logged in to vCenter as " + user + ", context session " + context.getSessionId());
      OvfConsumer consumer = consumer(vc);

      String command = rest.get(0);
      try {
         switch (command) {
         case "annotate": {
            OvfConsumer.OstNode ost = buildOst(ovf, entities, false);
            printResult(consumer.annotateOst(context, ost, null, new KeyValue[0]));
            break;
         }
         case "validate": {
            OvfConsumer.OstNode ost = buildOst(ovf, entities, false);
            consumer.validateInstantiationOst(context, ost);
            System.out.println("Instantiation OST is valid");
            break;
         }
         case "register": {
            OvfConsumer.OstNode ost = buildOst(ovf, entities, false);
            consumer.registerEntities(context, ost);
            System.out.println("Entities registered");
            break;
         }
         case "poweron":
         case "public": {
            if (rest.size() < 2) {
               return usage();
            }
            ManagedObjectReference vm = ApiClient.moRef(rest.get(1));
            ManagedObjectReference parent = rest.size() > 2 ? ApiClient.moRef(rest.get(2))
                  : vc.createStub(ManagedEntity.class, vm).getParent();
            if (parent != null && !"VirtualApp".equals(parent.getType())) {
               parent = null;
            }
            System.out.println("VM " + id(vm) + (parent == null ? "" : ", vApp " + id(parent)));
            String[] sections = command.equals("poweron") ? consumer.notifyPowerOn(context, vm, parent)
                  : consumer.retrievePublicOvfEnvironmentSections(context, vm, parent);
            System.out.println((command.equals("poweron") ? "Power-on permitted; private" : "Public")
                  + " OVF environment sections: " + sections.length);
            for (String s : sections) {
               printXml(s, "  ");
            }
            break;
         }
         case "export": {
            OvfConsumer.OstNode ost = buildOst(ovf, entities, true);
            printResult(consumer.populateEntityOst(context, ost));
            break;
         }
         case "clone": {
            OvfConsumer.OstNode source = buildOst(ovf, entities, false);
            OvfConsumer.OstNode clone = buildOst(cloneOvf != null ? cloneOvf : ovf, targets, false);
            consumer.cloneEntities(context, source, clone);
            System.out.println("Entities cloned");
            break;
         }
         case "unregister": {
            List<ManagedObjectReference> list = new ArrayList<>(entities.values());
            for (String s : rest.subList(1, rest.size())) {
               list.add(ApiClient.moRef(s));
            }
            consumer.unregisterEntities(context, list.toArray(new ManagedObjectReference[0]));
            System.out.println("Entities unregistered: " + list.size());
            break;
         }
         default:
            return usage();
         }
      } catch (RuntimeException e) {
         // Faults come back from the stub as they are; a transport failure is a ClientException.
         System.out.println("Fault: " + describe(e));
         return 1;
      } finally {
         vc.shutdown();
      }
      return 0;
   }

   private static int usage() {
      System.err.println("unknown command or missing argument; run without arguments for the usage");
      return 2;
   }

   private static String describe(Throwable e) {
      String s = e.getClass().getSimpleName() + ": " + e.getMessage();
      return e.getCause() == null || e.getCause() == e ? s : s + " (" + describe(e.getCause()) + ")";
   }

   /** The OST of a descriptor: the envelope (entity: the target pool), its virtual systems and collections. */
   private OvfConsumer.OstNode buildOst(String file, Map<String, ManagedObjectReference> nodeEntities,
         boolean export) throws Exception {
      Document doc = builder.parse(new File(file));
      selected.clear();
      OvfConsumer.OstNode root = buildNode(doc.getDocumentElement(), OvfConsumer.OstNodeType.envelope, "", pool,
            nodeEntities, export);
      for (String dep : selections.keySet()) {
         if (!export && !selected.contains(dep)) {
            throw new IllegalArgumentException("no vServiceDependencySection with id " + dep + " in " + file);
         }
      }
      System.out.println("OST of " + file + ":");
      printTree(root, "  ", false);
      return root;
   }

   private OvfConsumer.OstNode buildNode(Element e, OvfConsumer.OstNodeType type, String ovfId,
         ManagedObjectReference entity, Map<String, ManagedObjectReference> nodeEntities, boolean export)
         throws Exception {
      List<OvfConsumer.OvfSection> sections = new ArrayList<>();
      List<OvfConsumer.OstNode> children = new ArrayList<>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (!(n instanceof Element)) {
            continue;
         }
         Element c = (Element) n;
         String name = c.getLocalName();
         boolean ovfElement = OVF_NS.equals(c.getNamespaceURI());
         if (ovfElement && (name.equals("VirtualSystem") || name.equals("VirtualSystemCollection"))) {
            String childId = c.getAttributeNS(OVF_NS, "id");
            children.add(buildNode(c, name.equals("VirtualSystem") ? OvfConsumer.OstNodeType.virtualSystem
                  : OvfConsumer.OstNodeType.virtualSystemCollection, childId, nodeEntities.get(childId),
                  nodeEntities, export));
            continue;
         }
         boolean dependency = VMW_NS.equals(c.getNamespaceURI()) && name.equals("vServiceDependencySection");
         if (name.endsWith("Section") && dependency != export) {
            if (dependency && selections.containsKey(c.getAttributeNS(VMW_NS, "id"))) {
               select(c, selections.get(c.getAttributeNS(VMW_NS, "id")));
            }
            OvfConsumer.OvfSection section = new OvfConsumer_Impl.OvfSectionImpl();
            section.setXml(toXml(c));
            sections.add(section);
         }
      }
      OvfConsumer.OstNode node = new OvfConsumer.OstNode();
      node.setType(type.toString());
      node.setId(ovfId);
      node.setEntity(entity);
      node.setSection(sections.toArray(new OvfConsumer.OvfSection[0]));
      node.setChild(children.toArray(new OvfConsumer.OstNode[0]));
      return node;
   }

   /** Marks a provider selected in a dependency section, as the user does in vCenter's deployment wizard. */
   private void select(Element dependency, String key) {
      selected.add(dependency.getAttributeNS(VMW_NS, "id"));
      Element providers = child(child(dependency, "Annotations"), "Providers");
      if (providers == null) {
         Document doc = dependency.getOwnerDocument();
         Element annotations = child(dependency, "Annotations");
         if (annotations == null) {
            annotations = doc.createElementNS(VMW_NS, "vmw:Annotations");
            dependency.appendChild(annotations);
         }
         providers = doc.createElementNS(VMW_NS, "vmw:Providers");
         annotations.appendChild(providers);
      }
      providers.setAttributeNS(XMLNS_NS, "xmlns:vmw", VMW_NS);
      providers.setAttributeNS(VMW_NS, "vmw:selected", key);
   }

   private static Element child(Element parent, String name) {
      for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && VMW_NS.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) {
            return (Element) n;
         }
      }
      return null;
   }

   /** The section as a document of its own, declaring the namespaces in scope in the descriptor. */
   private String toXml(Element section) throws Exception {
      Document doc = builder.newDocument();
      Element copy = (Element) doc.importNode(section, true);
      doc.appendChild(copy);
      for (Node n = section.getParentNode(); n instanceof Element; n = n.getParentNode()) {
         NamedNodeMap attrs = n.getAttributes();
         for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (XMLNS_NS.equals(a.getNamespaceURI()) && !copy.hasAttributeNS(XMLNS_NS, a.getLocalName())) {
               copy.setAttributeNS(XMLNS_NS, a.getName(), a.getValue());
            }
         }
      }
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(doc), new StreamResult(sw));
      return sw.toString();
   }

   private static void printResult(OvfConsumer.OstResult result) {
      System.out.println("Result OST:");
      printTree(result.getTree(), "  ", true);
      Exception[] errors = result.getError();
      System.out.println("Errors: " + (errors == null ? 0 : errors.length));
      for (Exception e : errors == null ? new Exception[0] : errors) {
         System.out.println("  " + describe(e));
      }
   }

   private static void printTree(OvfConsumer.OstNode node, String indent, boolean sections) {
      System.out.println(indent + node.getType() + " '" + node.getId() + "'"
            + (node.getEntity() == null ? "" : " entity " + id(node.getEntity()))
            + (sections ? "" : ", sections: " + (node.getSection() == null ? 0 : node.getSection().length)));
      if (sections && node.getSection() != null) {
         for (int i = 0; i < node.getSection().length; i++) {
            System.out.println(indent + "  section " + (i + 1) + ":");
            printXml(node.getSection()[i].getXml(), indent + "    ");
         }
      }
      for (OvfConsumer.OstNode c : node.getChild() == null ? new OvfConsumer.OstNode[0] : node.getChild()) {
         printTree(c, indent + "  ", sections);
      }
   }

   private static void printXml(String xml, String indent) {
      for (String line : xml.split("\r?\n")) {
         if (!line.trim().isEmpty()) {
            System.out.println(indent + line);
         }
      }
   }
}
