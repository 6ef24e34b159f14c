/* Stand-in for the web-client host type CatalogManager (see README, "Stand-ins"): vCenter's message catalog,
   here a small table of privilege labels. */
package com.vmware.vise.vim.commons.i18n;

import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.HashMap;
import java.util.Map;

public class CatalogManager {
   private static final Map<String, String> LABELS = new HashMap<>();

   static {
      LABELS.put("privilege.Extension.label", "Extension");
      LABELS.put("privilege.Extension.Register.label", "Register extension");
   }

   /** The key's text, or the key itself when the catalog does not hold it. */
   public String getLocalizedMessage(VcService service, String key) {
      String label = LABELS.get(key);
      return label == null ? key : label;
   }
}
