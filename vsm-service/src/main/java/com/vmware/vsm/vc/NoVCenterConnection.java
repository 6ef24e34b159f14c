package com.vmware.vsm.vc;

/**
 * There is no usable connection to vCenter at the moment; callers retry or report the service as
 * unavailable.
 */
public class NoVCenterConnection extends Exception {

   private static final long serialVersionUID = 1L;

   public NoVCenterConnection() {
   }

   public NoVCenterConnection(Throwable cause) {
      super(cause);
   }
}
