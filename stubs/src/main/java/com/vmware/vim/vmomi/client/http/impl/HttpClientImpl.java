/*
 * Stand-in for the vmomi library's HTTP client (see README, "Stand-ins").
 * Stubs are proxies; each remote call is one HTTP POST (protocol: see server.http.Server).
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.common.Session;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.http.Server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;


public class HttpClientImpl implements Client, ProtocolBinding {
   private final URI uri;
   private final HttpConfiguration http;
   private volatile String sessionId;
   private volatile String sessionKey;

   public HttpClientImpl(URI uri, HttpClientConfiguration config) {
      this.uri = uri;
      this.http = config.getHttpConfiguration();
   }

   @SuppressWarnings("unchecked")
   public <T> T createStub(Class<T> type, ManagedObjectReference moRef) {
      InvocationHandler handler = (proxy, method, args) -> {
         if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
            case "equals":
               return args[0] instanceof ManagedObject && moRef.equals(((ManagedObject) args[0])._getRef());
            case "hashCode":
               return moRef.hashCode();
            default:
               return type.getSimpleName() + ":" + moRef;
            }
         }
         if (method.getName().equals("_getRef") && method.getParameterCount() == 0) {
            return moRef;
         }
         if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
         }
         return invoke(moRef, method, args == null ? new Object[0] : args);
      };
      return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
   }

   /** A trailing core Future is not sent: it gets the reply instead. */
   @SuppressWarnings("unchecked")
   private Object invoke(ManagedObjectReference moRef, Method method, Object[] args) throws Throwable {
      Class<?>[] types = method.getParameterTypes();
      int n = types.length;
      Future<Object> future = null;
      if (n > 0 && types[n - 1] == Future.class) {
         future = (Future<Object>) args[n - 1];
         n--;
      }
      // The call goes out as Java serialization of the reference, method name, parameter types and
      // arguments, not as the SOAP messages the vmomi library exchanges.
      Object[] reply = post(moRef, method.getName(), Arrays.copyOf(types, n), Arrays.copyOf(args, n));
      boolean isFault = (Boolean) reply[0];
      if (future == null) {
         if (isFault) {
            throw (Throwable) reply[1];
         }
         return reply[1];
      }
      if (isFault) {
         Throwable t = (Throwable) reply[1];
         future.setException(t instanceof Exception ? (Exception) t : new ClientException(t.toString(), t));
      } else {
         future.set(reply[1]);
      }
      return null;
   }

   private Object[] post(ManagedObjectReference moRef, String name, Class<?>[] types, Object[] args) {
      try {
         HttpURLConnection conn = open();
         conn.setDoOutput(true);
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
         if (sessionId != null) {
            conn.setRequestProperty(Server.SESSION_ID_HEADER, sessionId);
         }
         if (sessionKey != null) {
            conn.setRequestProperty(Server.SESSION_KEY_HEADER, sessionKey);
         }
         try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
            out.writeObject(moRef);
            out.writeObject(name);
            out.writeObject(types);
            out.writeObject(args);
         }
         int status = conn.getResponseCode();
         if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP status " + status + " from " + uri);
         }
         String newId = conn.getHeaderField(Server.SESSION_ID_HEADER);
         if (newId != null) {
            sessionId = newId;
         }
         String newKey = conn.getHeaderField(Server.SESSION_KEY_HEADER);
         if (newKey != null) {
            sessionKey = newKey;
         }
         try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream())) {
            return new Object[] { in.readBoolean(), in.readObject() };
         }
      } catch (IOException | ClassNotFoundException e) {
         throw new ClientException("Call " + name + " on " + uri + " failed: " + e, e);
      }
   }

   /** With a proxy, the request goes to the proxy in plain HTTP, its target the URI with the scheme http. */
   private HttpURLConnection open() throws IOException {
      if (http.getProxyHost() == null) {
         // An https connection here checks the server against the JVM's default trust settings,
         // because HttpConfigurationImpl drops the trust store it is given.
         return (HttpURLConnection) uri.toURL().openConnection();
      }
      int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
      URL url = new URL("http", uri.getHost(), port, uri.getRawPath());
      return (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
            new InetSocketAddress(http.getProxyHost(), http.getProxyPort())));
   }

   public ProtocolBinding getBinding() {
      return this;
   }

   /**
    * An empty body: this stub keeps no connection pool or threads to release.
    */
   public void shutdown() {
   }

   public Session createSession(String id) {
      return new Session(id);
   }

   /** Also forgets the server's session key, which belonged to the former session. */
   public void setSession(Session session) {
      sessionId = session == null ? null : session.getId();
      sessionKey = null;
   }

   public Session getSession() {
      return sessionId == null ? null : new Session(sessionId);
   }
}
