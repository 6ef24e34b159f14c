package com.vmware.vsm.utils;

/**
 * Hexadecimal text of byte arrays: two upper-case digits per byte.
 */
public class HexUtils {

   private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

   public static String toHex(byte[] bytes) {
      return toHex(bytes, "");
   }

   /**
    * The separator goes between bytes only, e.g. {1, 0xAB} with ":" gives "01:AB", the form of a
    * certificate thumbprint.
    */
   public static String toHex(byte[] bytes, String separator) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
         if (i > 0) {
            sb.append(separator);
         }
         sb.append(DIGITS[(bytes[i] >> 4) & 0xF]).append(DIGITS[bytes[i] & 0xF]);
      }
      return sb.toString();
   }
}
