/*
 * Converts managed object references to and from "type:value" strings, and checks whether a
 * reference names a VM or a vApp by its type and value prefix.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class MoRefUtils
{
   private static String NULL_STRING = "<null>";

   public static String moRefToId(ManagedObjectReference moRef)
   {
      if (moRef == null) {
         // A null reference gives an empty id, unlike moRefToLogString, which gives "<null>".
         return "";
      }
      return moRef.getType() + ":" + moRef.getValue();
   }

   public static String moRefToLogString(ManagedObjectReference moRef)
   {
      if (moRef == null) {
         return NULL_STRING;
      }
      return moRef.getType() + ":" + moRef.getValue();
   }

   /**
    * Entries are joined with ", ": an empty array yields "", and a null entry shows as "<null>",
    * so two entries can give "VirtualMachine:vm-1, <null>".
    */
   public static String moRefsToLogString(ManagedObjectReference[] moRefs)
   {
      if (moRefs == null) {
         return NULL_STRING;
      }
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (ManagedObjectReference moRef : moRefs) {
         if (first)
            first = false;
         else
            sb.append(", ");
         sb.append(moRefToLogString(moRef));
      }
      return sb.toString();
   }

   public static ManagedObjectReference idToMoRef(String id)
   {
      if (id == null)
         return null;

      // split cuts at every colon and drops trailing empty parts, so exactly one colon with text
      // after it is needed: "VirtualMachine:vm-12" parses, while "a:b:c" and "a:" return null.
      String [] s = id.split(":");

      if (s.length != 2)
         return null;

      return new ManagedObjectReference(s[0], s[1]);
   }

   private static boolean isMoRefType(ManagedObjectReference moRef, String moRefType)
   {
      return (moRef != null && moRef.getType().equals(moRefType));
   }

   public static boolean isVm(ManagedObjectReference moRef)
   {
      // Both the type and the value prefix must match, so VirtualMachine:vm-5 is a VM but
      // VirtualMachine:host-5 is not.
      return isMoRefType(moRef, "VirtualMachine") && moRef.getValue().startsWith("vm-");
   }

   public static boolean isVApp(ManagedObjectReference moRef)
   {
      return isMoRefType(moRef, "VirtualApp") && moRef.getValue().startsWith("resgroup-v");
   }

   public static boolean isVmOrVApp(ManagedObjectReference moRef)
   {
      return isVm(moRef) || isVApp(moRef);
   }
}
