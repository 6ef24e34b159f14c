package com.vmware.vsm.identity;

/**
 * Defines international used names for KeyStore types
 */
public final class KeyStoreType {

   /**
    * VECS Key store
    */
   public static final String VKS = "VKS";
   /**
    * Java default key store
    */
   public static final String JKS = "JKS";
   /**
    * Personal Information Exchange Syntax standard
    */
   public static final String PKCS12 = "PKCS12";

}
