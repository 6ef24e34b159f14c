/*
 * Stand-in for the VECS key store provider's load parameter (see README, "Stand-ins").
 * Names the store that KeyStore.load opens in a key store of type VKS.
 */
package com.vmware.provider;

import java.security.KeyStore;

public class VecsLoadStoreParameter implements KeyStore.LoadStoreParameter {
   private final String storeName;

   public VecsLoadStoreParameter(String storeName) {
      this.storeName = storeName;
   }

   public String getStoreName() {
      return storeName;
   }

   /** The stores have no password of their own: the provider holds it. */
   @Override
   public KeyStore.ProtectionParameter getProtectionParameter() {
      return null;
   }
}
