/*
 * Stand-in for the vmomi library's ManagedMethod (see README, "Stand-ins").
 * The method an activation calls, known by name.
 */
package com.vmware.vim.vmomi.core.types;

public class ManagedMethod {
   private final String name;

   public ManagedMethod(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return name;
   }
}
