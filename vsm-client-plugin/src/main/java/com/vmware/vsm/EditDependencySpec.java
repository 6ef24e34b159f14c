package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vise.core.model.data;

/**
 * The update runs first, and a failed update stops the rest. After that, at most one of unbind and
 * bind runs.
 */
@data
public class EditDependencySpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * If not null, will be passed to VServiceManager.updateDependency.
    */
   public DependencyInfo updatedDependency;

   /**
    * Passed to bind() if set. Will be ignored if {@link #unbind} is set
    */
   public VsmBindSpec bind;

   /**
    * Passed to unbind() if set.
    */
   public VsmUnbindSpec unbind;
}
