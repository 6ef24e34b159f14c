/*
 * Stand-in for the vendor binding fault OvfConsumerPowerOnFault (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class OvfConsumerPowerOnFault extends VimFault {
   private static final long serialVersionUID = 1L;

   private final String extensionKey;
   private final String extensionName;
   private final String description;

   public OvfConsumerPowerOnFault(String extensionKey, String extensionName, String description) {
      super(description);
      this.extensionKey = extensionKey;
      this.extensionName = extensionName;
      this.description = description;
   }

   public String getExtensionKey() {
      return extensionKey;
   }

   public String getExtensionName() {
      return extensionName;
   }

   public String getDescription() {
      return description;
   }
}
