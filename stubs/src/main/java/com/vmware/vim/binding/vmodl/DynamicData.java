/*
 * Stand-in for the vendor binding type DynamicData (see README, "Stand-ins").
 * Marker of every data object.
 */
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public interface DynamicData extends Serializable {
}
