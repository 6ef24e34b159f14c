/*
 * Serves the jar file behind the given Spring resource through the SSO-authenticated file servlet
 * base, with the content type fixed as "application/jar".
 */
package com.vmware.vsm.rb;

import com.vmware.cis.services.common.sso.SsoAuthenticatedFileServlet;

import java.io.IOException;

import org.springframework.core.io.Resource;

/**
 * Serves the resource bundle jar file behind SSO authentication.
 */
public class ResourceBundleServlet extends SsoAuthenticatedFileServlet {
   public ResourceBundleServlet(Resource rbJarResource)
                                                    throws IOException {
      // getFile() needs the resource to resolve to a file on disk; otherwise it throws
      // IOException, and the constructor passes that on to its caller.
      super(rbJarResource.getFile().getAbsolutePath(),
                                                    "application/jar",
                                                    false,
                                                    null);
   }
}
