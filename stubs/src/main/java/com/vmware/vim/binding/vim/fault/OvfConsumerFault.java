/*
 * Stand-in for the vendor binding fault OvfConsumerFault (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vim.KeyValue;

public class OvfConsumerFault extends OvfFault {
   private static final long serialVersionUID = 1L;

   private final String extensionKey;
   private final String extensionName;
   private final String errorKey;
   private final KeyValue[] params;

   public OvfConsumerFault(String extensionKey, String extensionName, String errorKey, String message,
         KeyValue[] params) {
      super(message);
      this.extensionKey = extensionKey;
      this.extensionName = extensionName;
      this.errorKey = errorKey;
      this.params = params;
   }

   public String getExtensionKey() {
      return extensionKey;
   }

   public String getExtensionName() {
      return extensionName;
   }

   public String getErrorKey() {
      return errorKey;
   }

   public KeyValue[] getParams() {
      return params;
   }
}
