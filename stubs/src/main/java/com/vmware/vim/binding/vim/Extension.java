/*
 * Stand-in for the vendor binding data object Extension (see README, "Stand-ins").
 * A vCenter extension registration; ExtensionImpl holds it.
 */
package com.vmware.vim.binding.vim;

import java.util.Calendar;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.impl.vim.DescriptionImpl;

public interface Extension extends DynamicData {
   String getKey();

   void setKey(String key);

   String getVersion();

   void setVersion(String version);

   DescriptionImpl getDescription();

   void setDescription(DescriptionImpl description);

   Calendar getLastHeartbeatTime();

   void setLastHeartbeatTime(Calendar lastHeartbeatTime);
}
