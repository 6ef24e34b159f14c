/* Stand-in for the vCenter server (see README, "Stand-ins"): the administrator's command line.
 * Usage: Admin <config file> <command> [args...]; sends it to the running stand-in's /vcsim/admin. */
package com.vmware.vcsim;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Admin {
   public static void main(String[] args) throws Exception {
      if (args.length < 2) {
         System.err.println("usage: Admin <config file> powerOn|powerOff|delete ID | unregisterExtension KEY"
               + " | logout SESSION | setOption NAME VALUE | events | sessions | list");
         System.exit(2);
      }
      Properties cfg = VcSim.load(args[0]);
      StringBuilder url = new StringBuilder("http://" + cfg.getProperty("host", "127.0.0.1") + ":"
            + cfg.getProperty("port", "8089") + "/vcsim/admin?cmd=" + URLEncoder.encode(args[1], "UTF-8"));
      for (int i = 2; i < args.length; i++) {
         url.append("&arg=").append(URLEncoder.encode(args[i], "UTF-8"));
      }
      HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
      int status = conn.getResponseCode();
      try (InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream()) {
         System.out.print(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      System.exit(status == 200 ? 0 : 1);
   }
}
