/*
 * Each public method fixes an event type and a verb. postDependencyEvent or postProviderEvent then
 * picks the entity and builds the text, and post adds the user and sends the event through the
 * connection's invoker. The user name is read from the Future passed in, so that Future must
 * belong to the management call being served. Every posting method declares NoVCenterConnection
 * except postProviderUpdated, which turns it into a SystemError.
 */
package com.vmware.vsm.vc;

import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.VsmConstants;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.utils.MoRefUtils;

/**
 * Posts one vCenter event per change made through the management API. Each event names the
 * entity, the dependency or provider, and the calling user (the user of the call's future).
 * Dependency events are attached to the consumer's VM or vApp, provider events to the root folder.
 */
public class VCenterEventManager {

   /**
    * Every event type id is the extension key, a dot, then the type, e.g. the key followed by
    * ".dependency.bound".
    */
   private static final String EVENT_PREFIX = VsmConstants.EXTENSION_KEY + ".";

   public static void postDependencyCreated(VcConnection vc, Dependency dependency, Future f)
         throws NoVCenterConnection {
      postDependencyEvent(vc, "dependency.created", dependency, "created", f);
   }

   public static void postDependencyUpdated(VcConnection vc, Dependency dependency, Future f)
         throws NoVCenterConnection {
      postDependencyEvent(vc, "dependency.updated", dependency, "updated", f);
   }

   public static void postDependencyReconfigured(VcConnection vc, Dependency dependency,
         Future f) throws NoVCenterConnection {
      postDependencyEvent(vc, "dependency.reconfigured", dependency, "reconfigured", f);
   }

   public static void postDependencyDestroyed(VcConnection vc, Dependency dependency, Future f)
         throws NoVCenterConnection {
      postDependencyEvent(vc, "dependency.destroyed", dependency, "destroyed", f);
   }

   public static void postDependencyBound(VcConnection vc, Dependency dependency,
         Provider provider, Future f) throws NoVCenterConnection {
      // The provider's description becomes part of the verb, so the text ends "... bound to
      // vService provider 'Backup' (com.example.ext:backup)".
      postDependencyEvent(vc, "dependency.bound", dependency,
            "bound to " + describe(provider), f);
   }

   public static void postDependencyUnbound(VcConnection vc, Dependency dependency,
         Provider provider, Future f) throws NoVCenterConnection {
      postDependencyEvent(vc, "dependency.unbound", dependency,
            "unbound from " + describe(provider), f);
   }

   public static void postProviderRegistered(VcConnection vc, Provider provider, Future f)
         throws NoVCenterConnection {
      postProviderEvent(vc, "provider.registered", provider, "registered", f);
   }

   /**
    * Called where no checked exception may pass, so a missing vCenter connection is a SystemError.
    */
   public static void postProviderUpdated(VcConnection vc, Provider provider, Future f) {
      try {
         postProviderEvent(vc, "provider.updated", provider, "updated", f);
      } catch (NoVCenterConnection e) {
         // The SystemError carries only this fixed text, not the NoVCenterConnection as its cause.
         throw new SystemError("Service not available");
      }
   }

   public static void postProviderUnregistered(VcConnection vc, Provider provider, Future f)
         throws NoVCenterConnection {
      postProviderEvent(vc, "provider.unregistered", provider, "unregistered", f);
   }

   private static void postDependencyEvent(VcConnection vc, String type, Dependency dependency,
         String what, Future f) throws NoVCenterConnection {
      // The consumer's entity key serves both as the event's entity, once turned into a moref, and
      // as part of the text, e.g. "vService dependency 'db' (d1) of VirtualMachine:vm-12 created".
      String entityKey = dependency.getConsumer().getEntityKey();
      post(vc, type, MoRefUtils.idToMoRef(entityKey), "vService dependency '"
            + dependency.getName() + "' (" + dependency.getId() + ") of " + entityKey + " " + what,
            f);
   }

   private static void postProviderEvent(VcConnection vc, String type, Provider provider,
         String what, Future f) throws NoVCenterConnection {
      // The root folder is fetched from the invoker on every provider event.
      post(vc, type, vc.getInvoker().getRootFolder(), describe(provider) + " " + what, f);
   }

   /** Example: "vService provider 'Backup' (com.example.ext:backup)". */
   private static String describe(Provider provider) {
      return "vService provider '" + provider.getName() + "' (" + provider.getUniqueKey() + ")";
   }

   private static void post(VcConnection vc, String type, ManagedObjectReference entity,
         String message, Future f) throws NoVCenterConnection {
      // Read once before the event is built, so the same name goes into both the user field and
      // the message.
      String user = VsmActivationValidator.getUserName(f);
      EventEx event = new EventEx();
      event.setEventTypeId(EVENT_PREFIX + type);
      event.setEntity(entity);
      event.setUserName(user);
      // e.g. "vService provider 'Backup' (com.example.ext:backup) registered" with user "admin"
      // becomes "... registered by user 'admin'".
      event.setMessage(message + " by user '" + user + "'");
      // This is the only call that reaches vCenter, so nothing is posted if any earlier step
      // throws.
      vc.getInvoker().postEvent(event);
   }
}
