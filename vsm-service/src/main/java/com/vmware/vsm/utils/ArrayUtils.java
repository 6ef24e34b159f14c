/*
 * Null-tolerant array helpers that treat a null array as empty, giving an empty list or a count of
 * zero.
 */
package com.vmware.vsm.utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ArrayUtils
{
   public static <T> List<T> asList(T[] ar)
   {
      if (ar == null) {
         return new LinkedList<T>();
      }
      // Arrays.asList returns a fixed-size view backed by ar, while the null case returns a
      // growable LinkedList.
      return Arrays.asList(ar);
   }

   public static int numElements(Object[] os)
   {
      return (os == null) ? 0 : os.length;
   }
}
