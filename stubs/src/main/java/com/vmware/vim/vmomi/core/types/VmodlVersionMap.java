/*
 * Stand-in for the vmomi library's VmodlVersionMap (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.core.types;

public interface VmodlVersionMap {
   VmodlVersion getVersion(Class<?> versionClass);

   class Factory {
      public static VmodlVersionMap getVmodlVersionMap() {
         return VmodlVersion::new;
      }
   }
}
