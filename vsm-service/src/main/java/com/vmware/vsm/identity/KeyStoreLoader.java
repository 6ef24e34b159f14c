package com.vmware.vsm.identity;

import java.security.KeyStore;

/**
 * Implementations return a loaded KeyStore and report any failure as an Exception.
 */
public interface KeyStoreLoader {
   /**
    * Loads the key store
    *
    * @return the keystore
    * @throws Exception
    *            if the key store cannot be loaded
    */
   KeyStore loadKeyStore() throws Exception;
}
