/*
 * Stand-in for the vendor binding data object AboutInfo (see README, "Stand-ins").
 * What ServiceInstanceContent.getAbout() answers.
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;

public class AboutInfo extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String apiVersion;

   public String getApiVersion() {
      return apiVersion;
   }

   public void setApiVersion(String apiVersion) {
      this.apiVersion = apiVersion;
   }
}
