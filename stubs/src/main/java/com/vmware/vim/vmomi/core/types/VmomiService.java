/*
 * Stand-in for the vmomi library's VmomiService (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.core.types;

public interface VmomiService {
}
