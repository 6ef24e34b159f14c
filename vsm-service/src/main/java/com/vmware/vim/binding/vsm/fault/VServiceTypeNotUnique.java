package com.vmware.vim.binding.vsm.fault;

/**
 * A singleton provider must be the only provider of its vService type.
 */
public class VServiceTypeNotUnique extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;
}
