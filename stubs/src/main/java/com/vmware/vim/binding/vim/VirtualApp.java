/*
 * Stand-in for the vendor binding managed object VirtualApp (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

public interface VirtualApp extends ManagedEntity {
   Summary getSummary();

   enum VAppState {
      started, stopped, starting, stopping
   }

   public static class Summary extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private VAppState vAppState;
      private boolean suspended;

      public VAppState getVAppState() {
         return vAppState;
      }

      public void setVAppState(VAppState vAppState) {
         this.vAppState = vAppState;
      }

      public boolean isSuspended() {
         return suspended;
      }

      public void setSuspended(boolean suspended) {
         this.suspended = suspended;
      }
   }
}
