package com.vmware.vim.binding.vsm.fault;

/**
 * The entity must be powered off (VM) or stopped (vApp).
 */
public class InvalidPowerState extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;
}
