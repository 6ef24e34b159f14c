/*
 * Stand-in for the VECS key store provider (see README, "Stand-ins").
 * Offers KeyStore type VKS (VecsKeyStore); registered for a run by stubs/src/main/resources/vks.java.security.
 */
package com.vmware.provider;

import java.security.Provider;

public final class VecsProvider extends Provider {
   private static final long serialVersionUID = 1L;

   public VecsProvider() {
      super("VECS", "1.0", "Key store type VKS: named stores in the folder of system property vks.dir");
      put("KeyStore.VKS", VecsKeyStore.class.getName());
   }
}
