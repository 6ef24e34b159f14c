/*
 * Base for providers that run inside the service and are called directly with an explicit Locale,
 * rather than through posted XML. They are never reported as dirty, and they expose clearBindings
 * and the abstract updateBindings for managing the bindings held in the inherited _bindings
 * collection.
 */
package com.vmware.vsm.model;

import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;

import java.util.Locale;

public abstract class InternalProvider extends Provider {

   protected InternalProvider(ObjectRepository repo, String entityKey, String id, String type, String name,
                              String description, boolean singleton, boolean autoBind, String privilegeId) {
      super(repo, entityKey, id, type, name, description, singleton, autoBind, privilegeId);
   }

   // internal providers are never reported as dirty
   final boolean isDirty() {
      return false;
   }

   public abstract ValidateBindingResultType validate(VServiceConfigurationType configuration, InstanceSpecType ispec,
                                                      Locale locale);

   public abstract BindDependencyResultType bindDependency(Dependency d, Locale locale);

   public abstract void unbindDependency(Dependency d, Locale locale);

   public void clearBindings() {
      // Removes every entry from the _bindings collection inherited from Provider.
      _bindings.clear();
   }

   public abstract void updateBindings();
}
