package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vise.core.model.data;

/**
 * The entity to unbind from comes from the moref passed to apply.
 */
@data
public class VsmUnbindSpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * The dependency ID of the dependency to unbind.
    */
   public String dependencyId;
}
