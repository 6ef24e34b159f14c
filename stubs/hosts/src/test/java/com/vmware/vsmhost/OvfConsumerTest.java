package com.vmware.vsmhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.impl.vim.OvfConsumer_Impl;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.OvfConsumer.OstNode;
import com.vmware.vim.binding.vim.OvfConsumer.OstNodeType;
import com.vmware.vim.binding.vim.fault.OvfConsumerFault;
import com.vmware.vim.binding.vim.fault.OvfConsumerPowerOnFault;
import com.vmware.vim.binding.vim.fault.OvfConsumerValidationFault;
import com.vmware.vim.binding.vim.fault.OvfDuplicateElement;
import com.vmware.vim.binding.vim.fault.OvfInvalidValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.vmomi.client.Client;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J7: vCenter's OVF calls to the service's OvfConsumer over the vmomi stand-in, as OvfDriver makes them, with an
 * external provider of type ippool (autobind) beside the built-in extension provider. The deployed package: vApp
 * resgroup-v10 ('shop', dependency appip) holding vm-4 ('web', vmext bound to the built-in provider, vmip).
 */
public class OvfConsumerTest {
   private static final String VMW = "http://www.vmware.com/schema/ovf";
   private static final String EXT = "com.vmware.vservice.extension";
   private static final String BUILT_IN = "com.vmware.vim.vsm:extension_vservice";
   private static final String IP = "com.example.ip:ip";

   private static VcSim sim;
   private static Process service;
   private static HttpServer provider;
   private static OvfConsumer consumer;
   private static VServiceManager api;
   private static OvfConsumer.Context context;

   @BeforeClass
   public static void start() throws Throwable {
      int port = Harness.freePort();
      sim = Harness.startVc(port, 0, 0);
      service = Harness.startServiceProcess(sim, port);
      provider = ExternalProvider.start(Harness.login(sim, Harness.ADMIN), Harness.ADMIN,
            new String[] { "--extension", "com.example.ip", "--pool", "10.0.0.1,10.0.0.2,10.0.0.3,10.0.0.4,10.0.0.5,"
                  + "10.0.0.6,10.0.0.7,10.0.0.8", "--provider", "id=ip,vServiceType=ippool,name=Addresses,"
                  + "description=IP addresses,privilegeId=Pool.Bind,singleton=true,automaticBinding=true" });
      Client vc = Harness.login(sim, Harness.ADMIN);
      api = ApiClient.connect(vc);
      context = Harness.context(vc);
      consumer = OvfDriver.consumer(vc);
      consumer.registerEntities(context, app("VirtualApp:resgroup-v10", "VirtualMachine:vm-4", BUILT_IN));
   }

   @AfterClass
   public static void stop() throws Exception {
      provider.stop(0);
      service.destroy();
      sim.stop();
   }

   @Test
   public void annotateOstListsProvidersAndSelectsTheAutobindOne() throws Exception {
      OvfConsumer.OstResult result = consumer.annotateOst(context, app(null, null, null), null, new KeyValue[0]);
      assertEquals(0, result.getError().length);
      String shop = result.getTree().getChild()[0].getSection()[0].getXml();
      assertTrue(shop, shop.contains("selected=\"" + IP + "\"") && shop.contains("id=\"" + IP + "\"")
            && shop.contains("ValidationResult>green<"));
      String vmext = result.getTree().getChild()[0].getChild()[0].getSection()[0].getXml();
      assertTrue(vmext, vmext.contains("id=\"" + BUILT_IN + "\"") && !vmext.contains("selected="));

      result = consumer.annotateOst(context, vm(null, dep("a", "ippool", true, null), dep("a", EXT, true, null)),
            null, new KeyValue[0]);
      assertTrue(result.getError()[0] instanceof OvfDuplicateElement);
      result = consumer.annotateOst(context, vm(null, dep("a b", "ippool", true, null)), null, new KeyValue[0]);
      assertTrue(result.getError()[0] instanceof OvfInvalidValue);
   }

   @Test
   public void validateInstantiationOstPassesAValidSelectionAndReportsRedOrMissingProviders() throws Exception {
      consumer.validateInstantiationOst(context, app(null, null, BUILT_IN));
      // The built-in provider binds VMs only: it validates a vApp's dependency red.
      OstNode red = node(OstNodeType.envelope, "", "ResourcePool:resgroup-1",
            node(OstNodeType.virtualSystemCollection, "shop", null, dep("appext", EXT, false, BUILT_IN)));
      assertThrows(OvfConsumerValidationFault.class, () -> consumer.validateInstantiationOst(context, red));
      OvfConsumerValidationFault missing = assertThrows(OvfConsumerValidationFault.class,
            () -> consumer.validateInstantiationOst(context, app(null, null, "com.example.ip:none")));
      assertTrue(missing.getMessage(), missing.getMessage().contains("com.example.ip:none"));
   }

   @Test
   public void registerEntitiesBindsTheSelectedProviderAndAutobinds() throws Exception {
      assertEquals("[appip=ip]", bindings("VirtualApp:resgroup-v10"));
      consumer.registerEntities(context, vm("VirtualMachine:vm-1", dep("vmext", EXT, true, BUILT_IN),
            dep("vmip", "ippool", false, null)));
      assertEquals("[vmext=extension_vservice, vmip=ip]", bindings("VirtualMachine:vm-1"));
      OvfConsumerFault missing = assertThrows(OvfConsumerFault.class, () -> consumer.registerEntities(context,
            vm("VirtualMachine:vm-1", dep("vmext", EXT, true, "com.example.ip:none"))));
      assertTrue(missing.getMessage(), missing.getMessage().contains("com.example.ip:none"));
   }

   @Test
   public void notifyPowerOnReturnsPrivateEnvironmentsOrRefusesWhileARequiredDependencyIsUnbound() throws Exception {
      ManagedObjectReference vm = new ManagedObjectReference("VirtualMachine", "vm-4");
      ManagedObjectReference vApp = new ManagedObjectReference("VirtualApp", "resgroup-v10");
      String priv = String.join("\n", consumer.notifyPowerOn(context, vm, vApp));
      for (String id : new String[] { "appip", "vmext", "vmip" }) {
         assertTrue(priv, priv.contains("id=\"" + id + "\""));
      }
      Matcher token = Pattern.compile("Token>([^<]+)<").matcher(priv);
      assertTrue(priv, token.find());
      String pub = String.join("\n", consumer.retrievePublicOvfEnvironmentSections(context, vm, vApp));
      assertTrue(pub, pub.contains("id=\"appip\"") && pub.contains("id=\"vmext\"") && !pub.contains(token.group(1)));

      consumer.registerEntities(context, vm("VirtualMachine:vm-2", dep("vmext", EXT, true, "")));
      OvfConsumerPowerOnFault refused = assertThrows(OvfConsumerPowerOnFault.class,
            () -> consumer.notifyPowerOn(context, new ManagedObjectReference("VirtualMachine", "vm-2"), null));
      assertTrue(refused.getMessage(), refused.getMessage().contains("app-01")
            && refused.getMessage().contains("vmext name"));
   }

   @Test
   public void populateEntityOstAppendsADependencySectionPerDependency() throws Exception {
      String os = "<OperatingSystemSection xmlns=\"http://schemas.dmtf.org/ovf/envelope/1\"><Info>OS</Info>"
            + "</OperatingSystemSection>";
      OstNode web = consumer.populateEntityOst(context, node(OstNodeType.envelope, "", null,
            node(OstNodeType.virtualSystemCollection, "shop", "VirtualApp:resgroup-v10",
                  node(OstNodeType.virtualSystem, "web", "VirtualMachine:vm-4", os)))).getTree().getChild()[0]
            .getChild()[0];
      assertEquals(3, web.getSection().length);
      assertEquals(os, web.getSection()[0].getXml());
      String added = web.getSection()[1].getXml() + web.getSection()[2].getXml();
      assertTrue(added, added.contains("id=\"vmext\"") && added.contains("id=\"vmip\""));
   }

   @Test
   public void cloneEntitiesCopiesDependenciesAndBindingsButNotToAnotherShape() throws Exception {
      consumer.cloneEntities(context, web("VirtualMachine:vm-4"), web("VirtualMachine:vm-5"));
      assertEquals("[vmext=extension_vservice, vmip=ip]", bindings("VirtualMachine:vm-5"));
      OstNode other = web("VirtualMachine:vm-5");
      other.setChild(new OstNode[] { other.getChild()[0],
            node(OstNodeType.virtualSystem, "db", "VirtualMachine:vm-1") });
      assertThrows(OvfConsumerFault.class, () -> consumer.cloneEntities(context, web("VirtualMachine:vm-4"), other));
   }

   @Test
   public void unregisterEntitiesRemovesTheConsumers() throws Exception {
      consumer.registerEntities(context, vm("VirtualMachine:vm-3", dep("vmext", EXT, true, BUILT_IN),
            dep("vmip", "ippool", false, null)));
      assertEquals(2, api.queryDependencies("VirtualMachine:vm-3").length);
      consumer.unregisterEntities(context, new ManagedObjectReference[] {
            new ManagedObjectReference("VirtualMachine", "vm-3") });
      assertEquals(0, api.queryDependencies("VirtualMachine:vm-3").length);
   }

   @Test
   public void refusesAContextWhoseSessionIsNotActive() throws Exception {
      String gone = Harness.login(sim, Harness.ADMIN).getBinding().getSession().getId();
      sim.admin("logout", gone);
      assertThrows(NotSupported.class, () -> consumer.notifyPowerOn(OvfDriver.context(gone, "administrator"),
            new ManagedObjectReference("VirtualMachine", "vm-4"), null));
   }

   /** "dependency id=binding" of an entity, sorted. */
   private static String bindings(String entity) throws Exception {
      List<String> list = new ArrayList<>();
      for (DependencyInfo d : api.queryDependencies(entity)) {
         list.add(d.getId() + "=" + (d.getBoundProvider() == null ? null : d.getBoundProvider().getId()));
      }
      list.sort(null);
      return list.toString();
   }

   /** The package deployed into resgroup-1; selected: the provider picked for vmext, or null. */
   private static OstNode app(String vApp, String vm, String selected) {
      return node(OstNodeType.envelope, "", "ResourcePool:resgroup-1",
            node(OstNodeType.virtualSystemCollection, "shop", vApp, dep("appip", "ippool", true, null),
                  node(OstNodeType.virtualSystem, "web", vm, dep("vmext", EXT, true, selected),
                        dep("vmip", "ippool", false, null))));
   }

   /** A package of one VM 'db' with these sections. */
   private static OstNode vm(String vm, String... sections) {
      return node(OstNodeType.envelope, "", "ResourcePool:resgroup-1",
            node(OstNodeType.virtualSystem, "db", vm, (Object[]) sections));
   }

   /** An entity OST of one VM 'web', without sections, as vCenter passes for a clone. */
   private static OstNode web(String vm) {
      return node(OstNodeType.envelope, "", null, node(OstNodeType.virtualSystem, "web", vm));
   }

   /** A dependency section; selected: the provider key marked selected ("" for none), or null. */
   private static String dep(String id, String type, boolean required, String selected) {
      return "<vmw:vServiceDependencySection xmlns:vmw=\"" + VMW + "\" xmlns:ovf=\"http://schemas.dmtf.org/ovf/"
            + "envelope/1\" vmw:id=\"" + id + "\" ovf:required=\"" + required + "\"><ovf:Info>A vService "
            + "dependency</ovf:Info><vmw:Type>" + type + "</vmw:Type><vmw:Name>" + id + " name</vmw:Name>"
            + "<vmw:Description>The " + id + "</vmw:Description>" + (selected == null ? ""
                  : "<vmw:Annotations><vmw:Providers vmw:selected=\"" + selected + "\"/></vmw:Annotations>")
            + "</vmw:vServiceDependencySection>";
   }

   /** An OST node of an entity ("Type:value" or null); parts: section XML or child nodes. */
   private static OstNode node(OstNodeType type, String id, String entity, Object... parts) {
      OstNode node = new OstNode();
      node.setType(type.toString());
      node.setId(id);
      node.setEntity(entity == null ? null : ApiClient.moRef(entity));
      List<OvfConsumer.OvfSection> sections = new ArrayList<>();
      List<OstNode> children = new ArrayList<>();
      for (Object part : parts) {
         if (part instanceof OstNode) {
            children.add((OstNode) part);
         } else {
            OvfConsumer.OvfSection section = new OvfConsumer_Impl.OvfSectionImpl();
            section.setXml((String) part);
            sections.add(section);
         }
      }
      node.setSection(sections.toArray(new OvfConsumer.OvfSection[0]));
      node.setChild(children.toArray(new OstNode[0]));
      return node;
   }
}
