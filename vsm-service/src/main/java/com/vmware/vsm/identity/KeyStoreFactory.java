/*
 * Holds keystore settings, set through its setters or injected, and builds a KeyStore from them
 * when asked. loadKeyStore handles only the VKS type, passing the configured store name to
 * VecsKeyStoreLoader, and rejects every other type. Each failure is logged and then rethrown
 * unchanged. getSslThumbprint works on a store already loaded: it looks up the certificate under
 * the given alias and turns it into a thumbprint through CryptoUtils. The type and store name must
 * be set before loadKeyStore is called.
 */
package com.vmware.vsm.identity;

import com.vmware.vsm.identity.impl.VecsKeyStoreLoader;
import com.vmware.vsm.utils.CryptoUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

// Read key store related configuration values into attributes.
// Construct requested key store when asked to load key store.
public final class KeyStoreFactory {

   public String _keystoreType;

   @Autowired(required = false)
   public String _keystoreFile;

   public String _storeName;

   @Autowired(required = false)
   public String _keyAlias;

   private static final Logger _log = Logger
            .getLogger(KeyStoreFactory.class);

   /**
    * This method loads keystore based on keystore type.
    *
    * @return the loaded keystore
    * @throws Exception
    *            if the keystore type is unsupported or loading fails
    */
   public KeyStore loadKeyStore() throws Exception {
      KeyStore keyStore = null;

      try {

         _log.info("Loading vService Manager keystore ...\n keyStoreType is: "
                  + _keystoreType + "\n storeName is: "
                  + _storeName);

         // The comparison is exact and case-sensitive, so "vks", "JKS" or "PKCS12" reach the else
         // branch, and a null type throws NullPointerException here.
         if (_keystoreType.equals(KeyStoreType.VKS)) {
            KeyStoreLoader loader = new VecsKeyStoreLoader(_storeName);
            keyStore = loader.loadKeyStore();
         } else {
            // The general handler below catches this, so an unsupported type is logged as
            // unexpected before it reaches the caller.
            throw new IllegalArgumentException("Unsupported keystore type: "
                     + _keystoreType);
         }

      } catch (GeneralSecurityException e) {
         _log.error("Cannot load vService Manager keystore", e);
         // Exceptions are rethrown as they are, so callers see the original exception type after
         // it is logged.
         throw e;
      } catch (IOException e) {
         _log.error("Cannot load vService Manager keystore", e);
         throw e;
      } catch (Exception e) {
         _log.error(
                  "Unexpected exception while loading vService Manager keyStore",
                  e);
         throw e;
      }

      assert (keyStore != null);
      return keyStore;
   }

   public String getSslThumbprint(KeyStore keyStore, String alias)
         throws Exception {
      if (alias == null) {
         throw new IllegalArgumentException(
               "Invalid alias while getSslThumbprint");
      }

      // KeyStore.getCertificate returns null for an unknown alias instead of throwing, which is
      // why the null check follows.
      Certificate cert = keyStore.getCertificate(alias);

      if (cert == null) {
         throw new Exception("Unable to find the certificate");
      }

      return CryptoUtils.certificateToThumbprint(cert);
   }

   public void setKeystoreType(String value) {
      _keystoreType = value;
   }

   public String getKeystoreType() {
      return _keystoreType;
   }

   public void setKeystoreFile(String value) {
      _keystoreFile = value;
   }

   public String getKeystoreFile() {
      return _keystoreFile;
   }

   public void setStoreName(String value) {
      _storeName = value;
   }

   public String getStoreName() {
      return _storeName;
   }

   public void setKeyAlias(String value) {
      _keyAlias = value;
   }

   public String getKeyAlias() {
      return _keyAlias;
   }
}
