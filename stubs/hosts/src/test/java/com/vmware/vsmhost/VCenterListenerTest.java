package com.vmware.vsmhost;

import static com.vmware.vsmhost.ExtensionVServiceTest.between;
import static com.vmware.vsmhost.Harness.ADMIN;
import static com.vmware.vsmhost.Harness.await;
import static com.vmware.vsmhost.Harness.environment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.vmomi.client.Client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J9: the service follows vCenter's option changes, session logouts and outages. */
public class VCenterListenerTest {
   private static VcSim sim;
   private static Process service;

   /** A vCenter stand-in on fixed free ports, so that it comes back on the same ones. */
   @BeforeClass
   public static void start() throws Exception {
      int port = Harness.freePort();
      sim = Harness.startVc(port, Harness.freePort(), Harness.freePort());
      service = Harness.startServiceProcess(sim, port);
   }

   @AfterClass
   public static void stop() throws Exception {
      service.destroy();
      sim.stop();
   }

   @Test
   public void addressChangesRewriteTheBindingsWithTheSameToken() throws Throwable {
      ExtensionVServiceTest.bindEvs(Harness.api(sim, ADMIN), "VirtualMachine:vm-1");
      String token = between(environment(sim, "vm-1", true), "<evs:Token>", "<");
      sim.admin("setOption", "VirtualCenter.FQDN", "vc.example.test");
      sim.admin("setOption", "VirtualCenter.ManagedIP", "127.0.0.2");
      String env = (String) await(() -> environment(sim, "vm-1", true),
            e -> ((String) e).contains("<evs:IP>127.0.0.2</evs:IP>") && ((String) e).contains("vc.example.test</evs:Address>"));
      assertTrue(env, env.contains("<evs:URL>https://vc.example.test:" + sim.getHttpsPort() + "/vsm/extensionService</evs:URL>")
            && env.contains("<evs:Token>" + token + "</evs:Token>"));
   }

   @Test
   public void aLoggedOutSessionIsClosedSoItsNextCallIsRefused() throws Exception {
      Client vc = Harness.login(sim, ADMIN);
      VServiceManager api = ApiClient.connect(vc);
      api.queryProviders(null);
      sim.admin("logout", vc.getBinding().getSession().getId());
      await(() -> api.queryProviders(null), r -> r instanceof NotSupported);
   }

   @Test
   public void whileVCenterIsDownTheServiceAnswersSystemErrorAndOnceBackAnswersAgain() throws Exception {
      Client vc = Harness.login(sim, ADMIN);
      VServiceManager api = ApiClient.connect(vc);
      OvfConsumer ovf = OvfDriver.consumer(vc);
      ManagedObjectReference vm = new ManagedObjectReference("VirtualMachine", "vm-1");
      api.queryProviders(null);
      sim.stop();
      SystemError down = (SystemError) await(() -> ovf.retrievePublicOvfEnvironmentSections(
            Harness.context(vc), vm, null), r -> r instanceof SystemError);
      assertEquals("Service not available", down.getReason());
      // A management API call waits for the model, which the service reloads once vCenter is back.
      CompletableFuture<ProviderInfo[]> waiting = CompletableFuture.supplyAsync(() -> api.queryProviders(null));
      sim.start();
      assertTrue(waiting.get(30, TimeUnit.SECONDS).length > 0);
      assertTrue(Harness.api(sim, ADMIN).queryProviders(null).length > 0);
   }
}
