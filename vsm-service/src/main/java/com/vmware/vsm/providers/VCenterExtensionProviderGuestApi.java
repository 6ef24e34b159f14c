/*
 * Serves POST requests in which a guest asks to register a vCenter extension. The caller must send
 * an evs-token header that matches the token of some binding held by the provider. The XML body
 * must unmarshal to a RegisterExtensionType with no unsupported required sections. The provider
 * then registers the extension: a missing token gives 401, a bad body 400, no vCenter 500, and
 * success 200 with an empty body. The provider comes from the setter or from a Spring bean named
 * by the evsBeanName init parameter.
 */
package com.vmware.vsm.providers;

import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.utils.StringUtils;
import com.vmware.vsm.utils.XmlUtils;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.xml.evs.RegisterExtensionType;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class VCenterExtensionProviderGuestApi extends HttpServlet {
   private static Log _logger = LogFactory.getLog(VCenterExtensionProviderGuestApi.class);
   private static final long serialVersionUID = 1L;

   /**
    * The request header that carries the token handed out in the private vService environment.
    */
   private static final String EVS_TOKEN_HEADER_KEY = "evs-token"; 

   private VCenterExtensionProvider _extensionProvider;

   public void setExtensionProvider(final VCenterExtensionProvider extensionProvider) {
      _extensionProvider = extensionProvider;
   }

   @Override
   public void init() throws ServletException {
      super.init();
      // Without this parameter the servlet keeps whatever provider the setter injected. With it, a
      // missing root web application context makes getRequiredWebApplicationContext throw and init
      // fail.
      final String evsBeanName = getServletConfig().getInitParameter("evsBeanName");
      if (evsBeanName == null) {
         return;
      }
      final WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletConfig()
            .getServletContext());
      _extensionProvider = (VCenterExtensionProvider) ctx.getBean(evsBeanName);
   }

   private String getAuthenticationToken(final HttpServletRequest req) {
      return req.getHeader(EVS_TOKEN_HEADER_KEY);
   }

   @Override
   protected void doPost(final HttpServletRequest req, final HttpServletResponse resp)
         throws ServletException, IOException {
      // Try to authenticate
      final String authToken = getAuthenticationToken(req);
      // Null is rejected first because isValidAuthToken calls equals on the token; a missing or
      // unknown token both give 401.
      if (authToken == null || !_extensionProvider.isValidAuthToken(authToken)) {
         resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid authentication token");
         return;
      }

      // The whole body is read into a string before parsing so it can be quoted in the debug
      // messages below.
      final String requestStr = StringUtils.streamToString(req.getInputStream());

      RegisterExtensionType request;
      try{
         final Object o = XmlBindings.unmarshall(requestStr);
         if (!(o instanceof RegisterExtensionType)) {
            if (_logger.isDebugEnabled()) {
               _logger.debug("Unexpected type while unmarshalling POST request: " + requestStr);
            }
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Not a RegisterExtension request");
            return;
         }
         request = (RegisterExtensionType) o;
         // Unknown optional elements are ignored; unsupported required elements reject the request.
         if(XmlUtils.hasRequiredElements(request.getAny())) {
            if (_logger.isDebugEnabled()) {
               _logger.debug("RegisterExtension request contained required sections that are not supported: " + requestStr);
            }
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "The RegisterExtension request contains required sections that are not supported");
            return;
         }
      } catch (Exception e) {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Exception while unmarshalling POST request: " + requestStr);
         }
         resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Error parsing RegisterExtension request: " + e.getMessage());
         return;
      }

      // Registration runs only after authentication and request parsing have both succeeded.
      final String extensionKey = request.getKey();
      final String certificate = request.getCertificate();
      try {
         _extensionProvider.registerExtension(extensionKey, certificate);
      } catch (NoVCenterConnection e) {
         resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
               "Unable to contact vCenter server");
         return;
      }

      resp.setStatus(HttpServletResponse.SC_OK);
      // Closing the writer sends the 200 status with an empty body.
      resp.getWriter().close();
   }
}
