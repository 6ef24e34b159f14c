/*
 * Decides TLS server trust by comparing the leaf certificate's thumbprint, computed by
 * CryptoUtils, with the one given at construction. When no thumbprint was given, it delegates to
 * the platform's default X509 trust manager, which defaultTrustManager takes from the default
 * TrustManagerFactory. Client certificates are always rejected, and no issuers are advertised.
 */
package com.vmware.vsm.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ThumbprintTrustManager implements X509TrustManager {
    static Log _logger = LogFactory.getLog(ThumbprintTrustManager.class);
    private String _thumbprint;

    public ThumbprintTrustManager(String thumbprint) {
        _thumbprint = thumbprint;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        throw new CertificateException();
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (_thumbprint == null) {
            _logger.info("Thumbprint validation disabled");
            defaultTrustManager().checkServerTrusted(chain, authType);
            return;
        }

        // Only chain[0], the server's own certificate, is compared, and an empty chain is rejected
        // before it is indexed.
        if (chain.length == 0) {
            _logger.warn("No certificates in chain");
            throw new CertificateException();
        }

        String thumbprint = CryptoUtils.certificateToThumbprint(chain[0]);

        // Case is ignored, so aa:bb and AA:BB match.
        if (!thumbprint.equalsIgnoreCase(_thumbprint)) {
            _logger.warn(String.format("Invalid SSL thumbprint. Expected: %s, received: %s",
                    _thumbprint,
                    thumbprint));
            throw new CertificateException();
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509 trust manager available");
    }
}
