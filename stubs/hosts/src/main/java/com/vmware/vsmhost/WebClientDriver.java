/* Stand-in for the web-client host (see README, "Stand-ins"): it plays the web client that calls the plug-in. */
package com.vmware.vsmhost;

import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vise.core.model.OperationResult;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vsm.impl.VsmMutationProvider;
import com.vmware.vsm.impl.VsmPropertyProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the web-client host for the plug-in: logs a user in to vCenter (system properties vc.url,
 * vc.user, vc.password; by default the stand-in on 8089 and its administrator), creates the
 * plug-in's two providers, calls the provider method named on the command line and prints the
 * result field by field.
 */
public class WebClientDriver {
   private static final String USAGE = String.join("\n",
         "usage: WebClientDriver <method> <entity> [<SpecType>] [field=value ...]",
         "  <method>   a method of VsmPropertyProvider (getAllVsmProviders, getExtensionVsmProviders,",
         "             getBoundDependencies, getValidateBindingResult, getVsmDependencies,",
         "             getVsmCompatibleProviders, getVsmRequiredUnboundDependencyNames)",
         "             or 'apply' of VsmMutationProvider",
         "  <entity>   a moref Type:value (e.g. VirtualMachine:vm-1) or a URI (urn:vri:...)",
         "  <SpecType> the class of the second argument, needed by apply: AddDependencySpec,",
         "             DependencyInfo, EditDependencySpec, VsmBindSpec, VsmUnbindSpec, RemoveDependencySpec",
         "  field=value sets a public field of the second argument; a dotted name reaches into",
         "             nested objects (info.name=db, bind.providerId=p1). Without SpecType and fields",
         "             the second argument is null.");

   public static void main(String[] args) throws Exception {
      if (args.length < 2) {
         System.err.println(USAGE);
         System.exit(2);
      }
      Client vc = ApiClient.vCenter();
      int rc;
      try {
         ApiClient.login(vc, "user:" + System.getProperty("vc.user", "administrator") + ":"
               + System.getProperty("vc.password", "secret"));
         VimSessionUtil.sessionId = vc.getBinding().getSession().getId();
         rc = call(vc, args);
      } catch (ReflectiveOperationException | IllegalArgumentException e) {
         System.err.println(e + "\n" + USAGE);
         rc = 2;
      } finally {
         vc.shutdown();
      }
      System.exit(rc);
   }

   /** Calls the method the arguments name and prints its result; 0 on success, 1 on a fault. */
   private static int call(Client vc, String[] args) throws Exception {
      Object[] providers = { new VsmPropertyProvider((objects, properties) -> names(vc, objects, properties)),
            new VsmMutationProvider() };
      String specType = null;
      List<String> fields = new ArrayList<>();
      for (String a : Arrays.asList(args).subList(2, args.length)) {
         if (a.contains("=")) {
            fields.add(a);
         } else {
            specType = a;
         }
      }
      Object target = null;
      Method method = null;
      for (Object p : providers) {
         for (Method m : p.getClass().getDeclaredMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (Modifier.isPublic(m.getModifiers()) && m.getName().equals(args[0])
                  && (specType == null || types.length == 2 && types[1].getSimpleName().equals(specType))) {
               if (method != null) {
                  throw new IllegalArgumentException("name the SpecType of " + args[0]);
               }
               target = p;
               method = m;
            }
         }
      }
      if (method == null) {
         throw new IllegalArgumentException("no method " + args[0] + " taking " + specType);
      }
      Class<?>[] types = method.getParameterTypes();
      Object[] values = new Object[types.length];
      values[0] = convert(args[1], types[0]);
      if (types.length == 2 && (specType != null || !fields.isEmpty())) {
         values[1] = types[1].getDeclaredConstructor().newInstance();
         for (String f : fields) {
            set(values[1], f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
         }
      }
      try {
         Object result = method.invoke(target, values);
         ApiClient.print("result", result, "");
         return result instanceof OperationResult && ((OperationResult) result).error != null ? 1 : 0;
      } catch (InvocationTargetException e) {
         ApiClient.print("fault", e.getCause(), "");
         return 1;
      }
   }

   /** The host's DataService: asks vCenter for the name of each entity. */
   static PropertyValue[] names(Client vc, Object[] objects, String[] properties) {
      List<PropertyValue> values = new ArrayList<>();
      for (Object o : objects) {
         if (o instanceof ManagedObjectReference && Arrays.asList(properties).contains("name")) {
            try {
               PropertyValue v = new PropertyValue();
               v.value = vc.createStub(ManagedEntity.class, (ManagedObjectReference) o).getName();
               v.resourceObject = o;
               values.add(v);
            } catch (RuntimeException e) {
               System.err.println("no name for " + o + ": " + e);
            }
         }
      }
      return values.toArray(new PropertyValue[0]);
   }

   /** Sets the public field at a dotted path, creating the objects on the way. */
   private static void set(Object o, String path, String value) throws Exception {
      String[] names = path.split("\\.");
      for (int i = 0; i < names.length - 1; i++) {
         Field f = o.getClass().getField(names[i]);
         if (f.get(o) == null) {
            f.set(o, f.getType().getDeclaredConstructor().newInstance());
         }
         o = f.get(o);
      }
      Field f = o.getClass().getField(names[names.length - 1]);
      f.set(o, convert(value, f.getType()));
   }

   private static Object convert(String s, Class<?> type) {
      if (type == ManagedObjectReference.class) {
         return ApiClient.moRef(s);
      }
      if (type == URI.class) {
         return URI.create(s);
      }
      if (type == boolean.class || type == Boolean.class) {
         return Boolean.valueOf(s);
      }
      return s;
   }
}
