/*
 * Stand-in for the vmomi library's VmodlType (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.core.types;

public interface VmodlType {
   /** The binding interface of the type. */
   <T> Class<T> getTypeClass();
}
