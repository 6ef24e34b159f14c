package com.vmware.vsmhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.impl.vim.DescriptionImpl;
import com.vmware.vim.binding.impl.vim.ExtensionImpl;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.vmomi.client.Client;

import java.util.Arrays;

import org.junit.Test;

/** J1 and J8: the service starts against vCenter and keeps its model in vCenter across restarts. */
public class ServiceStartTest {

   @Test
   public void answersQueryProvidersWithTheBuiltInProvider() throws Exception {
      Harness.start();
      ProviderInfo[] providers = Harness.api(Harness.vc, Harness.ADMIN).queryProviders(null);
      assertTrue(Arrays.stream(providers).anyMatch(p -> p.getId().equals("extension_vservice")));
   }

   @Test
   public void modelSurvivesRestartLessWhatVCenterDroppedMeanwhile() throws Throwable {
      int port = Harness.freePort();
      VcSim sim = Harness.startVc(port, 0, 0);
      Process service = Harness.startServiceProcess(sim, port);
      try {
         VServiceManager api = Harness.api(sim, Harness.ADMIN);
         String kept = (String) ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-1",
               "vServiceType=db", "name=db (primary)", "required=true");
         ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-2", "vServiceType=db", "name=db",
               "required=false");
         Client admin = Harness.login(sim, Harness.ADMIN);
         ExtensionImpl extension = new ExtensionImpl();
         extension.setKey("com.example.pool");
         extension.setVersion("1.0");
         extension.setDescription(new DescriptionImpl("Pool", "Pool provider"));
         ApiClient.extensionManager(admin).registerExtension(extension);
         ApiClient.call(Harness.api(sim, "extension:com.example.pool"), "registerProvider", "id=pool",
               "vServiceType=ippool", "name=Pool", "description=Addresses", "privilegeId=Pool.Bind", "singleton=false",
               "automaticBinding=false");

         service.destroy();
         service.waitFor();
         sim.admin("delete", "vm-2");
         sim.admin("unregisterExtension", "com.example.pool");
         service = Harness.startServiceProcess(sim, port);

         api = Harness.api(sim, Harness.ADMIN);
         DependencyInfo[] deps = api.queryDependencies("VirtualMachine:vm-1");
         assertEquals(1, deps.length);
         assertEquals(kept, deps[0].getId());
         assertEquals("db (primary)", deps[0].getName());
         String stored = Arrays.toString(Arrays.stream(ApiClient.extensionManager(
               Harness.login(sim, "extension:com.vmware.vim.vsm")).queryExtensionData(null))
               .map(kv -> kv.getKey() + "=" + kv.getValue()).toArray());
         assertTrue(stored, stored.contains("vm-1") && !stored.contains("vm-2"));
         assertTrue(Arrays.stream(api.queryProviders(null)).noneMatch(p -> p.getId().equals("pool")));
      } finally {
         service.destroy();
         sim.stop();
      }
   }
}
