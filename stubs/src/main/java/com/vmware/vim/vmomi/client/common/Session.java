/*
 * Stand-in for the vmomi library's client-side Session (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.client.common;

public class Session {
   private final String id;

   public Session(String id) {
      this.id = id;
   }

   public String getId() {
      return id;
   }
}
