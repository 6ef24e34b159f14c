/* Stand-in for the web-client host utility ResourceUtil (see README, "Stand-ins"): resource bundle look-up. */
package com.vmware.vise.util.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtil {
   /** The key's text in the bundle for the default locale, or the key itself when it is missing. */
   public static String getString(String bundle, String key, ClassLoader loader) {
      try {
         return ResourceBundle.getBundle(bundle, Locale.getDefault(), loader).getString(key);
      } catch (MissingResourceException e) {
         return key;
      }
   }
}
