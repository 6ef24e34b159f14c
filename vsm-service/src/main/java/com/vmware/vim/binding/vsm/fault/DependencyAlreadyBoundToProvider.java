package com.vmware.vim.binding.vsm.fault;

/**
 * The dependency is already bound to this provider.
 */
public class DependencyAlreadyBoundToProvider extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;
}
