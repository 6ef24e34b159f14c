/*
 * Computes SHA-1 digests as hex strings: for raw bytes, for a certificate's encoded form as a
 * colon-separated thumbprint, and as a truncated uppercase hash of a string. All methods share one
 * static MessageDigest, so each digest runs under a lock on it.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.vmodl.fault.SystemError;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CryptoUtils
{
   private static Log _logger = LogFactory.getLog(CryptoUtils.class);

   static private MessageDigest _sha1;
   static {
      try {
         // If SHA-1 is unavailable, the class fails to initialize and every later use of
         // CryptoUtils fails with it.
         _sha1 = MessageDigest.getInstance("SHA-1");
      } catch (NoSuchAlgorithmException e) {
         throw new SystemError("Unable to get SHA-1 instance");
      }
   }

   public static String sha1(byte [] bytes)
   {
      // MessageDigest is not thread-safe, so the reset and the digest must run together under the
      // shared lock.
      synchronized(_sha1) {
         _sha1.reset();
         byte [] sha1hash = _sha1.digest(bytes);
         return HexUtils.toHex(sha1hash);
      }
   }

   public static String certificateToThumbprint(Certificate cert) throws CertificateEncodingException
   {
      synchronized(_sha1) {
         _sha1.reset();
         try {
            return HexUtils.toHex(_sha1.digest(cert.getEncoded()), ":");
         }
         catch (CertificateEncodingException e) {
            if (_logger.isErrorEnabled()) {
               _logger.error(e);
            }
            throw e;
         }
      }
   }

   public static String createTruncatedHash(String s, int len)
   {
      // getBytes() uses the platform default charset, so non-ASCII input can hash differently
      // across platforms. A len of 8 returns the first 8 uppercase hex characters; a negative len
      // or one past the hash length returns the whole hash.
      String sha1Hash = CryptoUtils.sha1(s.getBytes()).toUpperCase();
      if (len < 0 || len > sha1Hash.length())
         return sha1Hash;
      else
         return sha1Hash.substring(0, len);
   }
}
