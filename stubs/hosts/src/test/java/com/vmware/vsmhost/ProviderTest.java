package com.vmware.vsmhost;

import static com.vmware.vsmhost.Harness.ADMIN;
import static com.vmware.vsmhost.Harness.fault;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.VServiceManager.BindResult;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J3, J4, J5 and J9: providers of an extension, bindings through their callbacks, provider-side updates. */
public class ProviderTest {
   private static final String THUMBPRINT = String.join(":", Collections.nCopies(20, "ab"));
   private static final String CFG = "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\"/>";

   private static VcSim sim;
   private static Process service;
   private static VServiceManager admin;

   @BeforeClass
   public static void start() throws Exception {
      int port = Harness.freePort();
      sim = Harness.startVc(port, 0, 0);
      service = Harness.startServiceProcess(sim, port);
      admin = Harness.api(sim, ADMIN);
   }

   @AfterClass
   public static void stop() throws Exception {
      service.destroy();
      sim.stop();
   }

   @Test
   public void registersProvidersByTheirRules() throws Throwable {
      HttpServer server = provider("com.example.db", "db", "", "db1");
      try {
         VServiceManager ext = Harness.api(sim, "extension:com.example.db");
         assertEquals("none", register(ext, "db1", "db", "name=DB singleton=true"));
         assertEquals("none", register(ext, "dns", "dns", "singleton=true automaticBinding=true"));
         assertEquals("VServiceTypeNotUnique", register(ext, "db2", "db", ""));
         assertEquals("InvalidArgument provider.automaticBinding", register(ext, "x", "x", "automaticBinding=true"));
         assertEquals("InvalidArgument provider.privilegeId", register(ext, "x", "x", "privilegeId=Pool.Nope"));
         assertEquals("InvalidArgument provider.entityKey", register(ext, "x", "x", "entityKey=com.example.db"));
         assertEquals("InvalidArgument url", fault(ext, "configureProviderCallback", "db1", "http://example.com/db1",
               THUMBPRINT));
         assertEquals("InvalidArgument url", fault(ext, "configureProviderCallback", "db1",
               "http://localhost.example.com/db1", THUMBPRINT));
         assertEquals("InvalidArgument sslThumbprint", fault(ext, "configureProviderCallback", "db1",
               "https://example.com/db1", "ab:cd"));
         assertEquals("none", fault(ext, "configureProviderCallback", "db1", "https://example.com/db1", THUMBPRINT));
         assertEquals("NotSupported", register(admin, "x", "x", ""));

         ProviderInfo[] mine = admin.queryProviders("com.example.db");
         assertEquals("db1 DB true false, dns dns true true", String.join(", ", Arrays.stream(mine)
               .map(p -> p.getId() + " " + p.getName() + " " + p.isSingleton() + " " + p.isAutomaticBinding())
               .sorted().toArray(String[]::new)));
         assertEquals(2, Arrays.stream(admin.queryProviders(null)).map(ProviderInfo::getId).filter(id -> id.equals("db1")
               || id.equals("extension_vservice")).count());
         assertEquals("InvalidArgument entityKey", fault(admin, "queryProviders", "com.example.none"));
         assertEquals("none", fault(ext, "unregisterProvider", "dns"));
         assertEquals("InvalidArgument providerId", fault(ext, "unregisterProvider", "dns"));
         String events = sim.admin("events");
         assertTrue(events, events.contains("(com.example.db:dns) registered")
               && events.contains("(com.example.db:dns) unregistered"));
      } finally {
         server.stop(0);
      }
   }

   @Test
   public void bindsThroughTheProviderAndMapsItsAnswers() throws Throwable {
      String vm = "VirtualMachine:vm-1", ext = "com.example.pool";
      HttpServer server = provider(ext, "ippool", "10.0.0.5,10.0.0.6,10.0.0.7", "pool", "pool2");
      try {
         for (String name : new String[] { "a", "b", "c" }) {
            ApiClient.call(admin, "createDependency", "entityKey=" + vm, "vServiceType=ippool", "name=" + name,
                  "required=false");
         }
         assertEquals("green 3 values left, green 3 values left", String.join(", ", Arrays.stream(
               admin.queryCompatibleProviders(vm, "dependency_1")).map(r -> state(r.getValidationResult()))
               .toArray(String[]::new)));
         assertEquals("red", Harness.api(sim, "user:reader:secret").queryCompatibleProviders(vm, "dependency_1")[0]
               .getValidationResult().getBindingState());
         assertEquals("NoPermission", fault(Harness.api(sim, "user:reader:secret"), "bind", vm, "dependency_1", ext,
               "pool"));

         assertEquals("green Bound to 10.0.0.5", state(admin.bind(vm, "dependency_1", ext, "pool")));
         assertTrue(Harness.environment(sim, "vm-1", true).contains(">10.0.0.5<"));
         assertEquals("DependencyAlreadyBoundToProvider", fault(admin, "bind", vm, "dependency_1", ext, "pool"));
         assertEquals("green 2 values left", state(admin.validateBinding(vm, CFG, ext, "pool")));
         admin.bind(vm, "dependency_2", ext, "pool");
         BindResult yellow = admin.validateBinding(vm, CFG, ext, "pool");
         assertEquals("yellow One value left: 10.0.0.7 [One value left: 10.0.0.7]", state(yellow) + " "
               + Arrays.toString(yellow.getWarning()));
         admin.bind(vm, "dependency_3", ext, "pool");
         BindResult red = admin.validateBinding(vm, CFG, ext, "pool");
         assertEquals("red The pool is empty [The pool is empty]", state(red) + " " + Arrays.toString(red.getError()));
         assertEquals("[dependency_1, dependency_2, dependency_3]", Arrays.toString(Arrays.stream(
               admin.queryBoundDependencies(ext, "pool")).map(DependencyInfo::getId).sorted().toArray()));

         admin.unbind(vm, "dependency_3");
         assertEquals("yellow", admin.validateBinding(vm, CFG, ext, "pool").getBindingState());
         server.stop(0);
         assertEquals("red The provider could not be reached.", state(admin.bind(vm, "dependency_1", ext, "pool2")));
         assertEquals("pool", dependency(vm, "dependency_1").getBoundProvider().getId());
      } finally {
         server.stop(0);
      }
   }

   @Test
   public void providerUpdatesOnlyDependenciesBoundToIt() throws Throwable {
      String vm = "VirtualMachine:vm-2", env = "<ve:vServiceEnvironmentSection xmlns:ve="
            + "\"http://www.vmware.com/schema/ovfenv\" ve:id=\"dependency_1\"><v xmlns=\"urn:x\">10.1.9.9</v>"
            + "</ve:vServiceEnvironmentSection>";
      HttpServer server = provider("com.example.env", "env", "10.1.0.1,10.1.0.2", "env1", "env2");
      try {
         for (String id : new String[] { "env1", "env2" }) {
            ApiClient.call(admin, "createDependency", "entityKey=" + vm, "vServiceType=env", "name=" + id,
                  "required=false");
            admin.bind(vm, "dependency_" + id.charAt(3), "com.example.env", id);
         }
         VServiceManager ext = Harness.api(sim, "extension:com.example.env");
         ApiClient.call(ext, "updatevServiceEnvironments", "env1", vm, "dependency_1", env, env);
         ApiClient.call(ext, "updateDependencyConfiguration", "env1", vm, "dependency_1",
               CFG.replace("/>", "><size xmlns=\"urn:x\">big</size></Configuration>"));
         assertTrue(Harness.environment(sim, "vm-2", true).contains(">10.1.9.9<"));
         assertTrue(ApiClient.call(admin, "queryDependencyConfiguration", vm, "dependency_1").toString()
               .contains(">big<"));
         assertEquals("DependencyNotBoundToProvider", fault(ext, "updatevServiceEnvironments", "env1", vm,
               "dependency_2", env, env));
         assertEquals("DependencyNotBoundToProvider", fault(ext, "updateDependencyConfiguration", "env1", vm,
               "dependency_2", CFG));

         ApiClient.call(ext, "unregisterProvider", "env1");
         assertNull(dependency(vm, "dependency_1").getBoundProvider());
         assertEquals("env2", dependency(vm, "dependency_2").getBoundProvider().getId());
      } finally {
         server.stop(0);
      }
   }

   @Test
   public void dropsProvidersOfAnExtensionUnregisteredInVCenter() throws Throwable {
      String vm = "VirtualMachine:vm-4";
      HttpServer server = provider("com.example.gone", "gone", "10.2.0.1", "gone");
      try {
         ApiClient.call(admin, "createDependency", "entityKey=" + vm, "vServiceType=gone", "name=g", "required=false");
         assertEquals("green", admin.bind(vm, "dependency_1", "com.example.gone", "gone").getBindingState());
         sim.admin("unregisterExtension", "com.example.gone");
         Harness.await(() -> dependency(vm, "dependency_1").getBoundProvider(), p -> p == null);
         assertTrue(Arrays.stream(admin.queryProviders(null)).noneMatch(p -> p.getId().equals("gone")));
      } finally {
         server.stop(0);
      }
   }

   /** An external provider of that extension (registered by the administrator) serving those ids of a type. */
   private static HttpServer provider(String extension, String type, String pool, String... ids) throws Throwable {
      List<String> args = new ArrayList<>(Arrays.asList("--extension", extension, "--pool", pool));
      for (String id : ids) {
         args.add("--provider");
         args.add("id=" + id + ",vServiceType=" + type + ",name=" + id + ",description=d,privilegeId=Pool.Bind");
      }
      return ExternalProvider.start(Harness.login(sim, ADMIN), ADMIN, args.toArray(new String[0]));
   }

   /** registerProvider with privilege Pool.Bind and the given field=value pairs; its fault as by fault(). */
   private static String register(VServiceManager api, String id, String type, String more) {
      List<String> args = new ArrayList<>(Arrays.asList("id=" + id, "vServiceType=" + type, "name=" + id,
            "description=d", "privilegeId=Pool.Bind"));
      if (!more.isEmpty()) {
         args.addAll(Arrays.asList(more.split(" ")));
      }
      return fault(api, "registerProvider", args.toArray(new String[0]));
   }

   private static String state(BindResult r) {
      return r.getBindingState() + " " + r.getMessage();
   }

   private static DependencyInfo dependency(String vm, String id) {
      return Arrays.stream(admin.queryDependencies(vm)).filter(d -> d.getId().equals(id)).findFirst().get();
   }
}
