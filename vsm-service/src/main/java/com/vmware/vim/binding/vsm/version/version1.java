package com.vmware.vim.binding.vsm.version;

/**
 * Version marker of the management API's binding (package com.vmware.vim.binding.vsm), named when
 * a client of that API is created.
 */
public final class version1 {

   private version1() {
   }
}
