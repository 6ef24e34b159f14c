/*
 * Stand-in for the vendor binding managed object SessionManager (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;

public interface SessionManager extends ManagedObject {
   /** The session of the caller, null if not logged in. */
   UserSession getCurrentSession();

   String getDefaultLocale();

   /** Logs a user in; the new session becomes the caller's. */
   UserSession login(String userName, String password, String locale) throws InvalidLogin, InvalidLocale;

   /** Logs a registered extension in by the client certificate of the connection. */
   UserSession loginExtensionByCertificate(String extensionKey, String locale)
         throws InvalidLogin, InvalidLocale, NoClientCertificate;

   boolean sessionIsActive(String sessionId, String userName);
}
