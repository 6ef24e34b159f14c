/*
 * Stand-in for a host program around the service (see README, "Stand-ins"): the management API's
 * command-line client, the one short example of that API. ExternalProvider uses its helpers.
 */
package com.vmware.vsmhost;

import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.version.internal.version8;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vsm.CallFuture;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.version.version1;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vim.vmomi.core.Future;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Logs in to vCenter (system property vc.url) as a user or as a registered extension, calls one
 * management API method of the service (found in vCenter, or system property vsm.url) and prints
 * the result or the fault. Exit code 0 on a result, 1 on a fault, 2 on a usage error.
 */
public class ApiClient {
   private static final String USAGE = String.join("\n",
         "usage: ApiClient <login> <method> [<arg> ...]",
         "  <login>  user:<name>:<password>, or extension:<key> for an extension registered in vCenter",
         "  <method> a management API method, e.g. queryProviders, createDependency, bind,",
         "           registerProvider, configureProviderCallback, updatevServiceEnvironments",
         "  <arg>    a string as is (entity keys as Type:value, e.g. VirtualMachine:vm-1; XML as text),",
         "           or null; createDependency and updateDependency take the DependencyInfo fields,",
         "           registerProvider the ProviderInfo fields, as field=value args",
         "           (e.g. entityKey=VirtualMachine:vm-1 vServiceType=db name=db required=true)",
         "  system properties: vc.url (default http://localhost:8089/sdk), vsm.url (default: the",
         "           'management' server of extension com.vmware.vim.vsm in vCenter)");

   public static void main(String[] args) {
      if (args.length < 2) {
         System.err.println(USAGE);
         System.exit(2);
      }
      Client vc = vCenter();
      int rc = 0;
      try {
         login(vc, args[0]);
         Object result = call(connect(vc), args[1], Arrays.copyOfRange(args, 2, args.length));
         print("result", result == null ? "none" : result, "");
      } catch (IllegalArgumentException e) {
         System.err.println(e.getMessage() + "\n" + USAGE);
         rc = 2;
      } catch (Throwable e) {
         print("fault", e, "");
         rc = 1;
      } finally {
         vc.shutdown();
      }
      System.exit(rc);
   }

   /**
    * Prints a value: plain values and morefs on one line, arrays item by item, other objects (data
    * objects, faults, the plug-in's specs) public field by field, then getter by getter.
    */
   static void print(String label, Object v, String indent) {
      if (v instanceof Object[]) {
         Object[] items = (Object[]) v;
         System.out.println(indent + label + " (" + items.length + " items)");
         for (int i = 0; i < items.length; i++) {
            print("[" + i + "]", items[i], indent + "   ");
         }
         return;
      }
      if (v == null || v instanceof Enum || v instanceof ManagedObjectReference
            || v.getClass().getName().startsWith("java.") && !(v instanceof Throwable)) {
         System.out.println(indent + label + " = " + v);
         return;
      }
      System.out.println(indent + label + " = " + v.getClass().getName()
            + (v instanceof Throwable ? ": " + ((Throwable) v).getMessage() : ""));
      List<String> done = new ArrayList<>();
      try {
         for (Field f : v.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
               print(f.getName(), f.get(v), indent + "   ");
               done.add(f.getName().toLowerCase());
            }
         }
         Method[] methods = v.getClass().getMethods();
         Arrays.sort(methods, Comparator.comparing(Method::getName));
         for (Method m : methods) {
            String name = m.getName().replaceFirst("^(get|is)", "");
            if (m.getParameterCount() == 0 && !name.equals(m.getName()) && !name.isEmpty()
                  && !m.getDeclaringClass().getName().startsWith("java.") && !done.contains(name.toLowerCase())) {
               print(Character.toLowerCase(name.charAt(0)) + name.substring(1), m.invoke(v), indent + "   ");
            }
         }
      } catch (ReflectiveOperationException e) {
         System.out.println(indent + "   " + e);
      }
      if (v instanceof Throwable && ((Throwable) v).getCause() != null) {
         print("cause", ((Throwable) v).getCause(), indent + "   ");
      }
   }

   /** A client of the vCenter stand-in at vc.url, not logged in. */
   static Client vCenter() {
      URI uri = URI.create(System.getProperty("vc.url", "http://localhost:8089/sdk"));
      return Client.Factory.createClient(uri, version8.class, new HttpClientConfigurationImpl());
   }

   static ServiceInstanceContent content(Client vc) {
      return vc.createStub(ServiceInstance.class,
            new ManagedObjectReference("ServiceInstance", "ServiceInstance")).retrieveContent();
   }

   static ExtensionManager extensionManager(Client vc) {
      return vc.createStub(ExtensionManager.class, content(vc).getExtensionManager());
   }

   /** Logs in as user:NAME:PASSWORD or extension:KEY; the client then holds the session. */
   static void login(Client vc, String login) {
      String[] s = login.split(":", 3);
      SessionManager sessionManager = vc.createStub(SessionManager.class, content(vc).getSessionManager());
      if (s[0].equals("user") && s.length == 3) {
         sessionManager.login(s[1], s[2], null);
      } else if (s[0].equals("extension") && s.length == 2) {
         sessionManager.loginExtensionByCertificate(s[1], null);
      } else {
         throw new IllegalArgumentException("bad login: " + login);
      }
   }

   /** The management API of the service, called with the vCenter session the client holds. */
   static VServiceManager connect(Client vc) {
      return service(vc, version1.class).createStub(VServiceManager.class,
            new ManagedObjectReference("VServiceManager", "vsmMgmtApi"));
   }

   /**
    * A client of the service (system property vsm.url, else the 'management' server of extension
    * com.vmware.vim.vsm in vCenter) that sends the vCenter session the client vc holds.
    */
   static Client service(Client vc, Class<?> version) {
      String url = System.getProperty("vsm.url");
      if (url == null) {
         Extension vsm = extensionManager(vc).findExtension("com.vmware.vim.vsm");
         for (Extension.ServerInfo server : vsm == null || vsm.getServer() == null
               ? new Extension.ServerInfo[0] : vsm.getServer()) {
            if ("management".equals(server.getType())) {
               url = server.getUrl();
            }
         }
         if (url == null) {
            throw new IllegalStateException("vCenter lists no management server of com.vmware.vim.vsm");
         }
      }
      Client client = Client.Factory.createClient(URI.create(url), version, new HttpClientConfigurationImpl());
      client.getBinding().setSession(client.getBinding().createSession(vc.getBinding().getSession().getId()));
      return client;
   }

   /** "Type:value" to a moref. */
   static ManagedObjectReference moRef(String id) {
      int i = id.indexOf(':');
      if (i <= 0) {
         throw new IllegalArgumentException("not a moref (Type:value): " + id);
      }
      return new ManagedObjectReference(id.substring(0, i), id.substring(i + 1));
   }

   /**
    * Calls the method of that name taking that many arguments (a data object parameter takes all of
    * them as field=value), its value-returning form where the API has one, else its Future form.
    * Throws the fault as is.
    */
   static Object call(VServiceManager vsm, String name, String... args) throws Exception {
      Method method = null;
      for (Method m : VServiceManager.class.getMethods()) {
         Class<?>[] types = m.getParameterTypes();
         int n = types.length > 0 && types[types.length - 1] == Future.class ? types.length - 1 : types.length;
         if (types.length > 0 && m.getName().equals(name) && (n == args.length || n == 1 && types[0] != String.class)
               && (method == null || n == types.length)) {
            method = m;
         }
      }
      if (method == null) {
         throw new IllegalArgumentException("no method " + name + " taking " + args.length + " arguments");
      }
      Class<?>[] types = method.getParameterTypes();
      Object[] values = new Object[types.length];
      if (types[0] != String.class) {
         values[0] = build(types[0], args);
      } else {
         for (int i = 0; i < args.length; i++) {
            values[i] = "null".equals(args[i]) ? null : args[i];
         }
      }
      int last = types.length - 1;
      if (types[last] != Future.class) {
         return invoke(method, vsm, values);
      }
      Method form = method;
      return CallFuture.call(f -> {
         values[last] = f;
         invoke(form, vsm, values);
      });
   }

   /** Invokes the method, throwing its fault as is (faults are unchecked). */
   private static Object invoke(Method m, Object target, Object[] values) {
      try {
         return m.invoke(target, values);
      } catch (InvocationTargetException e) {
         throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
               : new RuntimeException(e.getCause());
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   /** A data object (DependencyInfo, ProviderInfo) with its public fields set from field=value. */
   static Object build(Class<?> type, String[] pairs) throws Exception {
      Object o = type.getDeclaredConstructor().newInstance();
      for (String pair : pairs) {
         int eq = pair.indexOf('=');
         if (eq < 0) {
            throw new IllegalArgumentException("not field=value: " + pair);
         }
         Field f;
         try {
            f = type.getField(pair.substring(0, eq));
         } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("no field " + pair.substring(0, eq) + " in " + type.getSimpleName());
         }
         String v = pair.substring(eq + 1);
         f.set(o, f.getType() == String.class ? ("null".equals(v) ? null : v) : (Object) Boolean.valueOf(v));
      }
      return o;
   }
}
