package com.vmware.vsmhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.VServiceManager.BindResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J6 and J10: the built-in extension vService, its guest API, and the resource-bundle servlet. */
public class ExtensionVServiceTest {
   static final String EVS = "xmlns:evs=\"http://www.vmware.com/schema/vservice/ExtensionVService\"";

   private static VcSim sim;
   private static Process service;
   private static int port;
   private static VServiceManager api;

   @BeforeClass
   public static void start() throws Exception {
      port = Harness.freePort();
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
   public void boundVmGetsEnvironmentsAndItsGuestRegistersAnExtension() throws Throwable {
      String id = bindEvs(api, "VirtualMachine:vm-1");
      String priv = Harness.environment(sim, "vm-1", true);
      String token = between(priv, "<evs:Token>", "<");
      assertTrue(token, token.matches("[0-9A-F]{40}"));
      assertTrue(priv, between(priv, "<evs:X509Thumbprint>", "<").matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"));
      assertEquals("https://localhost:" + sim.getHttpsPort() + "/vsm/extensionService", between(priv, "<evs:URL>", "<"));
      assertEquals("VirtualMachine:vm-1", between(priv, "<evs:SelfMoRef>", "<"));
      assertEquals("127.0.0.1 localhost " + sim.getPort() + " " + sim.getHttpsPort(), String.join(" ",
            between(priv, "<evs:IP>", "<"), between(priv, "<evs:Address>", "<"), between(priv, "<evs:HttpPort>", "<"),
            between(priv, "<evs:HttpsPort>", "<")));
      assertEquals(priv.replace(token, "*** HIDDEN ***"), Harness.environment(sim, "vm-1", false));

      // The guest posts to the service's own port: the stand-in's HTTPS port forwards /vsm/* there.
      String guestApi = "http://localhost:" + port + "/vsm/extensionService";
      String cert = new String(Files.readAllBytes(new File(Harness.KEYS, "vsm.crt").toPath()), StandardCharsets.US_ASCII);
      String register = "<evs:RegisterExtension " + EVS + "><evs:Key>com.example.guest</evs:Key><evs:Certificate>"
            + cert + "</evs:Certificate></evs:RegisterExtension>";
      assertEquals(401, post(guestApi, null, register));
      assertEquals(401, post(guestApi, "0123", register));
      assertEquals(400, post(guestApi, token, "<evs:GuestApi " + EVS + "/>"));
      assertFalse(sim.admin("list").contains("com.example.guest"));
      assertEquals(200, post(guestApi, token, register));
      assertTrue(sim.admin("list").contains("Extension:com.example.guest certificate=CN=com.vmware.vim.vsm"));
      api.unbind("VirtualMachine:vm-1", id);
      assertEquals(401, post(guestApi, token, register));
   }

   @Test
   public void apiRequirementIsCheckedAgainstVCenterVersionsAndAVAppGetsRed() throws Throwable {
      assertEquals("green", validate("vim25/5.1", false).getBindingState());
      assertEquals("green", validate("vim25/6.0", true).getBindingState());
      BindResult unmet = validate("vim25/5.1", true);
      assertEquals("red", unmet.getBindingState());
      assertTrue(unmet.getMessage(), unmet.getMessage().contains("5.1") && unmet.getMessage().contains("6.0, 5.5, 5.1, 5.0, 2.5"));
      assertEquals("red", validate("vim25/7.0", false).getBindingState());

      String id = (String) ApiClient.call(api, "createDependency", "entityKey=VirtualApp:resgroup-v10",
            "vServiceType=com.vmware.vservice.extension", "name=evs", "required=true");
      BindResult vApp = api.bind("VirtualApp:resgroup-v10", id, "com.vmware.vim.vsm", "extension_vservice");
      assertEquals("red", vApp.getBindingState());
      assertTrue(vApp.getMessage(), vApp.getMessage().contains("virtual machine"));
   }

   @Test
   public void resourceBundleServletReturnsTheBuiltJar() throws Exception {
      HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/vsm/resourceBundle").openConnection();
      assertEquals("application/jar", c.getContentType());
      assertArrayEquals(Files.readAllBytes(new File(Harness.HOSTS,
            "../../vsm-service/target/vsm-service-1.0-SNAPSHOT-resource-bundle.jar").toPath()), c.getInputStream().readAllBytes());
   }

   private static BindResult validate(String version, boolean exact) {
      return api.validateBinding("VirtualMachine:vm-2", "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\">"
            + "<evs:ApiRequirement " + EVS + " evs:version=\"" + version + "\" evs:exactMatch=\"" + exact + "\"/></Configuration>",
            "com.vmware.vim.vsm", "extension_vservice");
   }

   /** Creates a dependency of the extension vService type on the entity and binds it to the built-in provider. */
   static String bindEvs(VServiceManager api, String entity) throws Throwable {
      String id = (String) ApiClient.call(api, "createDependency", "entityKey=" + entity,
            "vServiceType=com.vmware.vservice.extension", "name=evs", "required=true");
      assertEquals("green", api.bind(entity, id, "com.vmware.vim.vsm", "extension_vservice").getBindingState());
      return id;
   }

   static String between(String s, String from, String to) {
      int start = s.indexOf(from) + from.length();
      return s.substring(start, s.indexOf(to, start));
   }

   static int post(String url, String token, String body) throws Exception {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setDoOutput(true);
      if (token != null) {
         c.setRequestProperty("evs-token", token);
      }
      c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
      return c.getResponseCode();
   }
}
