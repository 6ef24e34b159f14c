/*
 * Stand-in for the vmomi library's VmodlVersion (see README, "Stand-ins").
 * A binding version, known by its version marker class.
 */
package com.vmware.vim.vmomi.core.types;

public class VmodlVersion {
   private final Class<?> versionClass;

   public VmodlVersion(Class<?> versionClass) {
      this.versionClass = versionClass;
   }
}
