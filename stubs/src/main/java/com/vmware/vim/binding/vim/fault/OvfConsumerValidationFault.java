/*
 * Stand-in for the vendor binding fault OvfConsumerValidationFault (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

public class OvfConsumerValidationFault extends VimFault {
   private static final long serialVersionUID = 1L;

   private final String extensionKey;
   private final String extensionName;

   public OvfConsumerValidationFault(String extensionKey, String extensionName, String message) {
      super(message);
      this.extensionKey = extensionKey;
      this.extensionName = extensionName;
   }

   public String getExtensionKey() {
      return extensionKey;
   }

   public String getExtensionName() {
      return extensionName;
   }
}
