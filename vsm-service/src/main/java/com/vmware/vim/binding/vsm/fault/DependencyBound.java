package com.vmware.vim.binding.vsm.fault;

/**
 * The dependency is bound, so the change is refused.
 */
public class DependencyBound extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;
}
