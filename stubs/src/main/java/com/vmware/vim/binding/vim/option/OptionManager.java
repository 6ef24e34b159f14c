/*
 * Stand-in for the vendor binding managed object OptionManager (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.option;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vim.fault.InvalidName;

public interface OptionManager extends ManagedObject {
   /** The options whose key is name, or below name when it ends with a dot. */
   OptionValue[] queryView(String name) throws InvalidName;
}
