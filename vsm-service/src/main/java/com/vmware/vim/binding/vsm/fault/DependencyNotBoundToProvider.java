package com.vmware.vim.binding.vsm.fault;

/**
 * The dependency is not bound to this provider.
 */
public class DependencyNotBoundToProvider extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;
}
