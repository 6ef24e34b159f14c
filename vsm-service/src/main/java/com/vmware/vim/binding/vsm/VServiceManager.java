/*
 * Declares the management API for vService dependencies (query, create, update, reconfigure,
 * destroy, bind, unbind, validate) and for providers (register, unregister, callback, environments
 * and configuration updates), each in a form that reports through a Future. Results travel as
 * BindResult and QueryProvidersResult data objects, with ProviderInfo describing each provider.
 * Only ten of the seventeen Future operations also have a synchronous default; the other seven can
 * be called only by passing a Future.
 */
package com.vmware.vim.binding.vsm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.Future;

/**
 * The service's management API (managed object "vsmMgmtApi"). The service implements the forms
 * that take a Future; each value-returning form calls its Future form with a local Future and
 * returns the value or throws the fault as is; on a client stub the Future form is the remote
 * call.
 */
public interface VServiceManager extends ManagedObject {

   /**
    * Names the three binding states; BindResult keeps its state as a plain string, so a state is
    * written as one of these names, e.g. "red" as createRedBindResult sets it.
    */
   enum BindingState {
      red, yellow, green
   }

   /**
    * Outcome of a bind or of a binding validation; the state is "red", "yellow" or "green".
    */
   class BindResult extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      /**
       * A String rather than a BindingState, so it holds whatever text the setter is given.
       */
      private String bindingState;
      private String message;
      /**
       * Error and warning texts stay null until set, and each setter keeps the caller's array
       * itself rather than a copy.
       */
      private String[] error;
      private String[] warning;

      public String getBindingState() {
         return bindingState;
      }

      public void setBindingState(String bindingState) {
         this.bindingState = bindingState;
      }

      public String getMessage() {
         return message;
      }

      public void setMessage(String message) {
         this.message = message;
      }

      public String[] getError() {
         return error;
      }

      public void setError(String[] error) {
         this.error = error;
      }

      public String[] getWarning() {
         return warning;
      }

      public void setWarning(String[] warning) {
         this.warning = warning;
      }
   }

   /**
    * A provider with the result of validating a dependency's binding to it.
    */
   class QueryProvidersResult extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      /**
       * Both fields stay null until their setters run, so a reader must allow for either being
       * missing.
       */
      private ProviderInfo providerInfo;
      private BindResult validationResult;

      public ProviderInfo getProviderInfo() {
         return providerInfo;
      }

      public void setProviderInfo(ProviderInfo providerInfo) {
         this.providerInfo = providerInfo;
      }

      public BindResult getValidationResult() {
         return validationResult;
      }

      public void setValidationResult(BindResult validationResult) {
         this.validationResult = validationResult;
      }
   }

   void queryDependencies(String entityKey, Future<DependencyInfo[]> f);

   void queryProviders(String entityKey, Future<ProviderInfo[]> f);

   void queryBoundDependencies(String entityKey, String providerId, Future<DependencyInfo[]> f);

   void queryCompatibleProviders(String entityKey, String dependencyId,
         Future<QueryProvidersResult[]> f);

   /**
    * Neither this query nor reconfigureDependency has a synchronous default, so a caller always
    * supplies its own Future.
    */
   void queryDependencyConfiguration(String entityKey, String dependencyId, Future<String> f);

   void createDependency(DependencyInfo dependencyInfo, Future<String> f);

   void updateDependency(DependencyInfo dependencyInfo, Future<Void> f);

   void reconfigureDependency(String entityKey, String dependencyId, String configuration,
         Future<Void> f);

   void destroyDependency(String entityKey, String dependencyId, Future<Void> f);

   void bind(String dependencyEntityKey, String dependencyId, String providerEntityKey,
         String providerId, Future<BindResult> f);

   void unbind(String entityKey, String dependencyId, Future<Void> f);

   void validateBinding(String dependencyEntityKey, String configuration,
         String providerEntityKey, String providerId, Future<BindResult> f);

   /**
    * None of the provider-side operations from here on has a synchronous default.
    */
   void registerProvider(ProviderInfo provider, Future<Void> f);

   void unregisterProvider(String providerId, Future<Void> f);

   void configureProviderCallback(String providerId, String url, String sslThumbprint,
         Future<Void> f);

   void updatevServiceEnvironments(String providerId, String dependencyEntityKey,
         String dependencyId, String privateVServiceEnvXml, String publicVServiceEnvXml,
         Future<Void> f);

   void updateDependencyConfiguration(String providerId, String dependencyEntityKey,
         String dependencyId, String configuration, Future<Void> f);

   /**
    * Each default passes its arguments unchanged to the Future form of the same name; the two
    * overloads differ only in the trailing Future parameter.
    */
   default DependencyInfo[] queryDependencies(String entityKey) {
      return CallFuture.call(f -> queryDependencies(entityKey, f));
   }

   default ProviderInfo[] queryProviders(String entityKey) {
      return CallFuture.call(f -> queryProviders(entityKey, f));
   }

   default DependencyInfo[] queryBoundDependencies(String entityKey, String providerId) {
      return CallFuture.call(f -> queryBoundDependencies(entityKey, providerId, f));
   }

   default QueryProvidersResult[] queryCompatibleProviders(String entityKey,
         String dependencyId) {
      return CallFuture.call(f -> queryCompatibleProviders(entityKey, dependencyId, f));
   }

   default String createDependency(DependencyInfo dependencyInfo) {
      return CallFuture.call(f -> createDependency(dependencyInfo, f));
   }

   default void updateDependency(DependencyInfo dependencyInfo) {
      // The <Void> witness sets the Future's type, because a discarded result gives inference no
      // target; these void forms return nothing and only pass on a fault.
      CallFuture.<Void>call(f -> updateDependency(dependencyInfo, f));
   }

   default void destroyDependency(String entityKey, String dependencyId) {
      CallFuture.<Void>call(f -> destroyDependency(entityKey, dependencyId, f));
   }

   default BindResult bind(String dependencyEntityKey, String dependencyId,
         String providerEntityKey, String providerId) {
      return CallFuture.call(f -> bind(dependencyEntityKey, dependencyId, providerEntityKey, providerId,
            f));
   }

   default void unbind(String entityKey, String dependencyId) {
      CallFuture.<Void>call(f -> unbind(entityKey, dependencyId, f));
   }

   default BindResult validateBinding(String dependencyEntityKey, String configuration,
         String providerEntityKey, String providerId) {
      // validateBinding yields the same BindResult type as bind, so a caller reads a validation
      // and a real bind the same way.
      return CallFuture.call(f -> validateBinding(dependencyEntityKey, configuration, providerEntityKey,
            providerId, f));
   }
}
