/* Stand-in for the vCenter server (see README, "Stand-ins"): the managed objects it serves, each
 * working on the VcSim state under its lock. */
package com.vmware.vcsim;

import com.vmware.vcsim.VcSim.Entity;
import com.vmware.vcsim.VcSim.Update;
import com.vmware.vim.binding.impl.vim.KeyValueImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.AuthorizationManager;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.fault.InvalidEvent;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.fault.NotFound;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RuntimeInfo;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.query.InvalidCollectorVersion;
import com.vmware.vim.binding.vmodl.query.InvalidProperty;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagedObjects {
   abstract static class Mo implements ManagedObject {
      final VcSim sim;
      final ManagedObjectReference ref;

      Mo(VcSim sim, ManagedObjectReference ref) {
         this.sim = sim;
         this.ref = ref;
      }

      public ManagedObjectReference _getRef() {
         return ref;
      }
   }

   public static class ServiceInstanceMo extends Mo implements ServiceInstance {
      ServiceInstanceMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      /**
       * Only the about info's API version, the root folder and six manager references are set
       * here; in vCenter, ServiceInstanceContent also carries other managers and about fields,
       * which stay null in this stub.
       */
      public ServiceInstanceContent retrieveContent() {
         ServiceInstanceContent c = new ServiceInstanceContent();
         AboutInfo about = new AboutInfo();
         about.setApiVersion(sim.apiVersion);
         c.setAbout(about);
         c.setRootFolder(VcSim.ROOT_FOLDER);
         c.setPropertyCollector(VcSim.PROPERTY_COLLECTOR);
         c.setSetting(VcSim.SETTING);
         c.setSessionManager(VcSim.SESSION_MANAGER);
         c.setAuthorizationManager(VcSim.AUTHORIZATION_MANAGER);
         c.setExtensionManager(VcSim.EXTENSION_MANAGER);
         c.setEventManager(VcSim.EVENT_MANAGER);
         return c;
      }
   }

   public static class SessionManagerMo extends Mo implements SessionManager {
      SessionManagerMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      public UserSession getCurrentSession() {
         synchronized (sim) {
            return sim.caller();
         }
      }

      public String getDefaultLocale() {
         return sim.defaultLocale;
      }

      public UserSession login(String userName, String password, String locale) {
         synchronized (sim) {
            VcSim.User u = sim.users.get(userName);
            if (u == null || !u.password.equals(password)) {
               throw new InvalidLogin();
            }
            return sim.openSession(userName, locale, false);
         }
      }

      /** No certificate travels over the plain-HTTP stand-in: a registered extension may log in. */
      public UserSession loginExtensionByCertificate(String extensionKey, String locale) {
         synchronized (sim) {
            if (!sim.extensions.containsKey(extensionKey)) {
               throw new InvalidLogin();
            }
            return sim.openSession(extensionKey, locale, true);
         }
      }

      /**
       * Checks only that the caller is logged in; vCenter also requires the
       * Sessions.ValidateSession privilege for this call.
       */
      public boolean sessionIsActive(String sessionId, String userName) {
         synchronized (sim) {
            sim.requireLogin(ref);
            UserSession us = sim.sessions.get(sessionId);
            return us != null && us.getUserName().equals(userName);
         }
      }
   }

   public static class ExtensionManagerMo extends Mo implements ExtensionManager {
      ExtensionManagerMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      public Extension[] getExtensionList() {
         synchronized (sim) {
            sim.requireLogin(ref);
            return sim.extensions.values().toArray(new Extension[0]);
         }
      }

      public Extension findExtension(String extensionKey) {
         synchronized (sim) {
            sim.requireLogin(ref);
            return sim.extensions.get(extensionKey);
         }
      }

      public void registerExtension(Extension extension) {
         synchronized (sim) {
            UserSession us = sim.requireLogin(ref);
            if (!sim.holds(us, "Extension.Register")) {
               throw new NoPermission(ref, "Extension.Register", null);
            }
            if (extension == null || extension.getKey() == null || sim.extensions.containsKey(extension.getKey())) {
               throw new InvalidArgument("extension.key");
            }
            sim.extensions.put(extension.getKey(), extension);
            sim.change(ref, "extensionList[\"" + extension.getKey() + "\"]", PropertyCollector.Change.Op.add, extension);
         }
      }

      /** Without a PEM the certificate would come from the connection, which plain HTTP has not. */
      public void setCertificate(String extensionKey, String certificatePem) {
         synchronized (sim) {
            sim.requireLogin(ref);
            if (!sim.extensions.containsKey(extensionKey)) {
               throw new NotFound();
            }
            if (certificatePem == null) {
               throw new NoClientCertificate();
            }
            sim.certificates.put(extensionKey, certificatePem);
         }
      }

      /** The data of the caller's extension; a session that is not an extension's gets NotFound. */
      private Map<String, String> data() {
         UserSession us = sim.requireLogin(ref);
         if (!us.isExtensionSession() || !sim.extensions.containsKey(us.getUserName())) {
            throw new NotFound();
         }
         return sim.extensionData.computeIfAbsent(us.getUserName(), k -> new LinkedHashMap<>());
      }

      public KeyValue[] queryExtensionData(String[] keys) {
         synchronized (sim) {
            Map<String, String> data = data();
            List<KeyValue> result = new ArrayList<>();
            for (Map.Entry<String, String> e : data.entrySet()) {
               if (keys == null || Arrays.asList(keys).contains(e.getKey())) {
                  result.add(new KeyValueImpl(e.getKey(), e.getValue()));
               }
            }
            return result.toArray(new KeyValue[0]);
         }
      }

      public void updateExtensionData(KeyValue[] values) {
         synchronized (sim) {
            Map<String, String> data = data();
            for (KeyValue kv : values) {
               data.put(kv.getKey(), kv.getValue());
            }
         }
      }

      public void clearExtensionData(String[] keys) {
         synchronized (sim) {
            Map<String, String> data = data();
            if (keys == null) {
               data.clear();
            } else {
               for (String key : keys) {
                  data.remove(key);
               }
            }
         }
      }
   }

   public static class OptionManagerMo extends Mo implements OptionManager {
      OptionManagerMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      /**
       * Only an exact option name is looked up; vCenter also treats a name ending in a dot as a
       * prefix that returns the whole subtree, and returns every option when no name is given.
       */
      public OptionValue[] queryView(String name) {
         synchronized (sim) {
            sim.requireLogin(ref);
            Object value = sim.options.get(name);
            if (value == null) {
               throw new InvalidName(name);
            }
            return new OptionValue[] { new OptionValue(name, value) };
         }
      }
   }

   public static class AuthorizationManagerMo extends Mo implements AuthorizationManager {
      AuthorizationManagerMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      public Privilege[] getPrivilegeList() {
         synchronized (sim) {
            sim.requireLogin(ref);
            Privilege[] result = new Privilege[sim.privileges.size()];
            for (int i = 0; i < result.length; i++) {
               result[i] = new Privilege(sim.privileges.get(i));
            }
            return result;
         }
      }

      /** A user's privileges hold on every entity; an extension holds them all; unknown sessions none. */
      public boolean[] hasPrivilegeOnEntity(ManagedObjectReference entity, String sessionId, String[] privId) {
         synchronized (sim) {
            sim.requireLogin(ref);
            sim.entity(entity);
            UserSession us = sim.sessions.get(sessionId);
            boolean[] result = new boolean[privId.length];
            for (int i = 0; i < privId.length; i++) {
               result[i] = sim.holds(us, privId[i]);
            }
            return result;
         }
      }
   }

   public static class EventManagerMo extends Mo implements EventManager {
      EventManagerMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      /**
       * Only a login is checked and taskInfo is ignored; in vCenter this call needs the
       * Global.LogEvent privilege, and taskInfo ties the event to a task.
       */
      public void postEvent(EventEx event, TaskInfo taskInfo) {
         synchronized (sim) {
            UserSession us = sim.requireLogin(ref);
            if (event == null) {
               throw new InvalidEvent();
            }
            if (event.getUserName() == null) {
               event.setUserName(us.getUserName());
            }
            sim.events.add(event);
            System.out.println(VcSim.describe(event));
         }
      }
   }

   public static class PropertyCollectorMo extends Mo implements PropertyCollector {
      PropertyCollectorMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      /** Does the spec's type (e.g. vim.option.OptionManager) name the object's type? */
      private static boolean typeMatches(TypeNameImpl type, ManagedObjectReference obj) {
         String name = type == null ? "" : type.getName();
         return name.substring(name.lastIndexOf('.') + 1).equals(obj.getType());
      }

      /** Watches the given paths of extensionList, sessionList and setting for the caller's session. */
      public ManagedObjectReference createFilter(FilterSpec spec, boolean partialUpdates) {
         // partialUpdates and each ObjectSpec's skip and selectSet are ignored, so only the listed
         // objects themselves are watched; the paths from every filter of a session merge into one
         // set, whereas vCenter keeps each filter apart.
         synchronized (sim) {
            UserSession us = sim.requireLogin(ref);
            Set<String> watched = new HashSet<>();
            for (ObjectSpec os : spec.getObjectSet()) {
               for (PropertySpec ps : spec.getPropSet()) {
                  if (!typeMatches(ps.getType(), os.getObj())) {
                     continue;
                  }
                  for (String path : ps.getPathSet()) {
                     if (sim.propertyValue(os.getObj(), path) == null) {
                        throw new InvalidProperty(path);
                     }
                     watched.add(os.getObj().getValue() + "/" + path);
                  }
               }
            }
            sim.filters.computeIfAbsent(us.getKey(), k -> new HashSet<>()).addAll(watched);
            return new ManagedObjectReference("PropertyFilter", "filter-" + ++sim.filterCount);
         }
      }

      /**
       * An empty or null version gives every watched property whole; a version gives the changes
       * after it, waiting for one at most propertyCollector.maxWaitSeconds (then null).
       */
      public UpdateSet waitForUpdatesEx(String version, Object options) {
         synchronized (sim) {
            UserSession us = sim.requireLogin(ref);
            Set<String> watched = sim.filters.getOrDefault(us.getKey(), new HashSet<>());
            Map<ManagedObjectReference, List<Change>> changes = new LinkedHashMap<>();
            if (version == null || version.isEmpty()) {
               for (String w : watched) {
                  String[] objPath = w.split("/", 2);
                  ManagedObjectReference obj = objectOf(objPath[0]);
                  Change c = new Change();
                  c.setName(objPath[1]);
                  c.setOp(Change.Op.assign);
                  c.setVal(sim.propertyValue(obj, objPath[1]));
                  changes.computeIfAbsent(obj, k -> new ArrayList<>()).add(c);
               }
               return updateSet(changes, ObjectUpdate.Kind.enter);
            }
            long since;
            try {
               since = Long.parseLong(version);
            } catch (NumberFormatException e) {
               throw new InvalidCollectorVersion();
            }
            if (since > sim.version) {
               throw new InvalidCollectorVersion();
            }
            long deadline = System.currentTimeMillis() + sim.maxWaitMs;
            while (true) {
               for (Update u : sim.log) {
                  String name = u.change.getName();
                  String root = name.split("[\\[.]", 2)[0];
                  if (u.version > since && watched.contains(u.obj.getValue() + "/" + root)) {
                     changes.computeIfAbsent(u.obj, k -> new ArrayList<>()).add(u.change);
                  }
               }
               if (!changes.isEmpty()) {
                  return updateSet(changes, ObjectUpdate.Kind.modify);
               }
               sim.requireLogin(ref);
               long left = deadline - System.currentTimeMillis();
               if (left <= 0 || sim.stopped) {
                  return null;
               }
               since = sim.version;
               try {
                  sim.wait(left);
               } catch (InterruptedException e) {
                  return null;
               }
            }
         }
      }

      private static ManagedObjectReference objectOf(String value) {
         for (ManagedObjectReference r : new ManagedObjectReference[] { VcSim.EXTENSION_MANAGER, VcSim.SESSION_MANAGER,
               VcSim.SETTING }) {
            if (r.getValue().equals(value)) {
               return r;
            }
         }
         throw new IllegalStateException(value);
      }

      private UpdateSet updateSet(Map<ManagedObjectReference, List<Change>> changes, ObjectUpdate.Kind kind) {
         List<ObjectUpdate> objects = new ArrayList<>();
         for (Map.Entry<ManagedObjectReference, List<Change>> e : changes.entrySet()) {
            ObjectUpdate ou = new ObjectUpdate();
            ou.setKind(kind);
            ou.setObj(e.getKey());
            ou.setChangeSet(e.getValue().toArray(new Change[0]));
            objects.add(ou);
         }
         FilterUpdate fu = new FilterUpdate();
         fu.setObjectSet(objects.toArray(new ObjectUpdate[0]));
         UpdateSet us = new UpdateSet();
         us.setVersion(Long.toString(sim.version));
         us.setFilterSet(new FilterUpdate[] { fu });
         return us;
      }

      /** Task "info"; tasks that are not known are left out. */
      public RetrieveResult retrievePropertiesEx(FilterSpec[] specSet, RetrieveOptions options) {
         // The options argument is ignored, so maxObjects and paging by token are not offered as
         // they are in vCenter.
         synchronized (sim) {
            sim.requireLogin(ref);
            List<ObjectContent> objects = new ArrayList<>();
            for (FilterSpec spec : specSet) {
               for (ObjectSpec os : spec.getObjectSet()) {
                  ManagedObjectReference obj = os.getObj();
                  List<DynamicProperty> props = new ArrayList<>();
                  if (!sim.tasks.containsKey(obj.getValue())) {
                     continue;
                  }
                  for (PropertySpec ps : spec.getPropSet()) {
                     if (!typeMatches(ps.getType(), obj)) {
                        continue;
                     }
                     for (String path : ps.getPathSet()) {
                        if (!path.equals("info")) {
                           throw new InvalidProperty(path);
                        }
                        props.add(new DynamicProperty(path, sim.tasks.get(obj.getValue())));
                     }
                  }
                  ObjectContent oc = new ObjectContent();
                  oc.setObj(obj);
                  oc.setPropSet(props.toArray(new DynamicProperty[0]));
                  objects.add(oc);
               }
            }
            RetrieveResult result = new RetrieveResult();
            result.setObjects(objects.toArray(new ObjectContent[0]));
            return result;
         }
      }
   }

   abstract static class EntityMo extends Mo {
      EntityMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      /** The entity, for a logged-in caller; ManagedObjectNotFound once deleted. */
      Entity entity() {
         sim.requireLogin(ref);
         return sim.entity(ref);
      }

      public String getName() {
         synchronized (sim) {
            return entity().name;
         }
      }

      public ManagedObjectReference getParent() {
         synchronized (sim) {
            return entity().parent;
         }
      }

      /** Null when there is none: the bindings give an unset array as null. */
      public ManagedObjectReference[] getRecentTask() {
         synchronized (sim) {
            List<ManagedObjectReference> tasks = entity().recentTasks;
            return tasks.isEmpty() ? null : tasks.toArray(new ManagedObjectReference[0]);
         }
      }
   }

   public static class VirtualMachineMo extends EntityMo implements VirtualMachine {
      VirtualMachineMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      public RuntimeInfo getRuntime() {
         // Only the power state is filled in; the other runtime fields that vCenter reports stay
         // unset.
         synchronized (sim) {
            RuntimeInfo ri = new RuntimeInfo();
            ri.setPowerState(PowerState.valueOf(entity().power));
            return ri;
         }
      }

      /** vAppConfig stays null until a reconfigure turns the vApp options on. */
      public ConfigInfo getConfig() {
         // Apart from vAppConfig, every field that vCenter's ConfigInfo carries stays unset in
         // this stub.
         synchronized (sim) {
            ConfigInfo ci = new ConfigInfo();
            ci.setVAppConfig(entity().vAppConfig);
            return ci;
         }
      }

      public ManagedObjectReference getResourcePool() {
         // This returns the same reference as getParent; in vCenter a virtual machine's parent is
         // its folder, and its resource pool is a separate property.
         synchronized (sim) {
            return entity().parent;
         }
      }

      public ManagedObjectReference reconfigure(ConfigSpec spec) {
         synchronized (sim) {
            Entity e = entity();
            // Of the ConfigSpec, only vAppConfig is applied; vCenter applies the other fields of a
            // reconfigure as well.
            return sim.startTask(e, "reconfigure", () -> {
               if (spec.getVAppConfig() != null) {
                  e.vAppConfig = spec.getVAppConfig();
               }
            });
         }
      }
   }

   public static class VirtualAppMo extends EntityMo implements VirtualApp {
      VirtualAppMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      public Summary getSummary() {
         // Only the vApp state is filled in; the other summary fields of vCenter stay unset.
         synchronized (sim) {
            Summary s = new Summary();
            s.setVAppState(VAppState.valueOf(entity().power));
            return s;
         }
      }
   }

   public static class TaskMo extends Mo implements Task {
      TaskMo(VcSim sim, ManagedObjectReference ref) {
         super(sim, ref);
      }

      public TaskInfo getInfo() {
         synchronized (sim) {
            sim.requireLogin(ref);
            return sim.tasks.get(ref.getValue());
         }
      }
   }
}
