/*
 * Hands one fixed client certificate and private key to a TLS handshake as an X509KeyManager;
 * NetUtils builds one only when both are given. Whatever alias the handshake asks about, the same
 * certificate and key come back, so only the client-side methods give useful answers.
 */
package com.vmware.vsm.utils;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

public class ClientCertManager
                        implements X509KeyManager
{
   private X509Certificate _clientCert;
   private PrivateKey _privateKey;

   public ClientCertManager(X509Certificate clientCert, PrivateKey privateKey)
   {
      _clientCert = clientCert;
      _privateKey = privateKey;
   }

   @Override
   public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
   {
      // Any non-null alias works here, because getCertificateChain and getPrivateKey ignore the
      // alias they receive.
      return "x";
   }

   @Override
   public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
   {
      assert false : "ClientCertManager.chooseServerAlias called";
      return null;
   }

   @Override
   public X509Certificate[] getCertificateChain(String alias)
   {
      // The chain holds only the client certificate itself, with no issuer certificates after it.
      return new X509Certificate [] {_clientCert};
   }

   @Override
   public String[] getClientAliases(String keyType, Principal[] issuers)
   {
      assert false : "ClientCertManager.getClientAliases called";
      return null;
   }

   @Override
   public PrivateKey getPrivateKey(String alias)
   {
      return _privateKey;
   }

   @Override
   public String[] getServerAliases(String keyType, Principal[] issuers)
   {
      assert false : "ClientCertManager.getServerAliases called";
      return null;
   }

}
