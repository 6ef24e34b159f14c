/* Stand-in for the web-client host utility ManagedObjectUtil (see README, "Stand-ins"). */
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ManagedObjectUtil {
   private static final String PREFIX = "urn:vmomi:";

   /** Parses "urn:vmomi:type:value[:serverGuid]"; null for any other string. */
   public static ManagedObjectReference stringToMoref(String s) {
      if (s == null || !s.startsWith(PREFIX)) {
         return null;
      }
      String[] parts = s.substring(PREFIX.length()).split(":", 3);
      if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
         return null;
      }
      return new ManagedObjectReference(parts[0], parts[1], parts.length == 3 ? parts[2] : null);
   }

   /** Whether the reference names an object of the given managed type (by its simple name). */
   public static boolean isOfType(ManagedObjectReference moref, Class<?> type) {
      return type.getSimpleName().equals(moref.getType());
   }
}
