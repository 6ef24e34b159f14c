/*
 * Stand-in for the vmomi library's Activation (see README, "Stand-ins").
 * One call on the server: target, method, arguments, session, and its result or fault.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.session.Session;

public class Activation {
   private final ManagedObject target;
   private final ManagedMethod method;
   private final Object[] args;
   private final Session session;
   private volatile Object returnValue;
   private volatile Throwable fault;

   public Activation(ManagedObject target, ManagedMethod method, Object[] args, Session session) {
      this.target = target;
      this.method = method;
      this.args = args;
      this.session = session;
   }

   public ManagedObject getTarget() {
      return target;
   }

   public ManagedMethod getMethod() {
      return method;
   }

   public Object[] getArgs() {
      return args;
   }

   public Session getSession() {
      return session;
   }

   public Object getReturnValue() {
      return returnValue;
   }

   public void setReturnValue(Object returnValue) {
      this.returnValue = returnValue;
   }

   public Throwable getFault() {
      return fault;
   }

   public void setFault(Throwable fault) {
      this.fault = fault;
   }
}
