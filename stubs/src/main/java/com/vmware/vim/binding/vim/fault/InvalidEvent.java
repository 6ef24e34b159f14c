/*
 * Stand-in for the vendor binding fault InvalidEvent (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class InvalidEvent extends VimFault {
   private static final long serialVersionUID = 1L;

   public InvalidEvent() {
      super("Invalid event");
   }
}
