/*
 * Stand-in for the vendor binding data object ServiceInstanceContent (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Holds eight properties, whereas the real ServiceInstanceContent has many more, such as the view
 * manager, search index and task manager.
 */
public class ServiceInstanceContent extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private AboutInfo about;
   private ManagedObjectReference rootFolder;
   private ManagedObjectReference propertyCollector;
   private ManagedObjectReference setting;
   private ManagedObjectReference sessionManager;
   private ManagedObjectReference authorizationManager;
   private ManagedObjectReference extensionManager;
   private ManagedObjectReference eventManager;

   public AboutInfo getAbout() {
      return about;
   }

   public void setAbout(AboutInfo about) {
      this.about = about;
   }

   public ManagedObjectReference getRootFolder() {
      return rootFolder;
   }

   public void setRootFolder(ManagedObjectReference rootFolder) {
      this.rootFolder = rootFolder;
   }

   public ManagedObjectReference getPropertyCollector() {
      return propertyCollector;
   }

   public void setPropertyCollector(ManagedObjectReference propertyCollector) {
      this.propertyCollector = propertyCollector;
   }

   public ManagedObjectReference getSetting() {
      return setting;
   }

   public void setSetting(ManagedObjectReference setting) {
      this.setting = setting;
   }

   public ManagedObjectReference getSessionManager() {
      return sessionManager;
   }

   public void setSessionManager(ManagedObjectReference sessionManager) {
      this.sessionManager = sessionManager;
   }

   public ManagedObjectReference getAuthorizationManager() {
      return authorizationManager;
   }

   public void setAuthorizationManager(ManagedObjectReference authorizationManager) {
      this.authorizationManager = authorizationManager;
   }

   public ManagedObjectReference getExtensionManager() {
      return extensionManager;
   }

   public void setExtensionManager(ManagedObjectReference extensionManager) {
      this.extensionManager = extensionManager;
   }

   public ManagedObjectReference getEventManager() {
      return eventManager;
   }

   public void setEventManager(ManagedObjectReference eventManager) {
      this.eventManager = eventManager;
   }
}
