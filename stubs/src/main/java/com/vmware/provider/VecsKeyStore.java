/*
 * Stand-in for the VECS key store (see README, "Stand-ins"): KeyStore type VKS.
 * Store <name> is the PKCS12 file <vks.dir>/<name>.p12 with password STORE_PASSWORD; entries need no password.
 */
package com.vmware.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public final class VecsKeyStore extends KeyStoreSpi {
   /** The folder holding the stores. */
   public static final String DIR_PROPERTY = "vks.dir";

   /** The password of every store file and key entry (stubs/make-keystores.sh uses it too). */
   public static final String STORE_PASSWORD = "changeit";

   private static final char[] PASSWORD = STORE_PASSWORD.toCharArray();

   private KeyStore store;

   @Override
   public void engineLoad(KeyStore.LoadStoreParameter param)
         throws IOException, NoSuchAlgorithmException, CertificateException {
      File file = fileOf(param);
      if (!file.isFile()) {
         throw new FileNotFoundException("No VKS store " + file);
      }
      try (InputStream in = new FileInputStream(file)) {
         engineLoad(in, PASSWORD);
      }
   }

   /** Reads a store from a PKCS12 stream; a null stream gives an empty store. */
   @Override
   public void engineLoad(InputStream stream, char[] password)
         throws IOException, NoSuchAlgorithmException, CertificateException {
      try {
         store = KeyStore.getInstance("PKCS12");
      } catch (KeyStoreException e) {
         throw new IOException(e);
      }
      store.load(stream, PASSWORD);
   }

   @Override
   public void engineStore(OutputStream stream, char[] password)
         throws IOException, NoSuchAlgorithmException, CertificateException {
      try {
         store.store(stream, PASSWORD);
      } catch (KeyStoreException e) {
         throw new IOException(e);
      }
   }

   private static File fileOf(KeyStore.LoadStoreParameter param) throws IOException {
      if (!(param instanceof VecsLoadStoreParameter)) {
         throw new IllegalArgumentException("A VKS store is opened with a VecsLoadStoreParameter");
      }
      String dir = System.getProperty(DIR_PROPERTY);
      if (dir == null) {
         throw new IOException("System property " + DIR_PROPERTY + " (the VKS store folder) is not set");
      }
      return new File(dir, ((VecsLoadStoreParameter) param).getStoreName() + ".p12");
   }

   /** The password argument is ignored: entries are kept under the store password. */
   @Override
   public Key engineGetKey(String alias, char[] password)
         throws NoSuchAlgorithmException, UnrecoverableKeyException {
      try {
         return store.getKey(alias, PASSWORD);
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
         throws KeyStoreException {
      store.setKeyEntry(alias, key, PASSWORD, chain);
   }

   @Override
   public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      store.setKeyEntry(alias, key, chain);
   }

   @Override
   public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
      store.setCertificateEntry(alias, cert);
   }

   @Override
   public void engineDeleteEntry(String alias) throws KeyStoreException {
      store.deleteEntry(alias);
   }

   @Override
   public Certificate[] engineGetCertificateChain(String alias) {
      return call(() -> store.getCertificateChain(alias));
   }

   @Override
   public Certificate engineGetCertificate(String alias) {
      return call(() -> store.getCertificate(alias));
   }

   @Override
   public Date engineGetCreationDate(String alias) {
      return call(() -> store.getCreationDate(alias));
   }

   @Override
   public Enumeration<String> engineAliases() {
      return call(() -> store.aliases());
   }

   @Override
   public boolean engineContainsAlias(String alias) {
      return call(() -> store.containsAlias(alias));
   }

   @Override
   public int engineSize() {
      return call(() -> store.size());
   }

   @Override
   public boolean engineIsKeyEntry(String alias) {
      return call(() -> store.isKeyEntry(alias));
   }

   @Override
   public boolean engineIsCertificateEntry(String alias) {
      return call(() -> store.isCertificateEntry(alias));
   }

   @Override
   public String engineGetCertificateAlias(Certificate cert) {
      return call(() -> store.getCertificateAlias(cert));
   }

   private interface StoreCall<T> {
      T run() throws KeyStoreException;
   }

   /** The inner store is always loaded here (KeyStore checks that first), so this never throws. */
   private static <T> T call(StoreCall<T> c) {
      try {
         return c.run();
      } catch (KeyStoreException e) {
         throw new IllegalStateException(e);
      }
   }
}
