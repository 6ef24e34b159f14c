/*
 * Stand-in for the vendor binding data object DescriptionImpl (see README, "Stand-ins").
 * A label and a summary, e.g. of an extension.
 */
package com.vmware.vim.binding.impl.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

public class DescriptionImpl extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String label;
   private String summary;

   public String getLabel() {
      return label;
   }

   public String getSummary() {
      return summary;
   }

   public DescriptionImpl(String label, String summary) {
      this.label = label;
      this.summary = summary;
   }
}
