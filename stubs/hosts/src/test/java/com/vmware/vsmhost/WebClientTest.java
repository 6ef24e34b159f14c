package com.vmware.vsmhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vise.core.model.OperationResult;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vsm.AddDependencySpec;
import com.vmware.vsm.EditDependencySpec;
import com.vmware.vsm.RemoveDependencySpec;
import com.vmware.vsm.ValidateBindingSpec;
import com.vmware.vsm.VcServiceProviderDependency;
import com.vmware.vsm.VcServiceProviderDescriptor;
import com.vmware.vsm.VsmBindSpec;
import com.vmware.vsm.VsmUnbindSpec;
import com.vmware.vsm.impl.VsmMutationProvider;
import com.vmware.vsm.impl.VsmPropertyProvider;

import java.net.URI;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J13 and J12: the plug-in's mutation and property providers, joined to the host as WebClientDriver joins them. */
public class WebClientTest {
   private static final String EXT = "com.vmware.vservice.extension";

   private static VcSim sim;
   private static Process service;
   private static String vcUrl;
   private static VServiceManager api;
   private static VsmPropertyProvider properties;
   private static final VsmMutationProvider mutations = new VsmMutationProvider();

   @BeforeClass
   public static void start() throws Exception {
      int port = Harness.freePort();
      sim = Harness.startVc(port, 0, 0);
      service = Harness.startServiceProcess(sim, port);
      vcUrl = System.setProperty("vc.url", "http://localhost:" + sim.getPort() + "/sdk");
      Client vc = Harness.login(sim, Harness.ADMIN);
      VimSessionUtil.sessionId = vc.getBinding().getSession().getId();
      properties = new VsmPropertyProvider((objects, names) -> WebClientDriver.names(vc, objects, names));
      api = Harness.api(sim, Harness.ADMIN);
   }

   @AfterClass
   public static void stop() throws Exception {
      VimSessionUtil.sessionId = null;
      if (vcUrl == null) {
         System.clearProperty("vc.url");
      } else {
         System.setProperty("vc.url", vcUrl);
      }
      service.destroy();
      sim.stop();
   }

   @Test
   public void mutationsAddEditBindUnbindRemove() throws Exception {
      ManagedObjectReference vm = new ManagedObjectReference("VirtualMachine", "vm-2");
      AddDependencySpec add = new AddDependencySpec();
      add.info = info("VirtualMachine:vm-2", null, "db");
      assertEquals("dependency_1", ok(mutations.apply(vm, add)));
      add.info = info("VirtualMachine:vm-2", null, EXT);
      add.bindNow = true;
      add.providerEntityKey = "com.vmware.vim.vsm";
      add.providerId = "extension_vservice";
      assertEquals("dependency_2", ok(mutations.apply(vm, add)));
      assertEquals("extension_vservice", dependency("VirtualMachine:vm-2", "dependency_2").boundProvider.id);

      VsmUnbindSpec unbind = new VsmUnbindSpec();
      unbind.dependencyId = "dependency_2";
      EditDependencySpec edit = new EditDependencySpec();
      edit.updatedDependency = info("VirtualMachine:vm-2", "dependency_2", null);
      edit.updatedDependency.description = "registers the app";
      edit.unbind = unbind;
      ok(mutations.apply(vm, edit));
      DependencyInfo edited = dependency("VirtualMachine:vm-2", "dependency_2");
      assertEquals("registers the app", edited.description);
      assertNull(edited.boundProvider);
      edit = new EditDependencySpec();
      edit.bind = bindSpec("dependency_2");
      assertEquals("green", ((VServiceManager.BindResult) ok(mutations.apply(vm, edit))).getBindingState());

      ok(mutations.apply(vm, unbind));
      assertNull(dependency("VirtualMachine:vm-2", "dependency_2").boundProvider);
      ok(mutations.apply(vm, bindSpec("dependency_2")));
      assertEquals("extension_vservice", dependency("VirtualMachine:vm-2", "dependency_2").boundProvider.id);

      RemoveDependencySpec remove = new RemoveDependencySpec();
      remove.info = info("VirtualMachine:vm-2", "dependency_1", null);
      ok(mutations.apply(vm, remove));
      assertEquals(1, api.queryDependencies("VirtualMachine:vm-2").length);
      OperationResult wrong = mutations.apply(new ManagedObjectReference("ResourcePool", "resgroup-1"), remove);
      assertEquals("entity", ((InvalidArgument) wrong.error).getInvalidProperty());
      String events = sim.admin("events");
      assertTrue(events, events.contains("dependency.bound entity=VirtualMachine:vm-2 user=administrator")
            && events.contains("dependency.unbound entity=VirtualMachine:vm-2 user=administrator"));
   }

   @Test
   public void propertiesOfVmExtensionAndProvider() throws Throwable {
      ManagedObjectReference vm = new ManagedObjectReference("VirtualMachine", "vm-4");
      ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-4", "id=orders", "vServiceType=db",
            "name=orders db", "required=true");
      ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-4", "id=reg", "vServiceType=" + EXT,
            "name=registration", "required=true");
      ApiClient.call(api, "bind", "VirtualMachine:vm-4", "reg", "com.vmware.vim.vsm", "extension_vservice");

      assertTrue(Arrays.stream(properties.getAllVsmProviders(vm)).anyMatch(p -> p.id.equals("extension_vservice")));
      VcServiceProviderDescriptor[] ext = properties.getExtensionVsmProviders(
            URI.create("urn:vri:VcExtension:vc-1:com.vmware.vim.vsm"));
      assertEquals("Extension > Register extension", ext[0].privilegeText);
      assertEquals(2, properties.getVsmDependencies(vm).length);
      assertArrayEquals(new String[] { "orders db" }, properties.getVsmRequiredUnboundDependencyNames(vm));
      DependencyInfo reg = new DependencyInfo();
      reg.id = "reg";
      VServiceManager.QueryProvidersResult[] compatible = properties.getVsmCompatibleProviders(vm, reg);
      assertEquals("extension_vservice", compatible[0].getProviderInfo().id);
      assertEquals("green", compatible[0].getValidationResult().getBindingState());
      ValidateBindingSpec validate = new ValidateBindingSpec();
      validate.providerEntityKey = "com.vmware.vim.vsm";
      validate.providerId = "extension_vservice";
      validate.configuration = "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\"/>";
      assertEquals("green", properties.getValidateBindingResult(vm, validate).getBindingState());
      VcServiceProviderDependency bound = Arrays.stream(properties.getBoundDependencies(ext[0].uri))
            .filter(d -> d.dependency.id.equals("reg")).findFirst().get();
      assertEquals("web-01", bound.entityName);
      assertEquals(new ManagedObjectReference("VirtualMachine", "vm-4", "vc-1"), bound.entity);

      try {
         properties.getBoundDependencies(URI.create("urn:vri:VServiceProvider:vc-1:com.vmware.vim.vsm"));
         fail();
      } catch (InvalidArgument e) {
         assertEquals("entity", e.getInvalidProperty());
      }
      try {
         properties.getVsmCompatibleProviders(vm, null);
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("The dependency must not be null.", e.getMessage());
      }
   }

   private static DependencyInfo info(String entityKey, String id, String type) {
      DependencyInfo info = new DependencyInfo();
      info.entityKey = entityKey;
      info.id = id;
      if (type != null) {
         info.vServiceType = type;
         info.name = type;
         info.required = true;
      }
      return info;
   }

   private static VsmBindSpec bindSpec(String dependencyId) {
      VsmBindSpec bind = new VsmBindSpec();
      bind.dependencyId = dependencyId;
      bind.providerEntityKey = "com.vmware.vim.vsm";
      bind.providerId = "extension_vservice";
      return bind;
   }

   /** The result of a mutation that must succeed. */
   private static Object ok(OperationResult result) throws Exception {
      if (result.error != null) {
         throw result.error;
      }
      return result.result;
   }

   private static DependencyInfo dependency(String entityKey, String id) {
      return Arrays.stream(api.queryDependencies(entityKey)).filter(d -> d.id.equals(id)).findFirst().get();
   }
}
