/*
 * Stand-in for a host program around the service (see README, "Stand-ins"): an external vService
 * provider, an extension in vCenter whose HTTP callback binds dependencies to values of a pool.
 */
package com.vmware.vsmhost;

import com.vmware.vim.binding.impl.vim.DescriptionImpl;
import com.vmware.vim.binding.impl.vim.ExtensionImpl;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.xml.vsm.BindDependencyResultEnum;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.BindDependencyType;
import com.vmware.vsm.xml.vsm.UnbindDependencyType;
import com.vmware.vsm.xml.vsm.VServiceEnvironmentSectionType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;
import com.vmware.vsm.xml.vsm.ValidateBindingType;
import com.vmware.vsm.xml.vsm.ValidationResultEnum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Registers its extension in vCenter if missing (logged in as the user vc.user/vc.password, when
 * given, who needs Extension.Register), logs in as that extension, serves its callback on a free loopback port, registers each provider
 * and points its callback at http://localhost:PORT/PROVIDER_ID. Each bound dependency takes one
 * value of the pool: validate answers red on an empty pool, yellow on the last value, else green;
 * bind puts the value in both environments (red on an empty pool); unbind returns it to the pool.
 * Requests run one at a time (the server's default executor), so the pool needs no lock.
 */
public class ExternalProvider {
   private static final String USAGE = String.join("\n",
         "usage: ExternalProvider --extension <key> [--pool <value>,...] --provider <field>=<value>,... [--provider ...]",
         "  --extension  the provider's extension key (registered in vCenter if missing)",
         "  --pool       the values handed out, one per bound dependency, e.g. 10.0.0.5,10.0.0.6",
         "  --provider   the ProviderInfo fields: id, vServiceType, name, description, privilegeId,",
         "               singleton, automaticBinding, e.g. id=pool1,vServiceType=ippool,name=Pool,",
         "               description=Addresses,privilegeId=Pool.Bind,singleton=true,automaticBinding=true",
         "  system properties: vc.url, vsm.url as for ApiClient; vc.user and vc.password: a user",
         "               who registers the extension in vCenter if it is not there yet");

   /** The namespace of the element that carries the value in the environments. */
   private static final String VALUE_NAMESPACE = "urn:vsmhost:pool";
   /** The service requires a thumbprint; plain http on loopback does not use it. */
   private static final String THUMBPRINT = String.join(":", Collections.nCopies(20, "00"));

   private final Deque<String> pool = new ArrayDeque<>();
   /** The value of each bound dependency, by "providerId entityId dependencyId". */
   private final Map<String, String> bound = new HashMap<>();

   public static void main(String[] args) throws Exception {
      String user = System.getProperty("vc.user");
      try {
         start(ApiClient.vCenter(), user == null ? null : "user:" + user + ":" + System.getProperty("vc.password"),
               args);
      } catch (IllegalArgumentException e) {
         System.err.println(e.getMessage() + "\n" + USAGE);
         System.exit(2);
      } catch (Throwable e) {
         ApiClient.print("fault", e, "");
         System.exit(1);
      }
   }

   /**
    * Serves a provider of these arguments, logged in to vCenter with that client (first as the
    * user login, when not null, to register the extension if missing); returns its server, which
    * the caller stops to stop the provider.
    */
   static HttpServer start(Client vc, String userLogin, String[] args) throws Throwable {
      ExternalProvider provider = new ExternalProvider();
      String extensionKey = null;
      List<String> providers = new ArrayList<>();
      for (int i = 0; i + 1 < args.length; i += 2) {
         if (args[i].equals("--extension")) {
            extensionKey = args[i + 1];
         } else if (args[i].equals("--pool")) {
            for (String v : args[i + 1].split(",")) {
               if (!v.isEmpty()) {
                  provider.pool.add(v);
               }
            }
         } else if (args[i].equals("--provider")) {
            providers.add(args[i + 1]);
         }
      }
      if (extensionKey == null || providers.isEmpty() || args.length % 2 != 0) {
         throw new IllegalArgumentException("--extension and --provider are required, each option takes a value");
      }

      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", provider::handle);
      server.start();
      String url = "http://localhost:" + server.getAddress().getPort() + "/";
      System.out.println("callback at " + url + " with pool " + provider.pool);

      try {
         if (userLogin != null) {
            ApiClient.login(vc, userLogin);
            ExtensionManager extensionManager = ApiClient.extensionManager(vc);
            if (extensionManager.findExtension(extensionKey) == null) {
               ExtensionImpl extension = new ExtensionImpl();
               extension.setKey(extensionKey);
               extension.setVersion("1.0");
               extension.setDescription(new DescriptionImpl(extensionKey, "External vService provider"));
               extensionManager.registerExtension(extension);
               System.out.println("registered extension " + extensionKey);
            }
         }
         ApiClient.login(vc, "extension:" + extensionKey);
         VServiceManager vsm = ApiClient.connect(vc);
         for (String spec : providers) {
            String[] pairs = spec.split(",");
            String id = ((ProviderInfo) ApiClient.build(ProviderInfo.class, pairs)).getId();
            ApiClient.call(vsm, "registerProvider", pairs);
            ApiClient.call(vsm, "configureProviderCallback", id, url + id, THUMBPRINT);
            System.out.println("registered provider " + spec + " with callback " + url + id);
         }
      } catch (Throwable e) {
         server.stop(0);
         throw e;
      }
      return server;
   }

   /** Answers one post of the service to http://localhost:PORT/PROVIDER_ID. */
   private void handle(HttpExchange exchange) throws IOException {
      String providerId = exchange.getRequestURI().getPath().substring(1);
      String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      System.out.println("request to provider " + providerId + ":\n" + request);
      String answer = "";
      int status = 200;
      try {
         Object o = XmlBindings.unmarshall(request);
         if (o instanceof BindDependencyType) {
            answer = XmlBindings.marshalToDocument(XmlBindings.VSM_FACTORY.createBindDependencyResult(
                  bind(providerId, (BindDependencyType) o)));
         } else if (o instanceof ValidateBindingType) {
            answer = XmlBindings.marshalToDocument(XmlBindings.VSM_FACTORY.createValidateBindingResult(validate()));
         } else if (o instanceof UnbindDependencyType) {
            UnbindDependencyType req = (UnbindDependencyType) o;
            String value = bound.remove(providerId + " " + req.getEntityId() + " " + req.getDependencyId());
            if (value != null) {
               pool.add(value);
            }
            answer = "freed " + value;
         } else {
            status = 400;
            answer = "unknown request " + o.getClass().getName();
         }
      } catch (Exception e) {
         status = 400;
         answer = "unreadable request: " + e;
      }
      System.out.println("answer " + status + ":\n" + answer + "\npool now " + pool);
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   private BindDependencyResultType bind(String providerId, BindDependencyType req) {
      BindDependencyResultType result = XmlBindings.VSM_FACTORY.createBindDependencyResultType();
      String key = providerId + " " + req.getEntityId() + " " + req.getDependencyId();
      String value = bound.containsKey(key) ? bound.get(key) : pool.poll();
      if (value == null) {
         result.setResult(BindDependencyResultEnum.RED);
         result.setMessage("The pool is empty");
         return result;
      }
      bound.put(key, value);
      result.setResult(BindDependencyResultEnum.GREEN);
      result.setMessage("Bound to " + value);
      result.setPrivateVServiceEnvironment(environment(req.getDependencyId(), value));
      result.setPublicVServiceEnvironment(environment(req.getDependencyId(), value));
      return result;
   }

   private static VServiceEnvironmentSectionType environment(String dependencyId, String value) {
      VServiceEnvironmentSectionType env = XmlBindings.VSM_FACTORY.createVServiceEnvironmentSectionType();
      env.setId(dependencyId);
      env.getAny().add(new JAXBElement<String>(new QName(VALUE_NAMESPACE, "Value"), String.class, value));
      return env;
   }

   private ValidateBindingResultType validate() {
      ValidateBindingResultType result = XmlBindings.VSM_FACTORY.createValidateBindingResultType();
      if (pool.isEmpty()) {
         result.setResult(ValidationResultEnum.RED);
         result.setMessage("The pool is empty");
      } else if (pool.size() == 1) {
         result.setResult(ValidationResultEnum.YELLOW);
         result.setMessage("One value left: " + pool.peek());
      } else {
         result.setResult(ValidationResultEnum.GREEN);
         result.setMessage(pool.size() + " values left");
      }
      return result;
   }
}
