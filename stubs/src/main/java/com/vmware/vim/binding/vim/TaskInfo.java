/*
 * Stand-in for the vendor binding data object TaskInfo (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;

/**
 * Holds only name and state; the real TaskInfo also holds progress, result and error.
 */
public class TaskInfo extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private TypeNameImpl name;
   private State state;

   public TypeNameImpl getName() {
      return name;
   }

   public void setName(TypeNameImpl name) {
      this.name = name;
   }

   public State getState() {
      return state;
   }

   public void setState(State state) {
      this.state = state;
   }

   public enum State {
      queued, running, success, error
   }
}
