package com.vmware.vsmhost;

import static org.junit.Assert.fail;

import com.vmware.provider.VecsProvider;
import com.vmware.vcsim.VcSim;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.version.internal.version8;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vim.vmomi.server.http.Server;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the vCenter stand-in and the service (its own standalone.xml, in this JVM or as a
 * separate process from Main) on free loopback ports, for the end-to-end tests.
 */
final class Harness {
   static final String ADMIN = "user:administrator:secret";
   static final File HOSTS = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
   static final File KEYS = new File(HOSTS, "target/vks");

   static VcSim vc;
   static ClassPathXmlApplicationContext service;
   static int vsmPort;

   private Harness() {
   }

   /**
    * The shared vCenter stand-in and the service in this JVM, started once and left running (its
    * listener thread cannot be stopped). The system properties it sets are read only by that
    * service; the other test classes start their own service processes with theirs.
    */
   static synchronized void start() throws Exception {
      if (service != null) {
         return;
      }
      vsmPort = freePort();
      vc = startVc(vsmPort, 0, 0);
      Properties p = serviceProperties(vc, vsmPort);
      for (String name : p.stringPropertyNames()) {
         System.setProperty(name, p.getProperty(name));
      }
      Security.addProvider(new VecsProvider());
      service = new ClassPathXmlApplicationContext("standalone.xml");
      ((Server) service.getBean("httpServer")).start();
      awaitService(vc);
   }

   /**
    * A vCenter stand-in seeded from stubs/vcsim.properties, naming the service at vsmPort, on those
    * ports (0: a free one).
    */
   static VcSim startVc(int vsmPort, int port, int httpsPort) throws Exception {
      makeKeyStores();
      Properties cfg = VcSim.load(new File(HOSTS, "../vcsim.properties").getPath());
      cfg.setProperty("port", Integer.toString(port));
      cfg.setProperty("https.port", Integer.toString(httpsPort));
      cfg.setProperty("https.keystore", new File(KEYS, "vsm.p12").getPath());
      cfg.setProperty("task.delayMs", "100");
      cfg.setProperty("extension.com.vmware.vim.vsm.server.management", "http://localhost:" + vsmPort + "/vsm/api");
      VcSim sim = new VcSim(cfg);
      sim.start();
      return sim;
   }

   /** The service started from Main in a JVM of its own, against that vCenter stand-in. */
   static Process startServiceProcess(VcSim sim, int port) throws Exception {
      List<String> cmd = new ArrayList<>();
      cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
      cmd.add("-Djava.security.properties=" + new File(HOSTS, "../src/main/resources/vks.java.security"));
      Properties p = serviceProperties(sim, port);
      for (String name : p.stringPropertyNames()) {
         cmd.add("-D" + name + "=" + p.getProperty(name));
      }
      cmd.add("-cp");
      cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
      cmd.add("com.vmware.vsm.utils.Main");
      Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(new File(HOSTS, "target/service-" + port + ".log")).start();
      try {
         awaitService(sim);
      } catch (AssertionError e) {
         process.destroy();
         throw e;
      }
      return process;
   }

   /** A client of the stand-in logged in as user:NAME:PASSWORD or extension:KEY. */
   static Client login(VcSim sim, String login) {
      Client client = Client.Factory.createClient(URI.create("http://localhost:" + sim.getPort() + "/sdk"),
            version8.class, new HttpClientConfigurationImpl());
      ApiClient.login(client, login);
      return client;
   }

   /** The management API as a logged-in user or extension of that vCenter stand-in. */
   static VServiceManager api(VcSim sim, String login) {
      return ApiClient.connect(login(sim, login));
   }

   /** The fault a management API call gives: its simple name (with the invalid property), or "none". */
   static String fault(VServiceManager api, String method, String... args) {
      try {
         ApiClient.call(api, method, args);
         return "none";
      } catch (InvalidArgument e) {
         return "InvalidArgument " + e.getInvalidProperty();
      } catch (Exception e) {
         return e.getClass().getSimpleName();
      }
   }

   /** The context vCenter passes the OVF consumer for the administrator's session vc holds. */
   static OvfConsumer.Context context(Client vc) {
      return OvfDriver.context(vc.getBinding().getSession().getId(), "administrator");
   }

   /** A VM's private (handed out at power-on) or public vService environments, from the OVF consumer. */
   static String environment(VcSim sim, String vm, boolean priv) {
      Client vc = login(sim, ADMIN);
      OvfConsumer ovf = OvfDriver.consumer(vc);
      ManagedObjectReference ref = new ManagedObjectReference("VirtualMachine", vm);
      return String.join("", priv ? ovf.notifyPowerOn(context(vc), ref, null)
            : ovf.retrievePublicOvfEnvironmentSections(context(vc), ref, null));
   }

   /** Calls until the result (or the fault thrown) passes the test, for 20 seconds at most. */
   static Object await(Callable<?> call, Predicate<Object> done) throws Exception {
      Object last = null;
      for (int i = 0; i < 200; i++) {
         try {
            last = call.call();
         } catch (Exception e) {
            last = e;
         }
         if (done.test(last)) {
            return last;
         }
         Thread.sleep(100);
      }
      fail("gave up, last: " + last);
      return null;
   }

   private static Properties serviceProperties(VcSim sim, int port) {
      Properties p = new Properties();
      p.setProperty("vsm.http.port", Integer.toString(port));
      p.setProperty("vc.proxy.port", Integer.toString(sim.getPort()));
      p.setProperty("vc.proxy.httpsPort", Integer.toString(sim.getHttpsPort()));
      p.setProperty("vks.dir", KEYS.getPath());
      p.setProperty("javax.net.ssl.trustStore", new File(KEYS, "TRUSTED_ROOTS.p12").getPath());
      p.setProperty("javax.net.ssl.trustStorePassword", "changeit");
      p.setProperty("vsm.resourceBundle.jar",
            "file:" + new File(HOSTS, "../../vsm-service/target/vsm-service-1.0-SNAPSHOT-resource-bundle.jar"));
      return p;
   }

   /** Waits until the service answers the administrator's queryProviders. */
   private static void awaitService(VcSim sim) throws Exception {
      await(() -> api(sim, ADMIN).queryProviders(null), r -> r instanceof ProviderInfo[]);
   }

   static synchronized void makeKeyStores() throws Exception {
      if (!new File(KEYS, "vsm.p12").exists()) {
         Process p = new ProcessBuilder("sh", new File(HOSTS, "../make-keystores.sh").getPath(), KEYS.getPath())
               .redirectErrorStream(true).start();
         p.getInputStream().readAllBytes();
         if (p.waitFor() != 0) {
            throw new IllegalStateException("make-keystores.sh failed");
         }
      }
   }

   static int freePort() throws Exception {
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }
}
