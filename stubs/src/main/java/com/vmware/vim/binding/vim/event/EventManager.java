/*
 * Stand-in for the vendor binding managed object EventManager (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.fault.InvalidEvent;

public interface EventManager extends ManagedObject {
   /** Logs the event; taskInfo, when given, names the task the event belongs to. */
   void postEvent(EventEx event, TaskInfo taskInfo) throws InvalidEvent;
}
