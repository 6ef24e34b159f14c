package com.vmware.vsmhost;

import static com.vmware.vsmhost.Harness.fault;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.VServiceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J2 and J11: a consumer's dependencies through the management API, each change posting its event. */
public class ConsumerApiTest {
   private static final String CONFIG = "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\">"
         + "<db xmlns=\"urn:example\"><schema>orders</schema></db></Configuration>";

   private static VcSim sim;
   private static Process service;
   private static VServiceManager api;

   @BeforeClass
   public static void start() throws Exception {
      int port = Harness.freePort();
      sim = Harness.startVc(port, 0, 0);
      service = Harness.startServiceProcess(sim, port);
      api = Harness.api(sim, Harness.ADMIN);
   }

   @AfterClass
   public static void stop() throws Exception {
      service.destroy();
      sim.stop();
   }

   @Test
   public void createsUpdatesReconfiguresAndDestroysPostingEvents() throws Throwable {
      assertEquals("dependency_1", ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-1",
            "vServiceType=db", "name=db", "required=true"));
      assertTrue(sim.admin("list").contains("VirtualMachine:vm-1 \"db-01\" poweredOff vAppOptions=true"));
      assertEquals("dependency_2", ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-1",
            "vServiceType=log", "name=log", "required=false"));
      assertEquals("dependency_1", ApiClient.call(api, "createDependency", "entityKey=VirtualApp:resgroup-v10",
            "vServiceType=ippool", "name=pool", "required=false"));
      ApiClient.call(api, "updateDependency", "entityKey=VirtualMachine:vm-1", "id=dependency_1",
            "name=db (primary)", "description=orders", "required=false");
      ApiClient.call(api, "reconfigureDependency", "VirtualMachine:vm-1", "dependency_1", CONFIG);
      ApiClient.call(api, "destroyDependency", "VirtualMachine:vm-1", "dependency_2");

      DependencyInfo[] deps = api.queryDependencies("VirtualMachine:vm-1");
      assertEquals(1, deps.length);
      assertEquals("db (primary)/orders/false", deps[0].getName() + "/" + deps[0].getDescription() + "/"
            + deps[0].isRequired());
      assertTrue(((String) ApiClient.call(api, "queryDependencyConfiguration", "VirtualMachine:vm-1", "dependency_1"))
            .contains("<schema>orders</schema>"));
      String events = sim.admin("events");
      for (String e : new String[] { "created entity=VirtualMachine:vm-1", "created entity=VirtualApp:resgroup-v10",
            "updated entity=VirtualMachine:vm-1", "reconfigured entity=VirtualMachine:vm-1",
            "destroyed entity=VirtualMachine:vm-1" }) {
         assertTrue(events, events.contains("com.vmware.vim.vsm.dependency." + e + " user=administrator"));
      }
   }

   @Test
   public void refusesRunningConsumerMissingPrivilegeAndBoundDependency() throws Throwable {
      assertEquals("InvalidPowerState", fault(api, "createDependency", "entityKey=VirtualMachine:vm-3",
            "vServiceType=db", "name=db", "required=true"));
      assertEquals("NoPermission", fault(Harness.api(sim, "user:reader:secret"), "createDependency",
            "entityKey=VirtualMachine:vm-2", "vServiceType=db", "name=db", "required=true"));
      String id = (String) ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-2",
            "vServiceType=com.vmware.vservice.extension", "name=registration", "required=true");
      ApiClient.call(api, "bind", "VirtualMachine:vm-2", id, "com.vmware.vim.vsm", "extension_vservice");
      assertEquals("DependencyBound", fault(api, "reconfigureDependency", "VirtualMachine:vm-2", id, CONFIG));

      sim.admin("powerOn", "vm-2");
      Harness.await(() -> sim.admin("list"), list -> ((String) list).contains("\"app-01\" poweredOn"));
      assertEquals("InvalidPowerState", fault(api, "updateDependency", "entityKey=VirtualMachine:vm-2", "id=" + id,
            "required=false"));
      ApiClient.call(api, "updateDependency", "entityKey=VirtualMachine:vm-2", "id=" + id, "name=guest registration");
   }

   @Test
   public void checksArguments() throws Throwable {
      ApiClient.call(api, "createDependency", "entityKey=VirtualMachine:vm-4", "id=db", "vServiceType=db", "name=db",
            "required=true");
      assertEquals("InvalidArgument dependencyInfo.entityKey", fault(api, "createDependency",
            "entityKey=ResourcePool:resgroup-1", "vServiceType=db", "name=db", "required=true"));
      assertEquals("InvalidArgument dependencyInfo.name", fault(api, "createDependency",
            "entityKey=VirtualMachine:vm-4", "vServiceType=db", "name=", "required=true"));
      assertEquals("InvalidArgument dependencyInfo", fault(api, "createDependency", "entityKey=VirtualMachine:vm-4",
            "id=db", "vServiceType=db", "name=db", "required=true"));
      assertEquals("InvalidArgument dependencyInfo.vServiceType", fault(api, "updateDependency",
            "entityKey=VirtualMachine:vm-4", "id=db", "vServiceType=log"));
      assertEquals("InvalidArgument configuration", fault(api, "reconfigureDependency", "VirtualMachine:vm-4", "db",
            "<Configuration/>"));
      assertEquals("InvalidArgument dependencyId", fault(api, "destroyDependency", "VirtualMachine:vm-4", "nosuch"));
   }
}
