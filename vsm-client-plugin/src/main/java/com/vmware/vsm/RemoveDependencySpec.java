/*
 * Carries the dependency to delete; the mutation provider rejects a null info and passes its
 * entityKey and id on.
 */
package com.vmware.vsm;

import com.vmware.vim.binding.impl.vmodl.DataObjectImpl;
import com.vmware.vim.binding.vsm.DependencyInfo;
import com.vmware.vise.core.model.data;

@data
public class RemoveDependencySpec extends DataObjectImpl {
   private static final long serialVersionUID = 1L;

   /**
    * Passed to VServiceManager.destroyDependency.
    */
   public DependencyInfo info;
}
