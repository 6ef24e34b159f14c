/* Stand-in for the web-client host type OperationResult (see README, "Stand-ins"): what a mutation returns. */
package com.vmware.vise.core.model;

public class OperationResult {
   public Object entity;
   public Exception error;
   public Object result;
}
