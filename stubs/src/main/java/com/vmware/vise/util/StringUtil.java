/* Stand-in for the web-client host utility StringUtil (see README, "Stand-ins"). */
package com.vmware.vise.util;

public class StringUtil {
   public static boolean isNullOrEmpty(String s) {
      return s == null || s.isEmpty();
   }
}
