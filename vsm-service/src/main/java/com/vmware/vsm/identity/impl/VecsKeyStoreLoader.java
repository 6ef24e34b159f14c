/*
 * Loads the keystore for one named store. It asks the KeyStore API for a VKS instance and loads it
 * with a VecsLoadStoreParameter that carries the store name. I/O and security errors are wrapped
 * as load failures, and any other error is wrapped as an unexpected service error.
 */
package com.vmware.vsm.identity.impl;

import com.vmware.provider.VecsLoadStoreParameter;
import com.vmware.vsm.identity.KeyStoreLoader;
import com.vmware.vsm.identity.KeyStoreType;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Loads a keystore exposed by Vecs
 *
 */
public final class VecsKeyStoreLoader implements KeyStoreLoader {

   private final String _storeName;

   /**
    * Only null is rejected, so an empty store name is accepted.
    */
   public VecsKeyStoreLoader(String storeName) throws IllegalArgumentException {
      if (storeName == null) {
         throw new IllegalArgumentException("Invalid storeName: " + storeName);
      }
      _storeName = storeName;
   }

   /**
    * @see com.vmware.vsm.identity.KeyStoreLoader#loadKeyStore()
    */
   @Override
   public KeyStore loadKeyStore() throws Exception {
      KeyStore keyStore = null;
      try {
         keyStore = KeyStore.getInstance(KeyStoreType.VKS);
         keyStore.load(new VecsLoadStoreParameter(_storeName));
      } catch (Exception ex) {
         if (ex instanceof IOException || ex instanceof GeneralSecurityException) {
            throw new Exception("Failed to load VKS keystore ", ex);
         } else {
            throw new Exception("VECS service unexpected exception", ex);
         }
      }

      assert (keyStore != null);
      return keyStore;
   }
}
