/*
 * Serves the vService manager management API by checking arguments and caller privileges and then
 * reading or changing the consumers, dependencies, bindings and providers held in the object
 * repository. Each public method that takes a Future brackets its work between startAction and
 * endAction, and reports its outcome only through f.set or f.setException. startAction sets the
 * caller's locale, takes the repository lock and records the action text in _currentAction;
 * endAction, run from each finally block, commits, answers f if nothing did, logs, releases the
 * lock and clears the locale. Provider callbacks go through stubs from the ProviderStubFactory,
 * and most operations that change the repository also post a vCenter event through
 * VCenterEventManager. Bad or unknown arguments become InvalidArgument naming the argument; other
 * failures become a SystemError.
 */
package com.vmware.vsm.vc;

import com.vmware.vim.binding.impl.vsm.VServiceManager_Impl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vim.binding.vsm.ProviderInfo;
import com.vmware.vim.binding.vsm.VServiceManager;
import com.vmware.vim.binding.vsm.fault.DependencyAlreadyBoundToProvider;
import com.vmware.vim.binding.vsm.fault.DependencyBound;
import com.vmware.vim.binding.vsm.fault.DependencyNotBoundToProvider;
import com.vmware.vim.binding.vsm.fault.InvalidPowerState;
import com.vmware.vim.binding.vsm.fault.VAppOptionsNotEnabled;
import com.vmware.vim.binding.vsm.fault.VServiceTypeNotUnique;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.model.Binding;
import com.vmware.vsm.model.Consumer;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.model.ProviderCallbackStub;
import com.vmware.vsm.utils.CryptoUtils;
import com.vmware.vsm.utils.DependencyUtils;
import com.vmware.vsm.utils.FutureUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.PrivilegeUtils;
import com.vmware.vsm.utils.ProviderUtils;
import com.vmware.vsm.utils.VServiceConfigurationUtils;
import com.vmware.vsm.utils.ValidationUtils;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.VServiceEnvironmentSectionType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the VSM vServiceManager interface for managing dependencies and providers.
 */
public class ManagementApiImpl implements VServiceManager {

   /**
    * Static so that the static validate helpers at the end of the class can log through it as well
    * as the instance methods.
    */
   private static Log _logger = LogFactory.getLog(ManagementApiImpl.class);

   /**
    * Supplies the caller's locale, session id and privilege checks; every one of these is read
    * from the Future of the current call, so it must be the Future passed in by the API caller.
    */
   private VsmActivationValidator _validator;
   /**
    * Used for power-state checks, enabling vApp options, extension and privilege lookups in
    * vCenter, building instance specs and posting events.
    */
   private VcConnection _vcConnection;

   /**
    * Action that is currently in progress. Used to associate the independent start/endAction
    * methods with each other.
    */
   private String _currentAction;

   /**
    * Holds consumers, dependencies, bindings and providers. Each operation touches it only between
    * obtainLock in startAction and releaseLock in endAction, and its changes are kept through the
    * commit in endAction.
    */
   private ObjectRepository _repo;

   /**
    * Localizes the messages placed in red results and in the VAppOptionsNotEnabled fault returned
    * to callers.
    */
   private L10n _l10n;

   /**
    * Builds the callback stubs through which providers are asked to validate a configuration, and
    * is handed to the bind, unbind and destroy routines of the shared manager.
    */
   private ProviderStubFactory _providerStubFactory;

   /**
    * Binding states as plain strings; validateBinding compares the provider's result string
    * against these three, and queryCompatibleProviders uses RED for the entries it builds itself.
    */
   private final String BIND_STATE_RED    = "red";
   private final String BIND_STATE_YELLOW = "yellow";
   private final String BIND_STATE_GREEN  = "green";

   /**
    * The five setters are the only way the collaborators get assigned; all must be set before any
    * operation runs, because startAction already uses _validator and _repo and the operations use
    * the rest.
    */
   public void setObjectRepository(ObjectRepository repo) {
      _repo = repo;
   }

   public void setL10n(L10n l10n) {
      _l10n = l10n;
   }

   public void setVcConnection(VcConnection vcConnection) {
      _vcConnection = vcConnection;
   }

   public void setActivationValidator(VsmActivationValidator activationValidator) {
      _validator = activationValidator;
   }

   public void setProviderStubFactory(ProviderStubFactory providerStubFactory) {
      _providerStubFactory = providerStubFactory;
   }

   /**
    * Returns a fresh reference with the fixed value "vsmMgmtApi" on each call; only the value is
    * set here.
    */
   @Override
   public ManagedObjectReference _getRef() {
      ManagedObjectReference moRef = new ManagedObjectReference();
      moRef.setValue("vsmMgmtApi");
      return moRef;
   }

   /**
    * Performs actions that all management API subroutines must perform when starting an operation.
    * Sets the thread locale to the user's preferred locale and obtains the object repository
    * lock.
    *
    * @param action
    *    Human readable description of the operation to be performed.
    * @param f
    *    Vmomi future passed to the corresponding management API callback.
    */
   private void startAction(String action, Future f) {

      /*
       * Use the locale of the currently validated user.
       */
      L10n.setThreadLocale(_validator.getLocale(f));

      // The lock is taken before the repository is touched and held until endAction; because each
      // public operation calls endAction from its finally block, it is released after early
      // returns and after exceptions raised inside the try as well.
      _repo.obtainLock();

      // Only a truncated hash of the session id, with length argument 8, goes into the action
      // text, so log lines of one session can be grouped without writing the session id itself.
      String displayId = CryptoUtils.createTruncatedHash(_validator.getSessionId(f), 8);
      action += " (" + displayId + ")";

      // Kept in a field because endAction receives only the Future and still needs the same text
      // for its log lines; the next startAction overwrites it.
      _currentAction = action;

      if (_logger.isInfoEnabled()) {
         _logger.info("Start: " + _currentAction);
      }
   }

   /**
    * Performs actions that all management API subroutines must perform when ending an operation.
    * Commits any changes in the repository wrapper and releases the object repository lock.
    *
    * @param f
    *    Vmomi future passed to the corresponding management API callback.
    */
   private void endAction(Future f) {

      // Commit runs on every exit path, success or failure, so repository changes made before an
      // early return or a caught exception are kept. A commit that throws is logged and the rest
      // still runs.
      try {
         _repo.commit();
      } catch (RuntimeException e) {
         _logger.error("Unable to commit the changes of '" + _currentAction + "'", e);
      }

      // A method that returns without answering f is still given a result here: the future is
      // completed with a generic SystemError, so the caller receives an answer in every case.
      if (!f.isDone()) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Action '" + _currentAction +
                "' did not call f.set() or f.setException(). Returning a SystemError to the caller.");
         }
         f.setException(new SystemError("Internal server error"));
      }

      // Logged after the fallback above, so the logged result is the one the caller actually
      // receives.
      FutureUtils.logResult(f, _logger);

      if (_logger.isInfoEnabled()) {
         _logger.info("End:   " + _currentAction);
      }

      // Released only after the commit and the logging, so the repository is never unlocked while
      // its changes are still uncommitted by this action.
      _repo.releaseLock();

      // Clears the locale set in startAction so it does not carry over to later work on the same
      // thread.
      L10n.setThreadLocale(null);
   }

   @Override
   public void queryDependencies(String entityKey, Future<DependencyInfo[]> f) {
      startAction("QueryDependencies entity = " + entityKey, f);

      try {
         // Argument format is checked before the privilege check, so a malformed key is reported
         // as InvalidArgument on "entityKey" without any privilege lookup.
         if (!validateConsumerEntityKey(entityKey, "entityKey", f)) {
            return;
         }

         // The method returns without touching f here; whatever the validator placed in f is what
         // the caller gets, and if it placed nothing, endAction supplies a SystemError.
         if (!_validator.validateVsmConsumerPrivilege(f, entityKey, "entityKey",
             "System.Read")) {
            return;
         }

         List<DependencyInfo> res = new LinkedList<DependencyInfo>();

         Consumer consumer = _repo.getConsumer(entityKey);
         // An entity with no consumer record simply has no dependencies, so an empty array is
         // returned instead of a fault.
         if (consumer == null) {
            f.set(res.toArray(new DependencyInfo[0]));
            return;
         }

         Collection<Dependency> dependencies = consumer.getDependencies();
         // Each dependency is converted to a DependencyInfo in the order the consumer's collection
         // returns it.
         for (Dependency dep : dependencies) {
            DependencyInfo depInfo = DependencyUtils.dependencyToDependencyInfo(dep);
            res.add(depInfo);
         }

         f.set(res.toArray(new DependencyInfo[0]));

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while querying dependencies", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void queryProviders(String entityKey, Future<ProviderInfo[]> f) {
      startAction("QueryProviders entity = " + entityKey, f);

      try {
         // A null key means no filter, so every provider is returned; a non-null key must name an
         // extension registered in vCenter or the call fails with InvalidArgument.
         if (entityKey != null) {
            if (!validateProviderEntityKey(entityKey, "entityKey", f)) {
               return;
            }
         }

         /*
          * Allow all callers with read privilege on the root folder to access all providers.
          */
         if (!_validator.validateRootFolderPrivilege("System.Read", f)) {
            return;
         }

         List<ProviderInfo> res = new LinkedList<ProviderInfo>();

         for (Provider p : _repo.getAllProviders()) {
            /*
             * Filter providers by entity key if a valid, non-null key was specified.
             */
            if (entityKey != null) {
               // Exact String.equals match on the provider's entity key; with entityKey "ext.a", a
               // provider keyed "ext.a" is kept and one keyed "ext.b" is skipped.
               if (!p.getEntityKey().equals(entityKey)) {
                  continue;
               }
            }

            res.add(ProviderUtils.providerToProviderInfo(p));
         }

         f.set(res.toArray(new ProviderInfo[0]));

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while querying providers", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void queryBoundDependencies(String entityKey, String providerId, Future<DependencyInfo[]> f) {
      startAction("QueryBoundDependencies provider = (" + entityKey + ", " + providerId + ")", f);
      try {

         // The provider key must be non-null and a registered extension, and the ID must pass
         // format validation; with short-circuit evaluation only the first failing argument is
         // reported.
         if (!validateProviderEntityKey(entityKey, "entityKey", f) ||
            !validateProviderId(providerId, "providerId", f)) {
            return;
         }

         /*
          * Ensure that the consumer has enough privileges on the root folder to execute this method.
          */
         if (!_validator.validateRootFolderPrivilege("System.Read", f)) {
            return;
         }

         // Providers are found by the pair of entity key and provider ID; a well-formed pair with
         // no stored provider gives InvalidArgument on providerId.
         Provider provider = _repo.getProvider(entityKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         List<DependencyInfo> infos = new LinkedList<DependencyInfo>();

         // Each binding contributes its dependency only if the caller may read the consumer
         // entity, so a caller never receives dependencies of consumers it lacks System.Read on.
         for (Binding binding : provider.getBindings()) {
            Dependency dependency = binding.getDependency();
            Consumer consumer = dependency.getConsumer();

            // An entity key that does not convert to a reference is logged and skipped rather than
            // failing the whole query.
            ManagedObjectReference moRef = MoRefUtils.idToMoRef(consumer.getEntityKey());
            if (moRef == null) {
               if (_logger.isWarnEnabled()) {
                  _logger.warn("Invalid managed object reference for consumer: " + consumer.getEntityKey());
               }
               continue;
            }

            try {
               // A caller without System.Read on this consumer just gets a shorter list, with no
               // fault.
               if (!_validator.hasPrivilegeOnMoRef(moRef, "System.Read", f)) {
                  continue;
               }
            } catch (ManagedObjectNotFound e) {
               /*
                * The consumer is no longer registered in vCenter.
                */
               if (_logger.isErrorEnabled()) {
                  _logger.error("Found consumer that is no longer registered in vCenter: " + consumer);
               }
               // A consumer that vCenter no longer knows is skipped as well, so one stale binding
               // does not hide the remaining results.
               continue;
            }

            DependencyInfo dInfo = DependencyUtils.dependencyToDependencyInfo(dependency);
            infos.add(dInfo);
         }

         f.set(infos.toArray(new DependencyInfo[0]));

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while querying bound dependencies", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void queryCompatibleProviders(String entityKey, String dependencyId,
       Future<QueryProvidersResult[]> f) {
      startAction("QueryCompatibleProviders dependency = (" + entityKey + ", " + dependencyId + ")", f);

      try {
         if (!validateConsumerEntityKey(entityKey, "entityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         if (!_validator.validateVsmConsumerPrivilege(f, entityKey, "entityKey",
             "System.Read")) {
            return;
         }

         // Unlike queryDependencies, a missing consumer is a fault here, because a specific
         // dependency of it is requested.
         Consumer consumer = _repo.getConsumer(entityKey);
         if (consumer == null) {
            _logger.info("The specified consumer does not exist");
            f.setException(new InvalidArgument("entityKey"));
            return;
         }
         Dependency dep = consumer.getDependency(dependencyId);
         if (dep == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         // The instance spec describing the consumer is built once and passed to every provider's
         // validate call below; if it cannot be built, no provider is asked at all.
         InstanceSpecType iSpec = InstanceSpecBuilder.buildFromConsumer(entityKey, _vcConnection);
         if (iSpec == null) {
            _logger.error("Unable to create instance spec for entity");
            f.setException(new InvalidArgument("entityKey"));
            return;
         }

         List<QueryProvidersResult> results = new LinkedList<QueryProvidersResult>();

         /*
          * The following privilege on the root folder is required to execute this method:
          *
          * - System.Read : Needed to check whether the consumer has privilege on a provider. This
          *     is necessary to prevent a consumer from determining whether a provider exists for
          *     which they does not have a suficient privilege.
          */
         if (!_validator.hasPrivilegeOnRootFolder("System.Read", f)) {
            // Without root folder read privilege the caller gets an empty array, not a fault, so
            // it cannot tell whether any providers exist.
            f.set(results.toArray(new QueryProvidersResult[0]));
            return;
         }

         String vsType = dep.getVServiceType();

         // Only providers of the dependency's vService type are candidates.
         Collection<Provider> providers = com.vmware.vsm.VServiceManager.queryProvidersByType(vsType, _repo);
         for (Provider p : providers) {
            String privilege = p.getPrivilegeId();

            // The reference is rebuilt from the same entityKey for each provider; each provider
            // may name a different privilege, and that privilege is checked on the consumer
            // entity.
            ManagedObjectReference moRef = MoRefUtils.idToMoRef(entityKey);
            assert (moRef != null) : "moRef is null";

            try {
               // Lacking the provider's privilege yields a red entry with a localized message: the
               // provider still appears in the result, but its stub is never called.
               if (!_validator.hasPrivilegeOnMoRef(moRef, privilege, f)) {
                  results.add(ProviderUtils.createQueryProviderResult(p, BIND_STATE_RED,
                      _l10n.localize("l10n.dependency.noProviderPrivilege")));
                  continue;
               }
            } catch (ManagedObjectNotFound monf) {
               _logger.warn("Consumer entity was deleted");
               f.setException(new InvalidArgument("entityKey"));
               return;
            }

            ProviderCallbackStub stub = _providerStubFactory.createStub(p);

            ValidateBindingResultType validateResult = null;
            try {
               // The provider's own state string and message are passed through unchanged; unlike
               // validateBinding, the string is not compared against the three known states here.
               validateResult = stub.validate(dep.getConfiguration(), iSpec);
               results.add(ProviderUtils.createQueryProviderResult(p,
                   validateResult.getResult().value(), validateResult.getMessage()));
            } catch (ProviderCallbackStub.ProviderNotAccessible e) {
               results.add(ProviderUtils.createQueryProviderResult(p, BIND_STATE_RED,
                   _l10n.localize("l10n.provider.noCommunication")));
            } catch (ProviderCallbackStub.InvalidProviderResponse e) {
               results.add(ProviderUtils.createQueryProviderResult(p, BIND_STATE_RED,
                   _l10n.localize("l10n.provider.invalidResponse")));
            }
         }

         f.set(results.toArray(new QueryProvidersResult[0]));

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while querying compatible providers", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void queryDependencyConfiguration(String entityKey, String dependencyId, Future<String> f) {

      startAction("QueryDependencyConfiguration entity = " + entityKey +
          " dependency = " + dependencyId, f);

      try {
         if (!validateConsumerEntityKey(entityKey, "entityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         if (!_validator.validateVsmConsumerPrivilege(f, entityKey, "entityKey", "System.Read")) {
            return;
         }

         Consumer consumer = _repo.getConsumer(entityKey);
         // A missing consumer is reported against dependencyId, the same as a missing dependency.
         if (consumer == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         Dependency dep = consumer.getDependency(dependencyId);
         if (dep == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         // The stored configuration object is serialized back to a string for the caller.
         String configuration = VServiceConfigurationUtils.vServiceConfigurationToString(dep.getConfiguration());

         f.set(configuration);
      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while querying dependency configuration", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void createDependency(DependencyInfo dependencyInfo, Future<String> f) {
      startAction("CreateDependency dependency = (" + dependencyInfo.getEntityKey() + ", " + dependencyInfo.getId() + ")", f);

      try {
         if (!validateConsumerEntityKey(dependencyInfo.getEntityKey(), "dependencyInfo.entityKey", f)) {
            return;
         }

         // The ID is optional: null means one is generated further down, while a supplied ID must
         // be well formed.
         if (dependencyInfo.getId() != null) {
            if (!validateDependencyId(dependencyInfo.getId(), "dependencyInfo.id", f)) {
               return;
            }
         }

         if (!ValidationUtils.isValidVServiceType(dependencyInfo.getVServiceType())) {
            _logger.info("Invalid vService type");
            f.setException(new InvalidArgument("dependencyInfo.vServiceType"));
            return;
         }

         if (!ValidationUtils.isValidDependencyName(dependencyInfo.getName())) {
            _logger.info("Invalid name");
            f.setException(new InvalidArgument("dependencyInfo.name"));
            return;
         }

         // A null description becomes an empty string and any other is trimmed before validation,
         // so the trimmed text is both what is checked and what is stored.
         String description = (dependencyInfo.getDescription() == null) ? "" : dependencyInfo.getDescription().trim();
         if (!ValidationUtils.isValidDependencyDescription(description)) {
            _logger.info("Invalid description");
            f.setException(new InvalidArgument("dependencyInfo.description"));
            return;
         }

         // The privilege check comes after all argument checks, so malformed requests are rejected
         // before privileges are looked up.
         if (!_validator.validateVsmConsumerPrivilege(f, dependencyInfo.getEntityKey(), "dependencyInfo",
             "vService.CreateDependency")) {
            return;
         }

         String dependencyId = dependencyInfo.getId();
         String type = dependencyInfo.getVServiceType();

         ManagedObjectReference moRef = MoRefUtils.idToMoRef(dependencyInfo.getEntityKey());

         try {
            // Dependencies may only be added while the VM or vApp is stopped; a running one gets
            // InvalidPowerState and nothing is changed.
            if (!_vcConnection.getInvoker().isStoppedVmOrVApp(moRef)) {
               _logger.info("Cannot create dependency on running consumer");
               f.setException(new InvalidPowerState());
               return;
            }
         } catch (ManagedObjectNotFound e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Managed object not found while checking for running state", e);
            }
            // The vCenter fault is handed back to the caller as it is.
            f.setException(e);
            return;
         }

         Consumer consumer = _repo.getConsumer(dependencyInfo.getEntityKey());
         // The first dependency on an entity creates its consumer record; for a VM, vApp options
         // are enabled first, and if that fails nothing is added to the repository.
         if (consumer == null) {
            if (MoRefUtils.isVm(moRef)) {
               if (!_vcConnection.getInvoker().enableVAppOptions(moRef)) {
                  VAppOptionsNotEnabled fault = new VAppOptionsNotEnabled();
                  fault.setMessage(_l10n.localize("l10n.dependency.cannotEnableVAppOptions"));
                  if (_logger.isInfoEnabled()) {
                     _logger.info("Unable to enable vApp options for VM: " + moRef.getValue());
                  }
                  f.setException(fault);
                  return;
               }
            }
            consumer = _repo.addConsumer(dependencyInfo.getEntityKey());
         } else if (dependencyId != null) {
            if (consumer.getDependency(dependencyId) != null) {
               if (_logger.isInfoEnabled()) {
                  _logger.info("Dependency with ID '" + dependencyId + "' exists already");
               }
               f.setException(new InvalidArgument("dependencyInfo"));
               return;
            }
         }

         if (dependencyId == null) {
            // Generated only once the consumer exists, because the generator is given the
            // consumer.
            dependencyId = com.vmware.vsm.VServiceManager.generateDependencyId(consumer);
         }

         // Each new dependency starts with a newly created configuration object from the XML
         // factory; reconfigureDependency is the call that replaces it.
         VServiceConfigurationType cfg =
             XmlBindings.VSM_FACTORY.createVServiceConfigurationType();

         // The name is trimmed here; the description was trimmed above.
         Dependency dependency = consumer.createDependency(dependencyId, type, 	dependencyInfo.getName().trim(),
             description, dependencyInfo.isRequired(), cfg);

         // The event is posted before f is set, while the repository changes are committed later
         // in endAction.
         VCenterEventManager.postDependencyCreated(_vcConnection, dependency, f);

         // Returns the ID actually used, which is the generated one when the caller passed null.
         f.set(dependencyId);

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while creating dependency", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   //Update name, description and whether the dependency is required.
   @Override
   public void updateDependency(DependencyInfo dependencyInfo, Future f) {
      startAction("UpdateDependency dependency = (" + dependencyInfo.getEntityKey() +
          ", " + dependencyInfo.getId() + ")", f);

      try {
         if (!validateConsumerEntityKey(dependencyInfo.getEntityKey(), "dependencyInfo.entityKey", f)) {
            return;
         }

         // Unlike createDependency, the ID is mandatory here because it selects the dependency to
         // change.
         if (!validateDependencyId(dependencyInfo.getId(), "dependencyInfo.id", f)) {
            return;
         }

         // Every field besides entity key and ID is optional; a null field is left unchanged, and
         // each non-null one is validated before anything is modified.
         if (dependencyInfo.getVServiceType() != null) { // User has specified a vService type.
            if (!ValidationUtils.isValidVServiceType(dependencyInfo.getVServiceType())) {
               _logger.info("Invalid vService type");
               f.setException(new InvalidArgument("dependencyInfo.vServiceType"));
               return;
            }
         }

         if (dependencyInfo.getName() != null) {
            if (!ValidationUtils.isValidDependencyName(dependencyInfo.getName())) {
               _logger.info("Invalid name");
               f.setException(new InvalidArgument("dependencyInfo.name"));
               return;
            }
         }

         if (dependencyInfo.getDescription() != null) {
            if (!ValidationUtils.isValidDependencyDescription(dependencyInfo.getDescription())) {
               _logger.info("Invalid description");
               f.setException(new InvalidArgument("dependencyInfo.description"));
               return;
            }
         }

         if (!_validator.validateVsmConsumerPrivilege(f, dependencyInfo.getEntityKey(), "dependencyInfo",
             "vService.UpdateDependency")) {
            return;
         }

         Consumer consumer = _repo.getConsumer(dependencyInfo.getEntityKey());
         if (consumer == null) {
            _logger.info("The specified consumer does not exist");
            f.setException(new InvalidArgument("dependencyInfo.entityKey"));
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyInfo.getId());
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyInfo.id"));
            return;
         }
         // The type may be repeated but not changed: a non-null type must equal the stored one
         // exactly, or InvalidArgument is returned.
         if (dependencyInfo.getVServiceType() != null && !dependencyInfo.getVServiceType().equals(dependency.getVServiceType())) {
            _logger.info("vService type cannot be updated");
            f.setException(new InvalidArgument("dependencyInfo.vServiceType"));
            return;
         }
         ManagedObjectReference moRef = MoRefUtils.idToMoRef(dependencyInfo.getEntityKey());

         try {
            /*
             * Setting required state is only not allowed on running consumers. Other properties
             * can still be changed on-the-fly.
             */
            if (dependencyInfo.isRequired() != null) {
               if (!_vcConnection.getInvoker().isStoppedVmOrVApp(moRef)) {
                  _logger.info("Cannot update Required attribute of a dependency on a running consumer");
                  f.setException(new InvalidPowerState());
                  return;
               }
            }
         } catch (ManagedObjectNotFound e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Managed object not found while checking for running state", e);
            }
            f.setException(e);
            return;
         }

         // Changes are applied only after every check has passed, so a rejected request leaves the
         // dependency as it was.
         if (dependencyInfo.getName() != null) {
            dependency.setName(dependencyInfo.getName().trim());
         }
         if (dependencyInfo.getDescription() != null) {
            dependency.setDescription(dependencyInfo.getDescription().trim());
         }
         if (dependencyInfo.isRequired() != null) {
            dependency.setRequired(dependencyInfo.isRequired());
         }

         VCenterEventManager.postDependencyUpdated(_vcConnection, dependency, f);

         // f.set() with no value completes the void result after the event has been posted.
         f.set();

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while updating dependency", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void reconfigureDependency(String entityKey, String dependencyId, String configuration, Future f) {
      startAction("ReconfigureDependency entity = " + entityKey +
          " dependency = " + dependencyId, f);

      // The full configuration text is written only at debug level.
      if (_logger.isDebugEnabled()) {
         _logger.debug("Configuration:\n" + configuration);
      }

      try {
         if (!validateConsumerEntityKey(entityKey, "entityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         // The configuration is parsed before the privilege check and repository lookups;
         // unparseable text gives InvalidArgument on "configuration".
         VServiceConfigurationType cfg = VServiceConfigurationUtils.parseVServiceConfiguration(configuration);
         if (cfg == null) {
            f.setException(new InvalidArgument("configuration"));
            return;
         }

         if (!_validator.validateVsmConsumerPrivilege(f, entityKey, "entityKey",
             "vService.ReconfigureDependency")) {
            return;
         }

         Consumer consumer = _repo.getConsumer(entityKey);
         // A missing consumer is reported against dependencyId, as in
         // queryDependencyConfiguration.
         if (consumer == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyId);
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         // A bound dependency cannot be reconfigured through this call and gets DependencyBound;
         // updateDependencyConfiguration, called by the bound provider, is the path that changes
         // it while bound.
         if (dependency.isBound()) {
            _logger.info("Cannot reconfigure dependency configuration. The dependency is bound");
            f.setException(new DependencyBound());
            return;
         }

         // The parsed object replaces the stored configuration; the raw string itself is not kept.
         dependency.setConfiguration(cfg);

         VCenterEventManager.postDependencyReconfigured(_vcConnection, dependency, f);

         f.set();

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while reconfiguring dependency configuration", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void destroyDependency(String entityKey, String dependencyId, Future f) {
      startAction("DestroyDeendency dependency = (" + entityKey + ", " + dependencyId + ")", f);

      try {
         if (!validateConsumerEntityKey(entityKey, "entityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         if (!_validator.validateVsmConsumerPrivilege(f, entityKey, "entityKey",
             "vService.DestroyDependency")) {
            return;
         }

         Consumer consumer = _repo.getConsumer(entityKey);
         if (consumer == null) {
            _logger.info("The specified consumer does not exist");
            f.setException(new InvalidArgument("entityKey"));
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyId);
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         ManagedObjectReference moRef = MoRefUtils.idToMoRef(entityKey);

         try {
            // Unlike create, update and bind, a running consumer does not block deletion; the
            // state is only logged.
            if (!_vcConnection.getInvoker().isStoppedVmOrVApp(moRef)) {
               _logger.info("Deleting a dependency on a running consumer. The vService environment " +
                   "in the guest will not reflect this until restarted.");
            }
         } catch (ManagedObjectNotFound e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Managed object not found while checking for running state", e);
            }
            // The ManagedObjectNotFound from vCenter is returned to the caller unchanged.
            f.setException(e);
            return;
         }

         // The removal goes through the shared manager routine, which is handed the stub factory.
         com.vmware.vsm.VServiceManager.destroyDependency(dependency, _providerStubFactory);

         // The event is posted with the dependency object after the removal routine has run.
         VCenterEventManager.postDependencyDestroyed(_vcConnection, dependency, f);

         f.set();

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while destroying dependency", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void bind(String dependencyEntityKey, String dependencyId,
       String providerEntityKey, String providerId, Future<BindResult> f) {
      startAction("Bind dependency = (" + dependencyEntityKey + ", " + dependencyId + ")" +
          " provider = (" + providerEntityKey + ", " + providerId + ")", f);
      try {
         if (!validateConsumerEntityKey(dependencyEntityKey, "dependencyEntityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         if (!validateProviderEntityKey(providerEntityKey, "providerEntityKey", f) ||
             !validateProviderId(providerId, "providerId", f)) {
            return;
         }

         // The provider is looked up before the privilege check, because the privilege required on
         // the consumer is the provider's own privilegeId.
         Provider provider = _repo.getProvider(providerEntityKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         String privilege = provider.getPrivilegeId();

         // The argument name passed on here is "dependencyEntityKey", matching the parameter
         // checked.
         if (!_validator.validateVsmConsumerPrivilege(f, dependencyEntityKey, "dependencyEntityKey", privilege)) {
            return;
         }

         Consumer consumer = _repo.getConsumer(dependencyEntityKey);
         if (consumer == null) {
            _logger.info("The specified consumer does not exist");
            f.setException(new InvalidArgument("dependencyEntityKey"));
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyId);
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         // Types must match exactly; a provider of another type gives InvalidArgument on
         // providerId.
         if (!dependency.getVServiceType().equals(provider.getVServiceType())) {
            _logger.info("The specified provider is of the wrong vService type");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         ManagedObjectReference moRef = MoRefUtils.idToMoRef(consumer.getEntityKey());

         try {
            // Binding requires a stopped VM or vApp, like creating a dependency.
            if (!_vcConnection.getInvoker().isStoppedVmOrVApp(moRef)) {
               _logger.info("Cannot bind dependency on running consumer");
               f.setException(new InvalidPowerState());
               return;
            }
         } catch (ManagedObjectNotFound e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Managed object not found while checking for running state", e);
            }
            f.setException(e);
            return;
         }

         // Binding again to the same provider is rejected; a dependency bound to a different
         // provider passes this check and is handed to bindDependency.
         if (dependency.isBound() && dependency.getBinding().getProvider().equals(provider)) {
            _logger.info("The dependency is already bound to the provider");
            f.setException(new DependencyAlreadyBoundToProvider());
            return;
         }

         // The result from bindDependency is returned as given, and the event is posted after it
         // whatever binding state that result carries.
         BindResult res = com.vmware.vsm.VServiceManager.bindDependency(dependency, provider,
                                                                        _l10n, _providerStubFactory);

         VCenterEventManager.postDependencyBound(_vcConnection, dependency, provider, f);

         f.set(res);

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while binding", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void unbind(String entityKey, String dependencyId, Future f) {
      startAction("Unbind dependency = (" + entityKey + ", " + dependencyId + ")", f);

      try {
         if (!validateConsumerEntityKey(entityKey, "entityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         Consumer consumer = _repo.getConsumer(entityKey);
         if (consumer == null) {
            f.setException(new InvalidArgument("entityKey"));
            _logger.info("The specified consumer does not exist");
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyId);
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         // Unbinding a dependency that is not bound succeeds at once, with no privilege check and
         // no event.
         if (!dependency.isBound()) {
            f.set();
            return;
         }

         // The provider is captured before unbindDependency runs so the event can still name it.
         Provider provider = dependency.getBinding().getProvider();

         String privilege = dependency.getBinding().getProvider().getPrivilegeId();

         // The privilege checked is the bound provider's, so the check can only run after the
         // binding is found; if it fails, the dependency stays bound.
         if (!_validator.validateVsmConsumerPrivilege(f, entityKey, "entityKey", privilege)) {
            return;
         }

         com.vmware.vsm.VServiceManager.unbindDependency(dependency, _providerStubFactory);

         VCenterEventManager.postDependencyUnbound(_vcConnection, dependency, provider, f);

         f.set();

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while unbinding dependency", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void validateBinding(String dependencyEntityKey, String configuration,
       String providerEntityKey, String providerId, Future<BindResult> f) {
      startAction("ValidateBinding consumer = (" + dependencyEntityKey + ") provider = (" +
          providerEntityKey + ", " + providerId + ")", f);

      try {
         // The consumer key is only format-checked; no consumer record or dependency is needed,
         // because the configuration to test is passed in directly.
         if (!validateConsumerEntityKey(dependencyEntityKey, "dependencyEntityKey", f) ||
             !validateProviderEntityKey(providerEntityKey, "providerEntityKey", f) ||
             !validateProviderId(providerId, "providerId", f)) {
            return;
         }

         Provider provider = _repo.getProvider(providerEntityKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         String privilege = provider.getPrivilegeId();

         ManagedObjectReference moRef = MoRefUtils.idToMoRef(dependencyEntityKey);
         assert (moRef != null) : "moRef is null";

         try {
            // The provider's privilege is checked on the consumer entity; lacking it is not a
            // fault but a red BindResult carrying a localized message.
            if (!_validator.hasPrivilegeOnMoRef(moRef, privilege, f)) {
               BindResult result = ProviderUtils.createRedBindResult(
                   _l10n.localize("l10n.dependency.noProviderPrivilege"));
               f.set(result);
               return;
            }
         } catch (ManagedObjectNotFound e) {
            // A consumer entity missing from vCenter gives InvalidArgument on dependencyEntityKey.
            f.setException(new InvalidArgument("dependencyEntityKey"));
            return;
         }

         InstanceSpecType ispec = InstanceSpecBuilder.buildFromConsumer(dependencyEntityKey, _vcConnection);
         if (ispec == null) {
            _logger.error("Unable to create instance spec for entity");
            f.setException(new InvalidArgument("entityKey"));
            return;
         }

         // Unlike reconfigureDependency, unparseable configuration gives a red result rather than
         // a fault, since this call reports validation outcomes.
         VServiceConfigurationType cfg = VServiceConfigurationUtils.parseVServiceConfiguration(configuration);
         if (cfg == null) {
            BindResult result = ProviderUtils.createRedBindResult(
                _l10n.localize("l10n.dependency.invalidConfiguration"));
            f.set(result);
            return;
         }

         // Nothing is stored: the stub is only asked whether this configuration would bind for
         // this consumer.
         ProviderCallbackStub stub = _providerStubFactory.createStub(provider);

         ValidateBindingResultType valRes = null;
         try {
            valRes = stub.validate(cfg, ispec);
         } catch (ProviderCallbackStub.ProviderNotAccessible e) {
            f.set(ProviderUtils.createRedBindResult(
                _l10n.localize("l10n.provider.noCommunication")));
            return;
         } catch (ProviderCallbackStub.InvalidProviderResponse e) {
            f.set(ProviderUtils.createRedBindResult(
                _l10n.localize("l10n.provider.invalidResponse")));
            return;
         }

         // Red puts the provider's message into error, yellow into warning, and green sets only
         // the state. For example, a "yellow" result with message M yields state yellow, warning
         // [M] and message M.
         BindResult res = new VServiceManager_Impl.BindResultImpl();
         String bindStatus = valRes.getResult().value();
         res.setMessage(valRes.getMessage());

         if (bindStatus.equals(BIND_STATE_RED)) {
            res.setBindingState(BIND_STATE_RED);
            res.setError(new String[] {valRes.getMessage()});
         } else if (bindStatus.equals(BIND_STATE_YELLOW)) {
            res.setBindingState(BIND_STATE_YELLOW);
            res.setWarning(new String[] {valRes.getMessage()});
         } else if (bindStatus.equals(BIND_STATE_GREEN)) {
            res.setBindingState(BIND_STATE_GREEN);
         } else {
            // Any other state string is treated as red, and the localized invalid-response text
            // replaces the provider's message in both error and message.
            res.setBindingState(BIND_STATE_RED);
            if (_logger.isErrorEnabled()) {
               _logger.error("Reveived invalid bind result from provider: " + provider.getUniqueKey());
            }
            String message = _l10n.localize("l10n.provider.invalidResponse");
            res.setError(new String[] {message});
            res.setMessage(message);

         }

         f.set(res);

      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while validating binding", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void registerProvider(ProviderInfo p, Future<Void> f) {
      startAction("RegisterProvider provider = (" + p.getEntityKey() + ", " + p.getId() + ")", f);

      try {
         // The provider's identity comes from the calling session's extension key, not from the
         // request, so entityKey in the request must be null.
         String extensionKey = VsmActivationValidator.getProviderKey(f);
         if (extensionKey == null) {
            _logger.error("Extension key is null while registering provider");
            f.setException(new SystemError("Internal server error"));
            return;
         }

         if (p.getEntityKey() != null) {
            _logger.info("provider.entityKey must not be specified when registering a provider");
            f.setException(new InvalidArgument("provider.entityKey"));
            return;
         }

         if (!validateProviderId(p.getId(), "provider.id", f)) {
            return;
         }

         if (!ValidationUtils.isValidVServiceType(p.getVServiceType())) {
            _logger.info("Invalid vService type");
            f.setException(new InvalidArgument("provider.vServiceType"));
            return;
         }

         if (!ValidationUtils.isValidProviderName(p.getName())) {
            _logger.info("Invalid provider name");
            f.setException(new InvalidArgument("provider.name"));
            return;
         }

         if (!ValidationUtils.isValidProviderDescription(p.getDescription())) {
            _logger.info("Invalid provider description");
            f.setException(new InvalidArgument("provider.description"));
            return;
         }

         // The privilege a provider names must already be registered in vCenter; otherwise
         // InvalidArgument is returned on provider.privilegeId.
         if (!PrivilegeUtils.isPrivilegeRegisteredInVCenter(_vcConnection, p.getPrivilegeId())) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Cannot register provider '" + p.getName() + "' with privilege '" +
                   p.getPrivilegeId() + "'. The privilege is not registered in the vCenter server.");
            }
            f.setException(new InvalidArgument("provider.privilegeId"));
            return;
         }

         // Registering an ID that this extension already has is handled as an update of that
         // provider, and updateProvider then answers f itself.
         Provider currentProvider = _repo.getProvider(extensionKey, p.getId());

         if (currentProvider != null) {

            updateProvider(p, currentProvider, f);

         } else {

            /*
             * Check whether the vService type of the new provider remains consistent with the
             * registered providers.
             */
            for (Provider other : _repo.getAllProviders()) {
               // Only providers of the same vService type matter for the singleton rule.
               if (!other.getVServiceType().equals(p.getVServiceType())) {
                  continue;
               }

               // A new provider may not be a singleton in a type that already has a provider, nor
               // join a type held by a singleton. For example, with one non-singleton provider of
               // type T, another non-singleton of T is accepted, while a singleton of T gets
               // VServiceTypeNotUnique.
               if (p.isSingleton() || other.isSingleton()) {
                  _logger.info("Cannot register provider as a singleton. The vService type is not unique");
                  f.setException(new VServiceTypeNotUnique());
                  return;
               }
            }

            // Automatic binding is allowed only for singletons.
            if (p.isAutomaticBinding() && !p.isSingleton()) {
               _logger.info("Cannot register provider as autobinding. The provider is not a singleton");
               f.setException(new InvalidArgument("provider.automaticBinding"));
               return;
            }

            if (_logger.isInfoEnabled()) {
               _logger.info("Registering vService provider '" + p.getName() + "' of type " + p.getVServiceType());
            }

            // The new provider is keyed by the session's extension key and the given ID, with name
            // and description stored trimmed.
            Provider provider = _repo.addProvider(extensionKey, p.getId(), p.getVServiceType(),
               p.getName().trim(), p.getDescription().trim(), p.isSingleton(), p.isAutomaticBinding(),
               p.getPrivilegeId());

            VCenterEventManager.postProviderRegistered(_vcConnection, provider, f);

            f.set();
         }
      } catch (NoVCenterConnection e) {
         _logger.warn("No vCenter server connection.");
         f.setException(new SystemError("Service not available"));
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while registering provider", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   /**
    * Applies a re-registration to an existing provider: the type must stay the same, the singleton
    * and auto-bind rules are checked again, and then the stored fields are overwritten. It runs
    * inside registerProvider's action, so the lock and commit come from there, and it answers f
    * itself on every path.
    */
   private void updateProvider(ProviderInfo newProvider, Provider currentProvider, Future f) {

      /*
       * Changing the vService type of a registered provider is not supported.
       */
      if (!currentProvider.getVServiceType().equals(newProvider.getVServiceType())) {
         _logger.info("Cannot change vService type of registered provider");
         f.setException(new InvalidArgument("provider.vServiceType"));
         return;
      }

      // Only a switch from non-singleton to singleton needs the uniqueness scan; the provider
      // being updated is skipped, so only other providers of the same type count.
      if (newProvider.isSingleton() && !currentProvider.isSingleton()) {
         for (Provider other : _repo.getAllProviders()) {
            if (other.equals(currentProvider)) {
               continue;
            }
            if (other.getVServiceType().equals(newProvider.getVServiceType())) {
               _logger.info("Cannot register provider as a singleton. The vService type is not unique");
               f.setException(new VServiceTypeNotUnique());
               return;
            }
         }
      }

      // The auto-bind rule is checked against the new values, so clearing singleton while
      // auto-bind stays on is rejected.
      if (newProvider.isAutomaticBinding() && !newProvider.isSingleton()) {
         _logger.info("Cannot register provider as autobinding. The provider is not a singleton");
         f.setException(new InvalidArgument("provider.automaticBinding"));
         return;
      }

      // Name, description, singleton, auto-bind and privilege are overwritten as given; callback
      // URL and thumbprint are left as they were.
      currentProvider.setName(newProvider.getName());
      currentProvider.setDescription(newProvider.getDescription());
      currentProvider.setSingleton(newProvider.isSingleton());
      currentProvider.setAutoBind(newProvider.isAutomaticBinding());
      currentProvider.setPrivilegeId(newProvider.getPrivilegeId());

      if (_logger.isInfoEnabled()) {
         _logger.info("Updating vService provider '" + newProvider.getName() + "' of type " + newProvider.getVServiceType());
      }

      VCenterEventManager.postProviderUpdated(_vcConnection, currentProvider, f);

      f.set();
   }

   @Override
   public void unregisterProvider(String providerId, Future<Void> f) {
      // The extension key is read once for the log text and again below for the checks.
      startAction("UnregisterProvider provider = (" + VsmActivationValidator.getProviderKey(f) +
          ", " + providerId + ")", f);

      try {
         String extensionKey = VsmActivationValidator.getProviderKey(f);
         if (extensionKey == null) {
            _logger.error("Extension key is null while unregistering provider");
            f.setException(new SystemError("Internal server error"));
            return;
         }

         if (!validateProviderId(providerId, "providerId", f)) {
            return;
         }

         Provider provider = _repo.getProvider(extensionKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         // Removal goes through the shared manager routine, which is given the repository.
         com.vmware.vsm.VServiceManager.unregisterProvider(provider, _repo);

         VCenterEventManager.postProviderUnregistered(_vcConnection, provider, f);

         f.set();
      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while unregistering provider", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   @Override
   public void configureProviderCallback(String providerId, String url, String sslThumbprint, Future<Void> f) {
      startAction("ConfigureProviderCallback provider = (" +
          VsmActivationValidator.getProviderKey(f) + ", " + providerId + ")" +
          " URL = " + url + " thumbprint = " + sslThumbprint , f);

      try {
         String extensionKey = VsmActivationValidator.getProviderKey(f);
         if (extensionKey == null) {
            _logger.error("Extension key is null while configuring provider calllback");
            f.setException(new SystemError("Internal server error"));
            return;
         }

         if (!validateProviderId(providerId, "providerId", f)) {
            return;
         }

         // URL and thumbprint are format-checked before the provider is looked up.
         if (!ValidationUtils.isValidProviderCallbackUrl(url)) {
            _logger.info("The callback URL is invalid");
            f.setException(new InvalidArgument("url"));
            return;
         }

         if (!ValidationUtils.isValidSslThumbprint(sslThumbprint)) {
            _logger.info("The SSL thumbprint is invalid");
            f.setException(new InvalidArgument("sslThumbprint"));
            return;
         }


         Provider provider = _repo.getProvider(extensionKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         // No event is posted for this change; the new values reach the repository at the commit
         // in endAction.
         provider.setCallbackUrl(url);
         provider.setCallbackSslThumbprint(sslThumbprint);

         f.set();

      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while configuring provider callback", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }

   }

   @Override
   public void updatevServiceEnvironments(String providerId, String dependencyEntityKey,
       String dependencyId, String privateVServiceEnvXml, String publicVServiceEnvXml,
       Future<Void> f) {
      startAction("UpdatevServiceEnvironments provider = (" +
          VsmActivationValidator.getProviderKey(f) + ", " + providerId + ")", f);

      try {
         String extensionKey = VsmActivationValidator.getProviderKey(f);
         if (extensionKey == null) {
            _logger.error("Extension key is null while updating vService environments");
            f.setException(new SystemError("Internal server error"));
            return;
         }

         if (!validateProviderId(providerId, "providerId", f) ||
             !validateConsumerEntityKey(dependencyEntityKey, "dependencyEntityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         /*
          * Validate that the specified vService environments have a correct type.
          */
         try {
            // Each XML document is unmarshalled only to check that its root is a
            // VServiceEnvironmentSectionType; the parsed object is dropped, and the original
            // string is what gets stored.
            Object privateEnv = XmlBindings.unmarshall(privateVServiceEnvXml);
            if (!(privateEnv instanceof VServiceEnvironmentSectionType)) {
               _logger.info("The specified private vService environment has an invalid type");
               f.setException(new InvalidArgument("privateVServiceEnvXml"));
               return;
            }
         } catch (Throwable e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Unable to parse private vService environment: " + e.getMessage());
            }
            f.setException(new InvalidArgument("privateVServiceEnvXml"));
            return;
         }

         try {
            Object publicEnv = XmlBindings.unmarshall(publicVServiceEnvXml);
            if (!(publicEnv instanceof VServiceEnvironmentSectionType)) {
               _logger.info("The specified public vService environment has an invalid type");
               f.setException(new InvalidArgument("publicVServiceEnvXml"));
               return;
            }
         } catch (Throwable e) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Unable to parse public vService environment: " + e.getMessage());
            }
            f.setException(new InvalidArgument("publicVServiceEnvXml"));
            return;
         }

         Provider provider = _repo.getProvider(extensionKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         Consumer consumer = _repo.getConsumer(dependencyEntityKey);
         if (consumer == null) {
            _logger.info("The specified consumer does not exist");
            f.setException(new InvalidArgument("dependencyEntityKey"));
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyId);
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         // Only the provider the dependency is bound to may set its environments; an unbound
         // dependency and one bound elsewhere both give DependencyNotBoundToProvider.
         if (!dependency.isBound()) {
            _logger.info("The provider is not bound to the dependency");
            f.setException(new DependencyNotBoundToProvider());
            return;
         }

         if (!dependency.getBinding().getProvider().equals(provider)) {
            _logger.info("The provider is not bound to the dependency");
            f.setException(new DependencyNotBoundToProvider());
            return;
         }

         if (_logger.isInfoEnabled()) {
            _logger.info("Setting vService environment for dependency '" + dependency.getId() +
                "' on consumer '" + consumer.getEntityKey() + "'");
            // The public environment is logged in full at info level; the private one is not
            // logged.
            _logger.info("New public vService environment: \n" + publicVServiceEnvXml);
         }

         // Both environments are stored on the binding, not on the dependency, and no event is
         // posted.
         dependency.getBinding().setPrivateEnvironment(privateVServiceEnvXml);
         dependency.getBinding().setPublicEnvironment(publicVServiceEnvXml);

         f.set();

      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while updating vService environment", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   /**
    * Re-configure the dependency for a given consumer and provider already bound.
    */
   @Override
   public void updateDependencyConfiguration(String providerId, String dependencyEntityKey,
       String dependencyId, String configuration, Future<Void> f) {
      startAction("Update Dependency Configuration consumer = (" + dependencyEntityKey +
          "," + dependencyId + ") provider = (" + providerId + ")", f);

      try {
         // A provider-side call, like updatevServiceEnvironments: the provider is identified by
         // the session's extension key plus providerId, and it may only change dependencies bound
         // to it.
         String extensionKey = VsmActivationValidator.getProviderKey(f);
         if (extensionKey == null) {
            _logger.error("Extension key is null while updating dependency configuration");
            f.setException(new SystemError("Internal server error"));
            return;
         }

         if (!validateProviderId(providerId, "providerId", f) ||
             !validateConsumerEntityKey(dependencyEntityKey, "dependencyEntityKey", f) ||
             !validateDependencyId(dependencyId, "dependencyId", f)) {
            return;
         }

         // The configuration is parsed before any lookup; unparseable text gives InvalidArgument
         // on "configuration".
         VServiceConfigurationType cfg = VServiceConfigurationUtils.parseVServiceConfiguration(configuration);
         if (cfg == null) {
            f.setException(new InvalidArgument("configuration"));
            return;
         }

         Provider provider = _repo.getProvider(extensionKey, providerId);
         if (provider == null) {
            _logger.info("The specified provider does not exist");
            f.setException(new InvalidArgument("providerId"));
            return;
         }

         Consumer consumer = _repo.getConsumer(dependencyEntityKey);
         if (consumer == null) {
            _logger.info("The specified consumer does not exist");
            f.setException(new InvalidArgument("dependencyEntityKey"));
            return;
         }

         Dependency dependency = consumer.getDependency(dependencyId);
         if (dependency == null) {
            _logger.info("The specified dependency does not exist");
            f.setException(new InvalidArgument("dependencyId"));
            return;
         }

         if (!dependency.isBound()) {
            _logger.info("The dependency is not bound");
            f.setException(new DependencyNotBoundToProvider());
            return;
         }

         if (!dependency.getBinding().getProvider().equals(provider)) {
            _logger.info("The dependency is not bound to the provider");
            f.setException(new DependencyNotBoundToProvider());
            return;
         }

         if (_logger.isInfoEnabled()) {
            _logger.info("Setting configuration for dependency '" + dependencyId +
                "' on consumer '" + dependencyEntityKey + "'");
            _logger.info("New configuration: \n" + configuration);
         }

         // Unlike reconfigureDependency, this path changes the configuration of a bound
         // dependency, and it posts no event.
         dependency.setConfiguration(cfg);

         f.set();

      } catch (Throwable e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception while validating binding", e);
         }
         f.setException(new SystemError("Internal server error"));
      } finally {
         endAction(f);
      }
   }

   /**
    * On failure, each of these helpers completes f with InvalidArgument naming argumentName and
    * returns false, so callers chain them with || and just return; only the first failing check
    * sets f.
    */
   private static boolean validateConsumerEntityKey(String entityKey, String argumentName, Future f) {
      if (!ValidationUtils.isValidDependencyEntityKey(entityKey)) {
         _logger.info("Invalid dependency entity key");
         f.setException(new InvalidArgument(argumentName));
         return false;
      }
      return true;
   }

   /**
    * Format check of a provider ID through ValidationUtils, with the same contract as the helper
    * above.
    */
   private static boolean validateProviderId(String providerId, String argumentName, Future f) {
      if (!ValidationUtils.isValidProviderId(providerId)) {
         _logger.info("Invalid provider ID");
         f.setException(new InvalidArgument(argumentName));
         return false;
      }
      return true;
   }

   /**
    * Format check of a dependency ID through ValidationUtils, with the same contract as the
    * helpers above.
    */
   private static boolean validateDependencyId(String dependencyId, String argumentName, Future f) {
      if (!ValidationUtils.isValidDependencyId(dependencyId)) {
         _logger.info("Invalid dependency ID");
         f.setException(new InvalidArgument(argumentName));
         return false;
      }
      return true;
   }

   /**
    * Unlike the static helpers, this one also needs the key to be a registered extension in
    * vCenter, and a NoVCenterConnection from that lookup reaches the caller's catch.
    */
   private boolean validateProviderEntityKey(String entityKey, String argumentName, Future f)
   throws NoVCenterConnection {
      if (entityKey == null) {
         _logger.info("Null entityKey specified");
         f.setException(new InvalidArgument(argumentName));
         return false;
      }

      if (!_vcConnection.isExtensionRegistered(entityKey)) {
         _logger.info("No extension exists for the specied provider entity key");
         f.setException(new InvalidArgument(argumentName));
         return false;
      }

      return true;
   }
}
