package com.vmware.vsm.identity.impl;

import com.vmware.vsm.identity.KeyStoreLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Loads the Java keystore from a file
 *
 */
public final class JavaKeyStoreLoader implements KeyStoreLoader {

   private final String _keyStoreType;
   private final String _keyStorePassword;
   private final String _keyStoreFile;

   /**
    * Constructor
    *
    * @param keyStoreType
    *           type of the key store
    * @param keyStoreFile
    *           path to the file holding the key store
    * @param keyStorePassword
    *           password to access the key store
    * @throws IllegalArgumentException
    *            if any of the parameters is invalid
    */
   public JavaKeyStoreLoader(String keyStoreType, String keyStoreFile,
         String keyStorePassword) throws IllegalArgumentException {
      // The type must be non-empty because it is passed to KeyStore.getInstance.
      if (keyStoreType == null || keyStoreType.isEmpty()) {
         throw new IllegalArgumentException("Invalid keyStoreType: "
               + keyStoreType);
      }
      _keyStoreType = keyStoreType;

      // Only null is rejected here. An empty path or an empty password passes these checks.
      if (keyStoreFile == null) {
         throw new IllegalArgumentException("Invalid keyStoreFile: "
               + keyStoreFile);
      }
      _keyStoreFile = keyStoreFile;

      if (keyStorePassword == null) {
         throw new IllegalArgumentException("Invalid keyStorePassword: "
               + keyStorePassword);
      }
      _keyStorePassword = keyStorePassword;
   }

   /**
    * @see com.vmware.vsm.identity.KeyStoreLoader#loadKeyStore()
    */
   @Override
   public KeyStore loadKeyStore() throws Exception {
      KeyStore keyStore = null;
      // Declared outside the try so the finally block can close it even when opening or loading
      // fails.
      InputStream keystoreStream = null;
      try {
         final File storeFile = new File(_keyStoreFile);
         keystoreStream = new FileInputStream(storeFile);
         keyStore = KeyStore.getInstance(_keyStoreType);
         keyStore.load(keystoreStream, _keyStorePassword.toCharArray());
      } catch (final Exception e) {
         // Every failure, including a missing file or a wrong password, is wrapped with the type
         // and path for context.
         throw new Exception("Failed to load " + _keyStoreType
               + " keystore from file " + _keyStoreFile, e);
      } finally {
         if (keystoreStream != null) {
            keystoreStream.close();
         }
      }

      assert (keyStore != null);
      return keyStore;
   }
}
