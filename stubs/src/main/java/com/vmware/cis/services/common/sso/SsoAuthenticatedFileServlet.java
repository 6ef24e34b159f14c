/*
 * Stand-in for the sign-in service's SsoAuthenticatedFileServlet (see README, "Stand-ins").
 * Serves one file with its content type on GET; the stand-in makes no sign-in check.
 */
package com.vmware.cis.services.common.sso;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SsoAuthenticatedFileServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;

   private final File file;
   private final String contentType;

   /** requireSignIn and signInConfig are taken and ignored. */
   public SsoAuthenticatedFileServlet(String filePath, String contentType, boolean requireSignIn,
         Object signInConfig) throws IOException {
      this.file = new File(filePath);
      this.contentType = contentType;
   }

   @Override
   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      if (!file.isFile()) {
         resp.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }
      resp.setContentType(contentType);
      resp.setContentLengthLong(file.length());
      Files.copy(file.toPath(), resp.getOutputStream());
   }
}
