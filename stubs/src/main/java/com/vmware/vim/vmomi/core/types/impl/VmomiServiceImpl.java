/*
 * Stand-in for the vmomi library's VmomiServiceImpl (see README, "Stand-ins").
 * Only names a service; the stand-in type map does not need it.
 */
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.VmomiService;

public class VmomiServiceImpl implements VmomiService {
   public VmomiServiceImpl(String name, String version) {
   }
}
