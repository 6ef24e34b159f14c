/* Stand-in for the vCenter server (see README, "Stand-ins"): its state, its two endpoints and the
 * administrator's commands. Run: VcSim <config file>; in tests: new VcSim(props).start() / stop(). */
package com.vmware.vcsim;

import com.vmware.vim.binding.impl.vim.DescriptionImpl;
import com.vmware.vim.binding.impl.vim.ExtensionImpl;
import com.vmware.vim.binding.impl.vim.vApp.VmConfigSpecImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vApp.VmConfigSpec;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.Change;
import com.vmware.vim.vmomi.server.http.Server;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VcSim {
   static final ManagedObjectReference SERVICE_INSTANCE = new ManagedObjectReference("ServiceInstance", "ServiceInstance");
   static final ManagedObjectReference ROOT_FOLDER = new ManagedObjectReference("Folder", "group-d1");
   static final ManagedObjectReference PROPERTY_COLLECTOR = new ManagedObjectReference("PropertyCollector", "propertyCollector");
   static final ManagedObjectReference SETTING = new ManagedObjectReference("OptionManager", "VpxSettings");
   static final ManagedObjectReference SESSION_MANAGER = new ManagedObjectReference("SessionManager", "SessionManager");
   static final ManagedObjectReference AUTHORIZATION_MANAGER = new ManagedObjectReference("AuthorizationManager", "AuthorizationManager");
   static final ManagedObjectReference EXTENSION_MANAGER = new ManagedObjectReference("ExtensionManager", "ExtensionManager");
   static final ManagedObjectReference EVENT_MANAGER = new ManagedObjectReference("EventManager", "EventManager");

   /** A folder, resource pool, VM or vApp. power: a VirtualMachine.PowerState or VirtualApp.VAppState name. */
   static class Entity {
      ManagedObjectReference ref;
      String name;
      ManagedObjectReference parent;
      String power;
      VmConfigSpec vAppConfig;
      List<ManagedObjectReference> recentTasks = new ArrayList<>();
      ManagedObject mo;
   }

   static class User {
      String password;
      Set<String> privileges;
   }

   /** One property change, as the property collector reports it. */
   static class Update {
      long version;
      ManagedObjectReference obj;
      Change change;
   }

   final Properties cfg;
   final String apiVersion;
   final String defaultLocale;
   final long taskDelayMs;
   final long maxWaitMs;
   final List<String> privileges = new ArrayList<>();
   final Map<String, User> users = new HashMap<>();

   final Map<String, Entity> entities = new LinkedHashMap<>();
   final Map<String, Extension> extensions = new TreeMap<>();
   final Map<String, String> certificates = new HashMap<>();
   final Map<String, Map<String, String>> extensionData = new HashMap<>();
   final Map<String, UserSession> sessions = new LinkedHashMap<>();
   /** Per vCenter session: the watched "objectValue/property" pairs of its filters. */
   final Map<String, Set<String>> filters = new HashMap<>();
   final Map<String, Object> options = new TreeMap<>();
   final Map<String, TaskInfo> tasks = new HashMap<>();
   final List<EventEx> events = new ArrayList<>();
   final List<Update> log = new ArrayList<>();
   long version;
   int taskCount;
   int filterCount;
   boolean stopped;

   Server server;
   Server https;

   public VcSim(Properties cfg) {
      this.cfg = cfg;
      apiVersion = cfg.getProperty("about.apiVersion", "6.0");
      defaultLocale = cfg.getProperty("locale", "en");
      taskDelayMs = Long.parseLong(cfg.getProperty("task.delayMs", "0"));
      maxWaitMs = 1000 * Long.parseLong(cfg.getProperty("propertyCollector.maxWaitSeconds", "60"));
      privileges.addAll(list("privileges"));
      for (String name : list("users")) {
         User u = new User();
         u.password = cfg.getProperty("user." + name + ".password", "");
         u.privileges = new HashSet<>(list("user." + name + ".privileges"));
         users.put(name, u);
      }
      options.putAll(withPrefix("option."));
      addEntity(ROOT_FOLDER, "Datacenters", null, null);
      for (String id : list("pools")) {
         addEntity(ref(id), cfg.getProperty("pool." + id + ".name", id), ROOT_FOLDER, null);
      }
      for (String id : list("vapps")) {
         addEntity(ref(id), cfg.getProperty("vapp." + id + ".name", id), ref(cfg.getProperty("vapp." + id + ".pool")),
               cfg.getProperty("vapp." + id + ".state", "stopped"));
      }
      for (String id : list("vms")) {
         Entity e = addEntity(ref(id), cfg.getProperty("vm." + id + ".name", id), ref(cfg.getProperty("vm." + id + ".pool")),
               cfg.getProperty("vm." + id + ".power", "poweredOff"));
         if (Boolean.parseBoolean(cfg.getProperty("vm." + id + ".vAppOptions"))) {
            e.vAppConfig = new VmConfigSpecImpl();
         }
      }
      for (String key : list("extensions")) {
         String p = "extension." + key + ".";
         Extension ext = new ExtensionImpl();
         ext.setKey(key);
         ext.setDescription(new DescriptionImpl(cfg.getProperty(p + "label", key), ""));
         List<Extension.ServerInfo> servers = new ArrayList<>();
         for (Map.Entry<String, String> s : withPrefix(p + "server.").entrySet()) {
            servers.add(new Extension.ServerInfo(s.getKey(), s.getValue()));
         }
         ext.setServer(servers.toArray(new Extension.ServerInfo[0]));
         extensions.put(key, ext);
      }
   }

   private List<String> list(String key) {
      List<String> result = new ArrayList<>();
      for (String s : cfg.getProperty(key, "").split(",")) {
         if (!s.trim().isEmpty()) {
            result.add(s.trim());
         }
      }
      return result;
   }

   /** The reference of an entity by its id: vm-N, resgroup-vN (vApp), resgroup-N (pool), group-dN. */
   static ManagedObjectReference ref(String id) {
      if (id == null) {
         return null;
      }
      String type = id.startsWith("vm-") ? "VirtualMachine" : id.startsWith("resgroup-v") ? "VirtualApp"
            : id.startsWith("resgroup-") ? "ResourcePool" : "Folder";
      return new ManagedObjectReference(type, id);
   }

   private Entity addEntity(ManagedObjectReference ref, String name, ManagedObjectReference parent, String power) {
      Entity e = new Entity();
      e.ref = ref;
      e.name = name;
      e.parent = parent;
      e.power = power;
      if (ref.getType().equals("VirtualMachine")) {
         e.mo = new ManagedObjects.VirtualMachineMo(this, ref);
      } else if (ref.getType().equals("VirtualApp")) {
         e.mo = new ManagedObjects.VirtualAppMo(this, ref);
      }
      entities.put(ref.getValue(), e);
      return e;
   }

   /** Starts the endpoints; after stop(), starts them again with the state kept. */
   public synchronized void start() throws Exception {
      stopped = false;
      server = new Server();
      server.setHost(cfg.getProperty("host", "127.0.0.1"));
      server.setPort(Integer.parseInt(cfg.getProperty("port", "8089")));
      server.setPath(cfg.getProperty("path", "/sdk"));
      server.setManagedObjects(Arrays.asList(new ManagedObjects.ServiceInstanceMo(this, SERVICE_INSTANCE),
            new ManagedObjects.SessionManagerMo(this, SESSION_MANAGER),
            new ManagedObjects.ExtensionManagerMo(this, EXTENSION_MANAGER),
            new ManagedObjects.OptionManagerMo(this, SETTING),
            new ManagedObjects.AuthorizationManagerMo(this, AUTHORIZATION_MANAGER),
            new ManagedObjects.EventManagerMo(this, EVENT_MANAGER),
            new ManagedObjects.PropertyCollectorMo(this, PROPERTY_COLLECTOR)));
      for (Entity e : entities.values()) {
         if (e.mo != null) {
            server.addManagedObject(e.mo);
         }
      }
      Map<String, HttpServlet> servlets = new HashMap<>();
      servlets.put("/vcsim/admin", new AdminServlet());
      server.setServlets(servlets);
      server.start();
      if (cfg.getProperty("https.keystore") != null) {
         https = new Server();
         https.setHost(cfg.getProperty("host", "127.0.0.1"));
         https.setPort(Integer.parseInt(cfg.getProperty("https.port", "8443")));
         https.setPath("/sdk/vimService");
         https.setKeyStorePath(cfg.getProperty("https.keystore"));
         https.setKeyStorePassword(cfg.getProperty("https.keystore.password", "changeit"));
         https.setKeyStoreType(cfg.getProperty("https.keystore.type", "PKCS12"));
         Map<String, HttpServlet> httpsServlets = new HashMap<>();
         httpsServlets.put("/sdk/vimServiceVersions.xml", new VersionsServlet());
         httpsServlets.put("/vsm/*", new ForwardServlet());
         https.setServlets(httpsServlets);
         https.start();
      }
   }

   public void stop() throws Exception {
      synchronized (this) {
         stopped = true;
         notifyAll();
      }
      if (https != null) {
         https.stop();
      }
      server.stop();
   }

   /** The port of the vmomi endpoint (HTTP), also for the admin commands. */
   public int getPort() {
      return server.getPort();
   }

   /** The HTTPS (reverse proxy) port, -1 without a key store. */
   public int getHttpsPort() {
      return https == null ? -1 : https.getPort();
   }

   // ---- helpers for the managed objects (call with this object's lock held) ----

   /** The caller's vCenter session, null when not logged in. */
   UserSession caller() {
      com.vmware.vim.vmomi.server.session.Session s = Server.currentSession();
      return s == null ? null : sessions.get(s.getId());
   }

   /** The caller's session; a caller that is not logged in gets NoPermission (not authenticated). */
   UserSession requireLogin(ManagedObjectReference obj) {
      UserSession us = caller();
      if (us == null) {
         throw new NoPermission(obj, "System.View", null);
      }
      return us;
   }

   boolean holds(UserSession us, String privilege) {
      if (us == null) {
         return false;
      }
      if (us.isExtensionSession()) {
         return true;
      }
      User u = users.get(us.getUserName());
      return u != null && (u.privileges.contains("*") || u.privileges.contains(privilege));
   }

   Entity entity(ManagedObjectReference ref) {
      Entity e = ref == null ? null : entities.get(ref.getValue());
      if (e == null) {
         // The fault carries no obj here, whereas vCenter sets ManagedObjectNotFound.obj to the
         // reference that was not found.
         throw new ManagedObjectNotFound();
      }
      return e;
   }

   /** Records a property change and wakes the waiting collectors. */
   void change(ManagedObjectReference obj, String name, Change.Op op, Object val) {
      Update u = new Update();
      u.version = ++version;
      u.obj = obj;
      u.change = new Change();
      u.change.setName(name);
      u.change.setOp(op);
      u.change.setVal(val);
      log.add(u);
      notifyAll();
   }

   /** Makes the caller's vCenter session that of userName (the session id stays the caller's). */
   UserSession openSession(String userName, String locale, boolean extension) {
      String id = Server.currentSession().getId();
      if (sessions.containsKey(id)) {
         closeSession(id);
      }
      UserSession us = new UserSession();
      us.setKey(id);
      us.setUserName(userName);
      us.setLocale(locale == null ? defaultLocale : locale);
      us.setExtensionSession(extension);
      sessions.put(id, us);
      change(SESSION_MANAGER, "sessionList[\"" + id + "\"]", Change.Op.add, us);
      return us;
   }

   boolean closeSession(String id) {
      if (sessions.remove(id) == null) {
         return false;
      }
      filters.remove(id);
      change(SESSION_MANAGER, "sessionList[\"" + id + "\"]", Change.Op.remove, null);
      return true;
   }

   /** Starts a task on an entity; after task.delayMs it runs work and succeeds. */
   ManagedObjectReference startTask(Entity e, String name, Runnable work) {
      String id = "task-" + ++taskCount;
      ManagedObjectReference ref = new ManagedObjectReference("Task", id);
      // Only the name and state of the TaskInfo are set here; vCenter also fills in fields such as
      // key, entity and queue and start times.
      TaskInfo info = new TaskInfo();
      info.setName(new TypeNameImpl(name));
      info.setState(TaskInfo.State.running);
      tasks.put(id, info);
      server.addManagedObject(new ManagedObjects.TaskMo(this, ref));
      e.recentTasks.add(ref);
      if (e.recentTasks.size() > 10) {
         e.recentTasks.remove(0);
      }
      Runnable finish = () -> {
         synchronized (VcSim.this) {
            work.run();
            info.setState(TaskInfo.State.success);
         }
      };
      if (taskDelayMs <= 0) {
         finish.run();
      } else {
         new Thread(() -> {
            try {
               Thread.sleep(taskDelayMs);
            } catch (InterruptedException ex) {
               // finish now
            }
            finish.run();
         }).start();
      }
      return ref;
   }

   /** Current value of a watched property, or null when the object has no such property. */
   Object propertyValue(ManagedObjectReference obj, String path) {
      if (obj.equals(EXTENSION_MANAGER) && path.equals("extensionList")) {
         return extensions.values().toArray(new Extension[0]);
      }
      if (obj.equals(SESSION_MANAGER) && path.equals("sessionList")) {
         return sessions.values().toArray(new UserSession[0]);
      }
      if (obj.equals(SETTING) && path.equals("setting")) {
         List<OptionValue> values = new ArrayList<>();
         for (Map.Entry<String, Object> o : options.entrySet()) {
            values.add(new OptionValue(o.getKey(), o.getValue()));
         }
         return values.toArray(new OptionValue[0]);
      }
      // Every other object or property gives null here, whereas vCenter's property collector
      // reports any property that its managed objects define.
      return null;
   }

   // ---- administrator's commands ----

   /** Runs one administrator's command; returns its output, or throws IllegalArgumentException. */
   public synchronized String admin(String... cmd) {
      String arg = cmd.length > 1 ? cmd[1] : null;
      StringBuilder out = new StringBuilder();
      switch (cmd[0]) {
      case "powerOn":
      case "powerOff": {
         Entity e = adminEntity(arg);
         boolean on = cmd[0].equals("powerOn");
         boolean vm = e.ref.getType().equals("VirtualMachine");
         // A vApp goes straight from stopped to started, or back, when the task finishes;
         // vCenter's VirtualApp passes through the starting and stopping states on the way.
         String state = vm ? (on ? "poweredOn" : "poweredOff") : (on ? "started" : "stopped");
         ManagedObjectReference task = startTask(e, cmd[0], () -> e.power = state);
         out.append(task.getValue()).append(' ').append(cmd[0]).append(' ').append(arg).append('\n');
         break;
      }
      case "delete": {
         Entity e = adminEntity(arg);
         entities.remove(arg);
         server.removeManagedObject(e.mo);
         out.append("deleted ").append(arg).append('\n');
         break;
      }
      case "unregisterExtension":
         if (extensions.remove(arg) == null) {
            throw new IllegalArgumentException("no extension " + arg);
         }
         extensionData.remove(arg);
         certificates.remove(arg);
         change(EXTENSION_MANAGER, "extensionList[\"" + arg + "\"]", Change.Op.remove, null);
         out.append("unregistered ").append(arg).append('\n');
         break;
      case "logout":
         if (!closeSession(arg)) {
            throw new IllegalArgumentException("no session " + arg);
         }
         out.append("logged out ").append(arg).append('\n');
         break;
      case "setOption":
         if (cmd.length < 3) {
            throw new IllegalArgumentException("usage: setOption NAME VALUE");
         }
         options.put(arg, cmd[2]);
         change(SETTING, "setting[\"" + arg + "\"].value", Change.Op.assign, cmd[2]);
         out.append(arg).append(" = ").append(cmd[2]).append('\n');
         break;
      case "events":
         for (EventEx ev : events) {
            out.append(describe(ev)).append('\n');
         }
         break;
      case "sessions":
         for (UserSession us : sessions.values()) {
            out.append(us.getKey()).append(' ').append(us.getUserName())
                  .append(us.isExtensionSession() ? " (extension)" : "").append('\n');
         }
         break;
      case "list":
         for (Entity e : entities.values()) {
            out.append(e.ref.getType()).append(':').append(e.ref.getValue()).append(" \"").append(e.name).append('"')
                  .append(e.power == null ? "" : " " + e.power)
                  .append(e.ref.getType().equals("VirtualMachine") ? " vAppOptions=" + (e.vAppConfig != null) : "")
                  .append('\n');
         }
         for (Extension ext : extensions.values()) {
            out.append("Extension:").append(ext.getKey());
            if (certificates.containsKey(ext.getKey())) {
               out.append(" certificate=").append(subject(certificates.get(ext.getKey())));
            }
            for (Extension.ServerInfo s : ext.getServer() == null ? new Extension.ServerInfo[0] : ext.getServer()) {
               out.append(' ').append(s.getType()).append('=').append(s.getUrl());
            }
            out.append('\n');
         }
         break;
      default:
         throw new IllegalArgumentException("unknown command " + cmd[0]);
      }
      return out.toString();
   }

   private Entity adminEntity(String id) {
      Entity e = id == null ? null : entities.get(id);
      if (e == null || e.mo == null) {
         throw new IllegalArgumentException("no VM or vApp " + id);
      }
      return e;
   }

   /** The subject of a PEM certificate, or "(unreadable)". */
   private static String subject(String pem) {
      try {
         return ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
               new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))).getSubjectX500Principal().getName();
      } catch (CertificateException e) {
         return "(unreadable)";
      }
   }

   static String describe(EventEx ev) {
      return "event " + ev.getEventTypeId() + " entity=" + ev.getEntity() + " user=" + ev.getUserName() + ": "
            + ev.getMessage();
   }

   /** Admin commands over HTTP: GET or POST /vcsim/admin?cmd=NAME&arg=A&arg=B, plain-text reply. */
   private class AdminServlet extends HttpServlet {
      private static final long serialVersionUID = 1L;

      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         List<String> cmd = new ArrayList<>();
         cmd.add(req.getParameter("cmd") == null ? "" : req.getParameter("cmd"));
         if (req.getParameterValues("arg") != null) {
            cmd.addAll(Arrays.asList(req.getParameterValues("arg")));
         }
         resp.setContentType("text/plain");
         try {
            resp.getWriter().write(admin(cmd.toArray(new String[0])));
         } catch (IllegalArgumentException e) {
            resp.setStatus(400);
            resp.getWriter().write(e.getMessage() + "\n");
         }
      }
   }

   /** The namespaces and versions the server speaks: versions.NAMESPACE=CURRENT,PRIOR,... */
   private class VersionsServlet extends HttpServlet {
      private static final long serialVersionUID = 1L;

      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<namespaces version=\"1.0\">\n");
         for (String key : withPrefix("versions.").keySet()) {
            List<String> versions = list("versions." + key);
            xml.append("  <namespace>\n    <name>urn:").append(key).append("</name>\n");
            if (!versions.isEmpty()) {
               xml.append("    <version>").append(versions.get(0)).append("</version>\n    <priorVersions>\n");
               for (String v : versions.subList(1, versions.size())) {
                  xml.append("      <version>").append(v).append("</version>\n");
               }
               xml.append("    </priorVersions>\n");
            }
            xml.append("  </namespace>\n");
         }
         xml.append("</namespaces>\n");
         resp.setContentType("text/xml");
         resp.getWriter().write(xml.toString());
      }
   }

   /** The reverse proxy's route of /vsm/* to the service, at its management server's host and port. */
   private class ForwardServlet extends HttpServlet {
      private static final long serialVersionUID = 1L;

      @Override
      protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         URL target = new URL(new URL(cfg.getProperty("extension.com.vmware.vim.vsm.server.management")),
               req.getRequestURI());
         HttpURLConnection conn = (HttpURLConnection) target.openConnection();
         conn.setRequestMethod(req.getMethod());
         for (String name : Collections.list(req.getHeaderNames())) {
            conn.setRequestProperty(name, req.getHeader(name));
         }
         if (req.getMethod().equals("POST")) {
            conn.setDoOutput(true);
            req.getInputStream().transferTo(conn.getOutputStream());
         }
         resp.setStatus(conn.getResponseCode());
         resp.setContentType(conn.getContentType());
         try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in != null) {
               in.transferTo(resp.getOutputStream());
            }
         }
      }
   }

   /** The keys that start with prefix, without it, and their values, sorted by key. */
   private Map<String, String> withPrefix(String prefix) {
      Map<String, String> result = new TreeMap<>();
      for (String key : cfg.stringPropertyNames()) {
         if (key.startsWith(prefix)) {
            result.put(key.substring(prefix.length()), cfg.getProperty(key));
         }
      }
      return result;
   }

   public static Properties load(String path) throws IOException {
      Properties p = new Properties();
      try (Reader r = new FileReader(path)) {
         p.load(r);
      }
      return p;
   }

   public static void main(String[] args) throws Exception {
      if (args.length != 1) {
         System.err.println("usage: VcSim <config file>");
         System.exit(2);
      }
      VcSim sim = new VcSim(load(args[0]));
      sim.start();
      String host = sim.cfg.getProperty("host", "127.0.0.1");
      System.out.println("vCenter stand-in up: vmomi http://" + host + ":" + sim.getPort() + sim.cfg.getProperty("path", "/sdk")
            + ", admin http://" + host + ":" + sim.getPort() + "/vcsim/admin"
            + (sim.https == null ? "" : ", https://" + host + ":" + sim.getHttpsPort() + "/sdk/vimServiceVersions.xml"));
      sim.server.join();
   }
}
