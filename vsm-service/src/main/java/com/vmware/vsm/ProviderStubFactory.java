/*
 * Builds the callback stub used to talk to a provider. Internal providers get a stub wrapping the
 * provider object, and any other provider gets a stub carrying this service's client certificate
 * and private key. Spring calls afterPropertiesSet once setKeyStoreManager has run, and that loads
 * the certificate and key once from the key store. createStub must not be used for external
 * providers before then, or the stub receives null credentials.
 */
package com.vmware.vsm;

import com.vmware.vsm.identity.KeyStoreFactory;
import com.vmware.vsm.model.ExternalProviderCallbackStub;
import com.vmware.vsm.model.InternalProvider;
import com.vmware.vsm.model.InternalProviderCallbackStub;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.model.ProviderCallbackStub;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.springframework.beans.factory.InitializingBean;

public class ProviderStubFactory implements InitializingBean {
    private X509Certificate _clientCert;
    private PrivateKey _privateKey;

    private KeyStoreFactory _keyStoreManager;

    private static final String DUMMY_EMPTY_PASSWORD = "";

    public ProviderCallbackStub createStub(Provider p) {
        if (p instanceof InternalProvider) {
            return new InternalProviderCallbackStub((InternalProvider)p);
        } else {
            return new ExternalProviderCallbackStub(p, _clientCert, _privateKey);
        }
    }

    /**
     * Reads the certificate and the key under the same alias. The asserts check types only when
     * assertions are enabled; otherwise a wrong type surfaces as a ClassCastException at the cast.
     */
    public void afterPropertiesSet() throws Exception {
        KeyStore ks = _keyStoreManager.loadKeyStore();
        Certificate certificate = ks.getCertificate(_keyStoreManager.getKeyAlias());
        assert certificate instanceof X509Certificate : "Invalid certificate in keystore";
        _clientCert = (X509Certificate)certificate;

        Key key = ks.getKey(_keyStoreManager.getKeyAlias(), DUMMY_EMPTY_PASSWORD.toCharArray());
        assert key instanceof PrivateKey : "Invalid private key in keystore";
        _privateKey = (PrivateKey)key;
    }

    public void setKeyStoreManager(KeyStoreFactory keystoreManager) {
        this._keyStoreManager = keystoreManager;
    }
}
