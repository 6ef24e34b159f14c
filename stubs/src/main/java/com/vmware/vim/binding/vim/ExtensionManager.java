/*
 * Stand-in for the vendor binding managed object ExtensionManager (see README, "Stand-ins").
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vim.fault.NotFound;

public interface ExtensionManager extends ManagedObject {
   Extension[] getExtensionList();

   /** The registered extension of that key, or null. */
   Extension findExtension(String extensionKey);

   void registerExtension(Extension extension);

   void setCertificate(String extensionKey, String certificatePem) throws NoClientCertificate, NotFound;

   /** The data of the caller's extension; keys null means all of it. */
   KeyValue[] queryExtensionData(String[] keys);

   void updateExtensionData(KeyValue[] data);

   /** Removes the given keys of the caller's extension data; null removes all. */
   void clearExtensionData(String[] keys);
}
