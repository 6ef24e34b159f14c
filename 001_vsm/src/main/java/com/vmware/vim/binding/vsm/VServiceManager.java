package com.vmware.vim.binding.vsm;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.Future;

/**
 * The service's management API (managed object "vsmMgmtApi"). The service implements the forms
 * that take a Future; each value-returning form calls its Future form with a local Future and
 * returns the value or throws the fault as is, locally or through a client stub alike.
 */
public interface VServiceManager extends ManagedObject {

   enum BindingState {
      red, yellow, green
   }

   /**
    * Outcome of a bind or of a binding validation; the state is "red", "yellow" or "green".
    */
   class BindResult extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String bindingState;
      private String message;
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

   void registerProvider(ProviderInfo provider, Future<Void> f);

   void unregisterProvider(String providerId, Future<Void> f);

   void configureProviderCallback(String providerId, String url, String sslThumbprint,
         Future<Void> f);

   void updatevServiceEnvironments(String providerId, String dependencyEntityKey,
         String dependencyId, String privateVServiceEnvXml, String publicVServiceEnvXml,
         Future<Void> f);

   void updateDependencyConfiguration(String providerId, String dependencyEntityKey,
         String dependencyId, String configuration, Future<Void> f);

   default DependencyInfo[] queryDependencies(String entityKey) {
      CallFuture<DependencyInfo[]> f = new CallFuture<DependencyInfo[]>();
      queryDependencies(entityKey, f);
      return f.await();
   }

   default ProviderInfo[] queryProviders(String entityKey) {
      CallFuture<ProviderInfo[]> f = new CallFuture<ProviderInfo[]>();
      queryProviders(entityKey, f);
      return f.await();
   }

   default DependencyInfo[] queryBoundDependencies(String entityKey, String providerId) {
      CallFuture<DependencyInfo[]> f = new CallFuture<DependencyInfo[]>();
      queryBoundDependencies(entityKey, providerId, f);
      return f.await();
   }

   default QueryProvidersResult[] queryCompatibleProviders(String entityKey,
         String dependencyId) {
      CallFuture<QueryProvidersResult[]> f = new CallFuture<QueryProvidersResult[]>();
      queryCompatibleProviders(entityKey, dependencyId, f);
      return f.await();
   }

   default String createDependency(DependencyInfo dependencyInfo) {
      CallFuture<String> f = new CallFuture<String>();
      createDependency(dependencyInfo, f);
      return f.await();
   }

   default void updateDependency(DependencyInfo dependencyInfo) {
      CallFuture<Void> f = new CallFuture<Void>();
      updateDependency(dependencyInfo, f);
      f.await();
   }

   default void destroyDependency(String entityKey, String dependencyId) {
      CallFuture<Void> f = new CallFuture<Void>();
      destroyDependency(entityKey, dependencyId, f);
      f.await();
   }

   default BindResult bind(String dependencyEntityKey, String dependencyId,
         String providerEntityKey, String providerId) {
      CallFuture<BindResult> f = new CallFuture<BindResult>();
      bind(dependencyEntityKey, dependencyId, providerEntityKey, providerId, f);
      return f.await();
   }

   default void unbind(String entityKey, String dependencyId) {
      CallFuture<Void> f = new CallFuture<Void>();
      unbind(entityKey, dependencyId, f);
      f.await();
   }

   default BindResult validateBinding(String dependencyEntityKey, String configuration,
         String providerEntityKey, String providerId) {
      CallFuture<BindResult> f = new CallFuture<BindResult>();
      validateBinding(dependencyEntityKey, configuration, providerEntityKey, providerId, f);
      return f.await();
   }
}
