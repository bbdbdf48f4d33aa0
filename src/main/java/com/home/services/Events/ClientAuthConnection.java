/*
 * Builds TLS contexts and socket factories from certificate settings and shares them through a
 * static cache keyed by the settings object. An instance holds one settings object and a target
 * client key; getFactory and getDefaultSSLContext pass that object to the static helpers, which
 * all go through getSSLContext. That method loads the key store, and the trust store when present,
 * from their files, builds a SunX509 key manager and a TLS context, and caches the context so
 * later calls with the same settings reuse it. Subclasses read the two flags to decide how to
 * configure their connections.
 */
package com.home.services.Events;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public abstract class ClientAuthConnection {

    private com.home.services.CertsSettings certs;
    private String targetClientKey;
    /**
     * Shared by every instance and caller; the code here only adds entries, matched through the
     * settings' equals and hashCode.
     */
    private static final Map<com.home.services.CertsSettings, SSLContext> settingsToContext = new HashMap<>();

    public ClientAuthConnection(com.home.services.CertsSettings certs, String targetClientKey) {
        this.certs = certs;
        this.targetClientKey = targetClientKey;
    }

    protected boolean isClientAuth() {
        return certs.isClientAuth();
    }

    protected boolean isAllHostValidator() {
        return certs.isAllHostValidator();
    }

    protected SSLSocketFactory getFactory() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException {
        return getClientFactory(certs);
    }

    protected SSLContext getDefaultSSLContext() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException {
        return getSSLContext(certs);
    }

    private static SSLContext getSSLContext(com.home.services.CertsSettings certs) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException {

        // check if saved
        if (settingsToContext.containsKey(certs)) {
            // On a hit the stored context comes back without rereading any store file or password.
            return settingsToContext.get(certs);
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        // A key store is required: its file, type and password must be set, and the same password
        // also unlocks the private keys.
        kmf.init(getKeyStoreFromStoreSettings(certs.getKeyStore()), certs.getKeyStore().getPassword().toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");

        if (certs.getTrustStore() != null) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
            // The trust store is loaded with its own password but needs none to initialize the
            // factory.
            trustManagerFactory.init(getKeyStoreFromStoreSettings(certs.getTrustStore()));
            sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        } else {
            // A null trust-manager array makes SSLContext.init use the platform's default trust
            // managers.
            sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());
        }

        // save it
        settingsToContext.put(certs, sslContext);

        return sslContext;
    }

    public static KeyStore getKeyStoreFromStoreSettings(StoreSettings storeSettings) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
        // The type names the key-store format, for example a PKCS12 or JKS file, and the password
        // checks its integrity on load.
        KeyStore keystore = KeyStore.getInstance(storeSettings.getType());

        InputStream is = new FileInputStream(storeSettings.getFile());
        keystore.load(is, storeSettings.getPassword().toCharArray());
        is.close();

        return keystore;
    }



    public static SSLSocketFactory getClientFactory(com.home.services.CertsSettings certs) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException {
        // Client and server factories come from the same cached context, so both sides use the
        // same key material for a given settings object.
        return getSSLContext(certs).getSocketFactory();
    }

    public static SSLServerSocketFactory getServerFactory(com.home.services.CertsSettings certs) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException {
        return getSSLContext(certs).getServerSocketFactory();
    }

    public String getTargetClientKey() {
        return this.targetClientKey;
    }
}
