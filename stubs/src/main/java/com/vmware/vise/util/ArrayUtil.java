/* Stand-in for the web-client host utility ArrayUtil (see README, "Stand-ins"). */
package com.vmware.vise.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayUtil {
   /** An array of the given element type holding the collection's elements. */
   public static Object[] toArray(Collection<?> items, Class<?> elementType) {
      return items.toArray((Object[]) Array.newInstance(elementType, items.size()));
   }
}
