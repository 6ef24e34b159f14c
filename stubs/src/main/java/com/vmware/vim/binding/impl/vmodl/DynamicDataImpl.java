/*
 * Stand-in for the vendor binding type DynamicDataImpl (see README, "Stand-ins").
 * The base class of every data object implementation.
 */
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.DynamicData;

public class DynamicDataImpl implements DynamicData {
   private static final long serialVersionUID = 1L;
}
