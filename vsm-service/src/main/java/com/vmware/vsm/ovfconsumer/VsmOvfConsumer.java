/*
 * Serves the OvfConsumer interface by passing each asynchronous call to one of six delegate
 * objects. Spring injects four collaborators through the setters. afterPropertiesSet then builds
 * every delegate from those same four. Each Future-taking method wraps its delegate call between
 * startAction and endAction. startAction sets the thread locale, takes the repository lock and
 * records an action label. endAction commits, makes sure the Future is completed, logs the result,
 * releases the lock and clears the locale. The overloads without a Future always throw
 * IllegalStateException.
 */
package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.fault.OvfConsumerPowerOnFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.FutureUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.OstUtils;
import com.vmware.vsm.utils.StringUtils;
import com.vmware.vsm.vc.VcConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class VsmOvfConsumer implements OvfConsumer, InitializingBean {
   /**
    * Static, so it is shared by all instances; the isDebugEnabled guards below skip building OST
    * tree dumps unless debug logging is on.
    */
   private static Log _logger = LogFactory.getLog(VsmOvfConsumer.class);

   /**
    * Label of the action in progress. It is written in startAction after the lock is obtained and
    * read by every log line in endAction. As a single field it holds only one label at a time.
    */
   private String _currentAction;

   /**
    * Locked in startAction, then committed and unlocked in endAction, so every public asynchronous
    * method brackets its delegate's work with one lock/commit/unlock cycle.
    */
   private ObjectRepository _repo;

   private VcConnection _vcConnection;

   private L10n _l10n;

   private ProviderStubFactory _providerStubFactory;

   /**
    * This and the other delegate fields stay null until afterPropertiesSet runs. A call that
    * reaches a null delegate throws inside the try block and is answered with a SystemError.
    */
   private Annotation _annotation;

   private Validation _validation;

   private Registration _registration;

   private Cloning _cloning;

   private OvfEnvironments _ovfEnvironments;

   private Export _export;


   /**
    * Every delegate gets the same repository, connection, L10n and stub factory, so all setters
    * must have run first. Any collaborator still null at this point is passed on as null.
    */
   public void afterPropertiesSet() throws Exception  {
      _annotation = new Annotation(
         _repo, _vcConnection, _l10n, _providerStubFactory);

      _validation = new Validation(
         _repo, _vcConnection, _l10n, _providerStubFactory);

      _registration = new Registration(
         _repo, _vcConnection, _l10n, _providerStubFactory);

      _cloning = new Cloning(
         _repo, _vcConnection, _l10n, _providerStubFactory);

      _ovfEnvironments = new OvfEnvironments(
         _repo, _vcConnection, _l10n, _providerStubFactory);

      _export = new Export(
         _repo, _vcConnection, _l10n, _providerStubFactory);
   }

   public void setVcConnection(VcConnection vcConnection) {
      _vcConnection = vcConnection;
   }

   public void setObjectRepository(ObjectRepository repo) {
      _repo = repo;
   }

   public void setL10n(L10n l10n) {
      _l10n = l10n;
   }

   public void setProviderStubFactory(
      ProviderStubFactory providerStubFactory) {
      _providerStubFactory = providerStubFactory;
   }

   /**
    * The locale string is converted and stored per thread before the lock is taken. A lock failure
    * therefore leaves the locale set, because endAction is only reached from the callers' finally
    * blocks, which this call precedes.
    */
   private void startAction(String action, String locale) {
      L10n.setThreadLocale(StringUtils.localeFromString(locale));
      _repo.obtainLock();
      _currentAction = action;

      if (_logger.isInfoEnabled()) {
         _logger.info("Start: " + _currentAction);
      }
   }

   /**
    * The order matters. Changes are committed first; a commit that throws is logged and the rest
    * still runs. A Future the delegate never completed gets a SystemError, so the caller always
    * gets an answer. The lock is released only after the last log line reads _currentAction, and
    * the thread locale is cleared last so the thread does not keep it.
    */
   private void endAction(Future f) {
      try {
         _repo.commit();
      } catch (RuntimeException e) {
         _logger.error("Unable to commit the changes of '" + _currentAction + "'", e);
      }

      if (!f.isDone()) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Action '" + _currentAction + "' did not call f.set() or " +
               "f.setException(). Returning a SystemError to the caller.");
         }
         f.setException(new SystemError("Internal server error"));
      }

      FutureUtils.logResult(f, _logger);

      if (_logger.isInfoEnabled()) {
         _logger.info("End:   " + _currentAction);
      }
      _repo.releaseLock();

      L10n.setThreadLocale(null);
   }

   public void annotateOst(
      Context context,
      OstNode sourceOst,
      OstNode annotatedOst,
      KeyValue[] msgBundle,
      Future<OstResult> f) {

      // Pattern shared by every asynchronous method. Any Throwable from the delegate, Errors
      // included, is logged and turned into a SystemError on the Future. The finally block then
      // runs endAction whether the delegate succeeded, failed or threw.
      startAction("AnnotateOst", context.getLocale());
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Source OST:\n" + OstUtils.dumpTree(sourceOst));
            _logger.debug("Annotated OST:\n" + OstUtils.dumpTree(annotatedOst));
         }

         // The delegate is expected to complete f itself. If it returns without doing so,
         // endAction supplies the SystemError.
         _annotation.annotateOst(context, sourceOst, annotatedOst, msgBundle, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception while annotating OST", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   /**
    * Synchronous overload. It is never served; only the Future-taking form above does work.
    */
   public OstResult annotateOst(
      Context context,
      OstNode sourceOst,
      OstNode annotatedOst,
      KeyValue[] msgBundle) {

      throw new IllegalStateException();
   }

   public void validateInstantiationOst(
      Context context,
      OstNode instantiationOst,
      Future f) {

      startAction("ValidateInstantiationOst", context.getLocale());
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug(
               "InstantiationOst OST:\n" + OstUtils.dumpTree(instantiationOst));
         }

         // Passes the untyped Future straight through, so what the delegate sets on it is up to
         // Validation.
         _validation.validateInstantiationOst(context, instantiationOst, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception " +
               "while validating instantiation OST", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public void validateInstantiationOst(
      Context context,
      OstNode instantiationOst) {

      throw new IllegalStateException();
   }

   public void registerEntities(
      Context context,
      OstNode entityOst,
      Future f) {

      startAction("RegisterEntities", context.getLocale());
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Entity OST:\n" + OstUtils.dumpTree(entityOst));
         }

         // Registration handles both registerEntities and unregisterEntities below. Only this form
         // receives the Context.
         _registration.registerEntities(context, entityOst, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception " +
               "while registering entities", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public void registerEntities(Context context, OstNode entityOst) {
      throw new IllegalStateException();
   }

   public void unregisterEntities(
      Context context,
      ManagedObjectReference[] entities,
      Future f) {

      // The label, including the moRef list, is built before startAction runs, so MoRefUtils is
      // called before the lock is taken. No debug dump follows because the entities already appear
      // in the label.
      startAction("UnregisterEntities entities = " +
         MoRefUtils.moRefsToLogString(entities), context.getLocale());
      try {
         _registration.unregisterEntities(entities, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception " +
               "while unregistering entities", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public void unregisterEntities(Context context, ManagedObjectReference[] entity) {
      throw new IllegalStateException();
   }

   public void cloneEntities(
      Context context,
      OstNode sourceOst,
      OstNode cloneOst,
      Future<Void> f) {

      startAction("CloneEntities", context.getLocale());
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Source OST:\n" + OstUtils.dumpTree(sourceOst));
            _logger.debug("Clone OST:\n" + OstUtils.dumpTree(cloneOst));
         }

         // The Future is typed Void, so the delegate signals success only by completing it.
         _cloning.cloneEntities(context, sourceOst, cloneOst, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error(
               "Caught unexpected exception while cloning entities", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public void cloneEntities(
      Context context,
      OstNode sourceOst,
      OstNode cloneOst) {
      throw new IllegalStateException();
   }

   public void populateEntityOst(
      Context context,
      OstNode entityOst,
      Future<OstResult> f) {

      startAction("PopulateEntityOst", context.getLocale());
      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Entity OST:\n" + OstUtils.dumpTree(entityOst));
         }

         // Export is the only delegate that fills in an OstResult from an entity OST.
         _export.populateEntityOst(context, entityOst, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Caught unexpected exception " +
               "while populating entity OST", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public OstResult populateEntityOst(Context context, OstNode entityOst) {
      throw new IllegalStateException();
   }

   public void retrievePublicOvfEnvironmentSections(
      Context context,
      ManagedObjectReference vm,
      ManagedObjectReference parent,
      Future<String[]> f) {

      // Passes a null locale rather than context.getLocale(), so the thread locale is whatever
      // StringUtils.localeFromString returns for null.
      startAction("RetrievePublicOVFEnvironmentSections vm = " +
         MoRefUtils.moRefToLogString(vm) + " parent = " +
         MoRefUtils.moRefToLogString(parent), null);
      try {
         // Context is not forwarded; the delegate sees only the two references and the Future.
         _ovfEnvironments.retrievePublicOvfEnvironmentSections(vm, parent, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error(
               "Caught unexpected exception while retrieving public OVF environment", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public String[] retrievePublicOvfEnvironmentSections(
      Context context,
      ManagedObjectReference vm,
      ManagedObjectReference parent) {

      throw new IllegalStateException();
   }

   public void notifyPowerOn(
      Context context,
      ManagedObjectReference vm,
      ManagedObjectReference parent,
      Future<String[]> f) {

      // Like the method above, it uses a null locale and the same OvfEnvironments delegate. The
      // two differ only in which delegate method they call.
      startAction("Notify Power On vm = " + MoRefUtils.moRefToLogString(vm) +
         " parent = " + MoRefUtils.moRefToLogString(parent), null);
      try {
         _ovfEnvironments.notifyPowerOn(vm, parent, f);
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error(
               "Caught unexpected exception while retrieving public OVF environment", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   public String[] notifyPowerOn(
      Context context,
      ManagedObjectReference vm,
      ManagedObjectReference parent) throws OvfConsumerPowerOnFault {

      // Declares OvfConsumerPowerOnFault, but like the other synchronous overloads it only throws
      // IllegalStateException.
      throw new IllegalStateException();
   }

   /**
    * Builds a new reference on every call with only its value set to "ovfConsumer"; no type is
    * assigned here.
    */
   public ManagedObjectReference _getRef() {
      ManagedObjectReference moRef = new ManagedObjectReference();
      moRef.setValue("ovfConsumer");
      return moRef;
   }
}
