/* Stand-in for the web-client host utility MixedUtil (see README, "Stand-ins"). */
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;

public class MixedUtil {
   /** The fault for an entity the call does not apply to: an invalid argument "entity". */
   public static MethodFault getInvalidEntityFault() {
      return new InvalidArgument("entity");
   }
}
