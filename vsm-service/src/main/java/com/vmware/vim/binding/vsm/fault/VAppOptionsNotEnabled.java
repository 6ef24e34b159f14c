package com.vmware.vim.binding.vsm.fault;

/**
 * The VM's vApp options are off and could not be turned on.
 */
public class VAppOptionsNotEnabled extends VServiceManagerFault {

   private static final long serialVersionUID = 1L;

   private String message;

   public void setMessage(String message) {
      this.message = message;
   }

   @Override
   public String getMessage() {
      return message;
   }
}
