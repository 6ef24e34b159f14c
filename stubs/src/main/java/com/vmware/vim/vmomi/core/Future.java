/*
 * Stand-in for the vmomi library's Future (see README, "Stand-ins").
 * The result holder of an asynchronous managed-object method: the method sets a value or a fault.
 */
package com.vmware.vim.vmomi.core;

public interface Future<T> extends java.util.concurrent.Future<T> {
   void set(T result);

   void set();

   void setException(Exception fault);
}
