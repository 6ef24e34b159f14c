/*
 * Stand-in for the vmomi library's HTTP server (see README, "Stand-ins").
 * Serves managed objects at one path and extra servlets at theirs, through Jetty.
 */
package com.vmware.vim.vmomi.server.http;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.impl.ServerFutureImpl;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionIdGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Wire protocol (shared with the client stand-in): each call is one HTTP POST to the path, whose
 * body is Java-serialized: the ManagedObjectReference, the method name, the parameter types
 * (Class[], without a trailing core Future) and the arguments (Object[]). The reply (status 200) is
 * Java-serialized: a boolean (true for a fault), then the return value or the fault.
 */
public class Server {
   /** Caller's vCenter session id; sent back when the server made a new id for a caller with none. */
   public static final String SESSION_ID_HEADER = "vmware-session-id";
   /** Key of the server session, when a SessionIdGenerator is set; sent back for a new session. */
   public static final String SESSION_KEY_HEADER = "vmomi-session-key";

   private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

   private String host;
   private int port;
   private String path = "/sdk";
   private final Map<String, ManagedObject> objects = new ConcurrentHashMap<>();
   private Map<String, HttpServlet> servlets = new HashMap<>();
   private ActivationValidator activationValidator;
   private SessionIdGenerator sessionIdGenerator;
   private String keyStorePath;
   private String keyStorePassword;
   private String keyStoreType;
   private final Map<String, Session> sessions = new ConcurrentHashMap<>();
   private org.eclipse.jetty.server.Server jetty;
   private ServerConnector connector;

   public void setHost(String host) {
      this.host = host;
   }

   public void setPort(int port) {
      this.port = port;
   }

   /** The bound port once started (useful with port 0). */
   public int getPort() {
      return connector != null ? connector.getLocalPort() : port;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public void setManagedObjects(List<ManagedObject> managedObjects) {
      for (ManagedObject mo : managedObjects) {
         addManagedObject(mo);
      }
   }

   /** Serves mo by its reference's value. */
   public void addManagedObject(ManagedObject mo) {
      objects.put(mo._getRef().getValue(), mo);
   }

   public void removeManagedObject(ManagedObject mo) {
      objects.remove(mo._getRef().getValue(), mo);
   }

   /** Servlets by path spec, e.g. "/vsm/extensionService". */
   public void setServlets(Map<String, HttpServlet> servlets) {
      this.servlets = servlets;
   }

   public void setActivationValidator(ActivationValidator activationValidator) {
      this.activationValidator = activationValidator;
   }

   public void setSessionIdGenerator(SessionIdGenerator sessionIdGenerator) {
      this.sessionIdGenerator = sessionIdGenerator;
   }

   /** With a key store set, the server speaks HTTPS only. */
   public void setKeyStorePath(String keyStorePath) {
      this.keyStorePath = keyStorePath;
   }

   public void setKeyStorePassword(String keyStorePassword) {
      this.keyStorePassword = keyStorePassword;
   }

   public void setKeyStoreType(String keyStoreType) {
      this.keyStoreType = keyStoreType;
   }

   /** The session of the call running on this thread, or null outside a call. */
   public static Session currentSession() {
      return CURRENT.get();
   }

   public void start() throws Exception {
      jetty = new org.eclipse.jetty.server.Server();
      if (keyStorePath != null) {
         SslContextFactory.Server ssl = new SslContextFactory.Server();
         ssl.setKeyStorePath(keyStorePath);
         ssl.setKeyStorePassword(keyStorePassword);
         if (keyStoreType != null) {
            ssl.setKeyStoreType(keyStoreType);
         }
         connector = new ServerConnector(jetty, ssl);
      } else {
         connector = new ServerConnector(jetty);
      }
      connector.setHost(host);
      connector.setPort(port);
      jetty.addConnector(connector);
      ServletContextHandler context = new ServletContextHandler();
      context.setContextPath("/");
      // "/sdk/*" also matches "/sdk" itself.
      context.addServlet(new ServletHolder(new CallServlet()), path + "/*");
      for (Map.Entry<String, HttpServlet> e : servlets.entrySet()) {
         context.addServlet(new ServletHolder(e.getValue()), e.getKey());
      }
      jetty.setHandler(context);
      jetty.start();
   }

   public void join() throws InterruptedException {
      jetty.join();
   }

   public void stop() throws Exception {
      jetty.stop();
   }

   private Session findSession(HttpServletRequest req, HttpServletResponse resp) {
      String id = req.getHeader(SESSION_ID_HEADER);
      if (sessionIdGenerator != null) {
         String key = req.getHeader(SESSION_KEY_HEADER);
         Session s = key == null ? null : sessions.get(key);
         if (s != null && Objects.equals(s.getId(), id)) {
            return s;
         }
         key = sessionIdGenerator.generateId(id);
         s = new Session(id, key, sessions);
         sessions.put(key, s);
         resp.setHeader(SESSION_KEY_HEADER, key);
         return s;
      }
      if (id == null) {
         id = UUID.randomUUID().toString();
         resp.setHeader(SESSION_ID_HEADER, id);
      }
      return sessions.computeIfAbsent(id, k -> new Session(k, k, sessions));
   }

   /** Runs one call; returns the activation holding its result or fault. */
   private Activation call(ObjectInputStream in, Session session) {
      ManagedObjectReference ref;
      String name;
      Class<?>[] types;
      Object[] args;
      try {
         ref = (ManagedObjectReference) in.readObject();
         name = (String) in.readObject();
         types = (Class<?>[]) in.readObject();
         args = (Object[]) in.readObject();
      } catch (Exception e) {
         Activation bad = new Activation(null, null, null, session);
         bad.setFault(new SystemError("Unreadable call: " + e));
         return bad;
      }
      ManagedObject target = objects.get(ref.getValue());
      Activation activation = new Activation(target, new ManagedMethod(name), args, session);
      if (target == null) {
         activation.setFault(new ManagedObjectNotFound());
         return activation;
      }
      CURRENT.set(session);
      try {
         if (activationValidator != null) {
            Validation validation = new Validation();
            activationValidator.validate(activation, validation);
            // A validator that returns without deciding lets the call through.
            if (validation.fault != null) {
               activation.setFault(validation.fault);
               return activation;
            }
         }
         Method async = findMethod(target, name, append(types, Future.class));
         if (async != null) {
            ServerFutureImpl future = new ServerFutureImpl(activation);
            try {
               async.invoke(target, append(args, future));
            } catch (InvocationTargetException e) {
               Throwable t = e.getCause();
               future.setException(t instanceof Exception ? (Exception) t : new SystemError(t.toString()));
            }
            try {
               future.get();
            } catch (ExecutionException e) {
               // the fault is in the activation
            }
         } else {
            Method plain = findMethod(target, name, types);
            if (plain == null) {
               activation.setFault(new SystemError("No method " + name + Arrays.toString(types)));
               return activation;
            }
            try {
               activation.setReturnValue(plain.invoke(target, args));
            } catch (InvocationTargetException e) {
               activation.setFault(e.getCause());
            }
         }
      } catch (Exception e) {
         activation.setFault(e);
      } finally {
         CURRENT.remove();
      }
      return activation;
   }

   private static Method findMethod(Object target, String name, Class<?>[] types) {
      try {
         Method m = target.getClass().getMethod(name, types);
         m.setAccessible(true);
         return m;
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   private static <T> T[] append(T[] array, T last) {
      T[] result = Arrays.copyOf(array, array.length + 1);
      result[array.length] = last;
      return result;
   }

   private static byte[] reply(boolean isFault, Object value) throws IOException {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
         out.writeBoolean(isFault);
         out.writeObject(value);
      }
      return buf.toByteArray();
   }

   private static class Validation implements ActivationValidator.Future {
      volatile Exception fault;

      public void setValid() {
      }

      public void setFault(Exception fault) {
         this.fault = fault;
      }
   }

   private class CallServlet extends HttpServlet {
      private static final long serialVersionUID = 1L;

      @Override
      protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         Session session = findSession(req, resp);
         Activation activation = call(new ObjectInputStream(req.getInputStream()), session);
         boolean isFault = activation.getFault() != null;
         byte[] body;
         try {
            body = reply(isFault, isFault ? activation.getFault() : activation.getReturnValue());
         } catch (IOException e) {
            body = reply(true, new SystemError("Reply not serializable: " + e));
         }
         resp.setContentType("application/x-java-serialized-object");
         resp.setContentLength(body.length);
         resp.getOutputStream().write(body);
      }
   }
}
