/*
 * Standalone entry point: loads the Spring context from standalone.xml on the classpath, takes its
 * "httpServer" bean, starts it, and blocks until the server stops. The static context makes a
 * second start in the same JVM throw.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.vmomi.server.http.Server;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main
{
   private static Log _log = LogFactory.getLog(Main.class);

   private static AbstractApplicationContext _ctx;

   private static final String VSM_PROPERTY_FILE = "vsm.properties";
   private static final String LOG4J_PROPERTY_FILE = "log4j.properties";
   private static final String VSM_BEAN_FILE = "standalone.xml";

   public static void main(String[] args)
                              throws Exception
   {
      // _ctx is set below and never cleared, so a second call to main in the same JVM ends here.
      if (null != _ctx) {
         throw new IllegalStateException("vSphere vService Manager already initialized");
      }

      System.setProperty("log4j.configuration", LOG4J_PROPERTY_FILE);

      if (_log.isInfoEnabled()) {
         _log.info("Initializing Spring from '" + VSM_BEAN_FILE + "' and '" + VSM_PROPERTY_FILE + "'");
      }

      _ctx = new ClassPathXmlApplicationContext(VSM_BEAN_FILE);
      // The shutdown hook closes the context when the JVM exits, so the beans' destroy callbacks
      // run.
      _ctx.registerShutdownHook();
      Server vmomiServer = (Server) _ctx.getBean("httpServer");
      vmomiServer.start();
      // join blocks the main thread until the server terminates, which keeps main from returning.
      vmomiServer.join();
   }


}
