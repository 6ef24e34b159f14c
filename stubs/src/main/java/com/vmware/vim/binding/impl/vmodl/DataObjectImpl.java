/*
 * Stand-in for the vendor binding type DataObjectImpl (see README, "Stand-ins").
 * The base class of the web-client plug-in's data objects.
 */
package com.vmware.vim.binding.impl.vmodl;

public class DataObjectImpl extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;
}
