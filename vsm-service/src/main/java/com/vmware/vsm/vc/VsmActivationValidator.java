/*
 * Decides whether incoming VMOMI calls may run. validate picks a check by the call's target type,
 * and each check ends by marking the future valid or setting a fault on it. Management calls look
 * up the caller's vCenter UserSession on first use, store it as VsmAuthData on the session and
 * reuse it afterwards; provider-only methods also need an extension session. OVF consumer calls
 * are checked against the session ID and user name in their context argument, with one session of
 * the "com.vmware.vim.vsm" user cached statically. The static helpers and privilege checks read
 * that stored auth data back through a ServerFuture.
 */
package com.vmware.vsm.vc;

import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.binding.vsm.fault.NoPermission;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;
import com.vmware.vsm.ovfconsumer.VsmOvfConsumer;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.StringUtils;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link VsmActivationValidator} validates calls to the VSM management API and
 * the OVF consumer API against vCenter user sessions, and checks the
 * privileges the calling session holds on vCenter entities.
 */
public class VsmActivationValidator implements ActivationValidator {
   private static Log _logger = LogFactory
                                    .getLog(VsmActivationValidator.class);
   /**
    * Must be set through setVc before any call is validated; session lookup, listener registration
    * and the privilege checks all go through this connection.
    */
   private VcConnection _vc;

   /**
    * Session auth data holding the vCenter user session of the caller.
    */
   private class VsmAuthData implements SessionAuthData {
      /**
       * Set once in the constructor; validateManagementActivation only builds this wrapper with a
       * non-null session, which isExtension and the static helpers rely on.
       */
      private UserSession      _userSession;

      public String getUser() {
         // Always null; callers get the user name from getUserSession() instead, as getUserName
         // and getProviderKey do.
         return null;
      }

      public void sessionClosed() { // no Op
      }

      public boolean isExtension() {
         return _userSession.isExtensionSession();
      }

      public UserSession getUserSession() {
         return _userSession;
      }

      public VsmAuthData(UserSession userSession) {
         _userSession = userSession;
      }
   }

   /**
    * Returns the vCenter UserSession key, not the VLSI session ID, so it only works after
    * validateManagementActivation has stored VsmAuthData; a null or foreign auth object fails the
    * instanceof test and yields the placeholder string.
    */
   public String getSessionId(com.vmware.vim.vmomi.core.Future future) {
      if (!(future instanceof ServerFuture)) {
         _logger.error("Unable to obtain session ID for non ServerFuture type");
         return "<Unknown session ID>";
      }
      ServerFuture serverFuture = (ServerFuture) future;

      Session session = serverFuture.getActivation().getSession();
      if (!(session.getAuthData() instanceof VsmAuthData)) {
         _logger.error("Unable to obtain session ID for non VsmAuthData type");
         return "<Unknown session ID>";
      }

      VsmAuthData authData = (VsmAuthData) session.getAuthData();
      return authData.getUserSession().getKey();
   }

   /**
    * Any failure falls back to whatever StringUtils.localeFromString(null) returns, so a missing
    * session or bad locale never fails the call.
    */
   public Locale getLocale(com.vmware.vim.vmomi.core.Future future) {
      try {

         if (!(future instanceof ServerFuture)) {
            return StringUtils.localeFromString(null);
         }

         ServerFuture serverFuture = (ServerFuture) future;

         Activation activation = serverFuture.getActivation();

         // An auth object of another type throws ClassCastException here, which the catch-all
         // turns into the fallback locale.
         VsmAuthData authData = (VsmAuthData) activation.getSession()
               .getAuthData();
         if (authData == null) {
            return StringUtils.localeFromString(null);
         }

         return StringUtils.localeFromString(authData.getUserSession()
               .getLocale());
      } catch (Throwable e) {
         // catch all, because we do not want to fail the call just because of
         // locale problems.
         return StringUtils.localeFromString(null);
      }
   }

   /**
    * Matching is by exact, case-sensitive method name only, so an overload or rename of these
    * methods changes which calls need an extension session.
    */
   private boolean isProviderOnlyMethod(ManagedMethod method) {
      String methodName = method.getName();

      return methodName.equals("registerProvider")
            || methodName.equals("unregisterProvider")
            || methodName.equals("configureProviderCallback")
            || methodName.equals("updatevServiceEnvironments")
            || methodName.equals("updateDependencyConfiguration");
   }

   private void validateManagementActivation(Activation activation,
         ActivationValidator.Future future) {
      VsmAuthData authData = (VsmAuthData) activation.getSession()
            .getAuthData();
      // Null auth data means this is the session's first management call; later calls skip the
      // vCenter lookup and use the stored UserSession.
      if (authData == null) {
         try {
            Session vlsiSession = activation.getSession();
            String sessionId = vlsiSession.getId();

            // The VLSI session ID is used directly as the vCenter session key; a null result means
            // vCenter does not know it.
            UserSession userSession = _vc.getUserSession(sessionId);
            if (userSession == null) {
               if (_logger.isWarnEnabled()) {
                  _logger.warn("Unable to obtain user session for session ID: '"
                        + sessionId
                        + "' when calling method '"
                        + activation.getMethod() + "'");
               }
               future.setFault(new NotSupported());
               return;
            }

            // Registration happens before the auth data is stored, so if it throws, the auth data
            // stays null and the next call retries the whole lookup.
            _vc.getVCenterListener().addSession(userSession.getKey(), vlsiSession);
            authData = new VsmAuthData(userSession);
            activation.getSession().setAuthData(authData);
         } catch (Throwable e) {
            // unexpected exception
            if (_logger.isErrorEnabled()) {
               _logger.error("Caught exception while validating activation for session ID: '"
                     + activation.getSession().getId()
                     + "' when calling method '"
                     + activation.getMethod()
                     + "'", e);
            }
            future.setFault(new NotSupported());
            return;
         }
      }

      // invocation of provider-only method requires to check if the session is
      // extension
      if (isProviderOnlyMethod(activation.getMethod())
            && !authData.isExtension()) {
         if (_logger.isWarnEnabled()) {
            // session is not extension
            _logger.warn("Session is not owned by an extension while caling provider-only method '"
                  + activation.getMethod() + "'");
         }
         future.setFault(new NotSupported());
         return;
      }

      // Reached only when auth data exists and, for provider-only methods, the session is an
      // extension session.
      future.setValid();
   }

   private void validateOvfConsumerActivation(Activation activation,
         ActivationValidator.Future future) {
      // The first argument is expected to be the OvfConsumer.Context; anything else, including
      // null, is rejected in the else branch below.
      Object[] methodArgs = activation.getArgs();
      Object object = methodArgs[0];
      if (object != null && object instanceof OvfConsumer.Context) {
         OvfConsumer.Context context = (OvfConsumer.Context) object;
         String sessionId = context.getSessionId();
         String userName = context.getUserName();
         try {
            boolean isVsmUser =
                  "com.vmware.vim.vsm".equals(userName);
            boolean cachedSession = isCachedSession(sessionId);

            // A VSM user whose session ID matches the cached one skips the remote check; every
            // other call asks vCenter. Example: with "A" cached, a VSM call with "A" is valid at
            // once, while one with "B" is checked by isSessionActive and, if active, replaces "A".
            if (!(isVsmUser && cachedSession)
                  && !_vc.getInvoker().isSessionActive(sessionId, userName)) {
               _logger.warn("Unable to obtain user session when calling method '"
                     + activation.getMethod().getName() + "'");
               future.setFault(new NotSupported());
            } else {
               // Update the cached VSM session if necessary
               if (isVsmUser && !cachedSession) {
                  // Only one session ID is kept, so the newest active VSM session replaces the
                  // cached one.
                  setSharedSessionId(sessionId);
               }
               future.setValid();
            }
         } catch (NoVCenterConnection e) {
            _logger.warn("No vCenter server connection.");
            // A lost vCenter connection is reported as a system error rather than NotSupported, so
            // callers can tell it apart from a rejected session.
            future.setFault(new SystemError("Service not available"));
         }
      } else {
         _logger.error("Rejecting call to the OVF consumer API when calling method "
               + activation.getMethod().getName());
         future.setFault(new NotSupported());
      }
   }

   private synchronized boolean isCachedSession(String sessionId) {
      // A null cache never matches; a null sessionId also never matches, because equals(null) is
      // false.
      return (_sharedSessionId != null && _sharedSessionId.equals(sessionId));
   }

   private synchronized void setSharedSessionId(String sessionId) {
      _sharedSessionId = sessionId;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.vim.vmomi.server.ActivationValidator#validate(com.vmware.vim
    * .vmomi.server.Activation, com.vmware.vim.vmomi.server.ActivationValidator.
    * Future)
    */
   @Override
   public void validate(Activation activation,
         ActivationValidator.Future future) {
      // The target's type alone selects the check.
      ManagedObject target = activation.getTarget();
      if (target instanceof ManagementApiImpl) {
         validateManagementActivation(activation, future);
      } else if (target instanceof VsmOvfConsumer) {
         validateOvfConsumerActivation(activation, future);
      }
   }

   /**
    * Returns null when the future is null or the session has no auth data; otherwise returns the
    * cached UserSession's user name.
    */
   public static String getUserName(java.util.concurrent.Future future) {
      ServerFuture sf = (ServerFuture) future;
      if (sf == null) {
         return null;
      }
      else {
         Session s = sf.getActivation().getSession();
         if (s != null && s.getAuthData() != null) {
            return ((VsmAuthData) s.getAuthData()).getUserSession().getUserName();
         }
      }
      return null;
   }

   /**
    * Returns the provider key for the Future, where 'future' is assumed to be
    * a serverFuture
    * @param f
    * @return
    */
   public static String getProviderKey(java.util.concurrent.Future<Void> f) {
      // Unlike getUserName, a null future is an error here rather than a null result.
      ServerFuture sf = (ServerFuture) f;
      if (sf == null) {
         throw new IllegalArgumentException();
      }
      else {
         Session s = sf.getActivation().getSession();
         if (s != null && s.getAuthData() != null) {
            VsmAuthData vsmAuthData = (VsmAuthData)s.getAuthData();
            if (!vsmAuthData.isExtension()) {
               // Can only be invoked by an extension
               return null;
            }
            else  {
               // Get the extension key
               return vsmAuthData.getUserSession().getUserName();
            }
         }
      }

      return null;
   }

   /**
    * Validate that the current session has the specified privilege on a
    * consumer.
    *
    * @param future
    * @param entityKey
    * @param moRefVariableName
    *           Name of field to be set in the exception in case of validation
    *           failure.
    * @param privilegeId
    * @return true if the session has privilege on the specified consumer
    * @throws NoVCenterConnection
    */
   public boolean validateVsmConsumerPrivilege(
         com.vmware.vim.vmomi.core.Future future, String entityKey,
         String moRefVariableName, String privilegeId)
         throws NoVCenterConnection {

      ManagedObjectReference moRef = MoRefUtils.idToMoRef(entityKey);

      // A null result means entityKey could not be turned into a managed object reference; the
      // caller gets InvalidArgument naming moRefVariableName.
      if (moRef == null) {
         if (_logger.isInfoEnabled()) {
            _logger.info("'" + entityKey + "' is not a valid managed object reference");
         }
         future.setException(new InvalidArgument(moRefVariableName));
         return false;
      }

      // Only vApps and virtual machines count as vService consumers; other entity types are
      // rejected before any privilege lookup.
      if (!MoRefUtils.isVApp(moRef) && !MoRefUtils.isVm(moRef)) {
         if (_logger.isInfoEnabled()) {
            _logger.info("'" + moRef + "' is not a vService consumer");
         }
         future.setException(new InvalidArgument(moRefVariableName));
         return false;
      }

      return validatePrivilegeOnMoRef(moRef, moRefVariableName, privilegeId,
            future);
   }

   /**
    * Validate that the current session has the specified privilege on the root
    * folder.
    *
    * @param future
    * @param privilegeId
    * @return true if the session has privilege on the root folder
    * @throws NoVCenterConnection
    */
   public boolean validateRootFolderPrivilege(String privilegeId,
         com.vmware.vim.vmomi.core.Future future) throws NoVCenterConnection {
      ManagedObjectReference moRef = _vc.getInvoker().getRootFolder();
      // The empty variable name is passed because the root folder does not come from a caller
      // argument, so InvalidArgument would name no parameter.
      return validatePrivilegeOnMoRef(moRef, "", privilegeId, future);
   }

   /**
    * Validate that the current session has the specified privilege on a
    * managed entity.
    *
    * @param future
    * @param moRef
    *           Managed entity on which the privilege should be validated.
    * @param moRefVariableName
    *           Name of field to be set in the exception in case of validation
    *           failure.
    * @param privilegeId
    * @return true if the session has privilege on the specified entity
    * @throws NoVCenterConnection
    */
   private boolean validatePrivilegeOnMoRef(ManagedObjectReference moRef,
         String moRefVariableName, String privilegeId,
         com.vmware.vim.vmomi.core.Future future) throws NoVCenterConnection {

      // Maps each outcome onto the future: a missing privilege gives NoPermission, a missing
      // object gives InvalidArgument for the named parameter, and the InternalError thrown by
      // hasPrivilegeOnMoRef for a null future gives SystemError. NoVCenterConnection is not caught
      // and goes to the caller.
      try {
         if (hasPrivilegeOnMoRef(moRef, privilegeId, future)) {
            return true;
         }

         if (_logger.isInfoEnabled()) {
            _logger.info("Session '" + getSessionId(future)
                  + "' does not hold the privilege '" + privilegeId
                  + "' on " + MoRefUtils.moRefToId(moRef));
         }
         future.setException(new NoPermission(moRef, privilegeId));
         return false;
      } catch (ManagedObjectNotFound e) {
         if (_logger.isInfoEnabled()) {
            _logger.info("Session '" + getSessionId(future)
                  + "' requested access to non-existent managed object '"
                  + moRef + "'");
         }
         future.setException(new InvalidArgument(moRefVariableName));
         return false;
      } catch (InternalError e) {
         // reported to the caller as the standard SDK system error
         future.setException(new SystemError("Service not available"));
         return false;
      }
   }

   /**
    * Unlike validateRootFolderPrivilege, this returns the raw answer and sets nothing on the
    * future; a null future throws InternalError.
    */
   public boolean hasPrivilegeOnRootFolder(String privilegeId,
         com.vmware.vim.vmomi.core.Future future) throws NoVCenterConnection {
      ServerFuture serverFuture = (ServerFuture) future;
      if (serverFuture == null) {
         _logger.info("An internal error occurred while validating permissions ");
         throw new InternalError("An internal error occurred while checking privileges");
      }

      VCenterFunctionInvoker invoker = _vc.getInvoker();
      ManagedObjectReference moRef = invoker.getRootFolder();
      String sessionId = getSessionId(future);

      return _vc.getInvoker().hasPrivilegeOnEntity(moRef, sessionId, privilegeId);
   }

   /**
    * Asks vCenter with the session key from getSessionId; ManagedObjectNotFound and
    * NoVCenterConnection go to the caller, which is how validatePrivilegeOnMoRef tells them apart.
    */
   public boolean hasPrivilegeOnMoRef(ManagedObjectReference moRef,
         String privilegeId, com.vmware.vim.vmomi.core.Future future)
         throws NoVCenterConnection, ManagedObjectNotFound {
      ServerFuture serverFuture = (ServerFuture) future;
      if (serverFuture == null) {
         _logger.info("An internal error occurred while validating permissions ");
         throw new InternalError("An internal error occurred while checking privileges");
      }

      String sessionId = getSessionId(future);
      return _vc.getInvoker().hasPrivilegeOnEntity(moRef, sessionId, privilegeId);
   }

   /**
    * Static, so one cached VSM session ID is shared by every instance of this validator.
    */
   private static String _sharedSessionId;

   /**
    * @param vc
    *           the vCenter connection to use
    */
   public void setVc(VcConnection vc) {
      _vc = vc;
   }
}
