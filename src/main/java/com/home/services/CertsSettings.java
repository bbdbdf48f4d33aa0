/*
 * Holds the key store and trust store settings for a connection, along with the clientAuth and
 * allHostValidator flags. Each instance gets a random UUID at construction, and equals and
 * hashCode use only that UUID. Two instances built from identical arguments are therefore unequal,
 * and each instance equals only itself. No setters exist, so every field keeps its constructor
 * value.
 */
package com.home.services;

import com.home.services.Events.StoreSettings;

import java.util.UUID;

public class CertsSettings {
    private StoreSettings keyStore;
    private StoreSettings trustStore;
    private boolean clientAuth;
    private boolean allHostValidator;
    private UUID uuid;

    public CertsSettings(StoreSettings keyStore, StoreSettings trustStore, boolean allHostValidator) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        // clientAuth is true in every constructor that takes a key store, even if the store passed
        // is null.
        this.clientAuth = true;
        this.allHostValidator = allHostValidator;
        this.uuid = UUID.randomUUID();
    }

    public CertsSettings(StoreSettings keyStore, StoreSettings trustStore) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.clientAuth = true;
        this.allHostValidator = false;
        this.uuid = UUID.randomUUID();
    }

    public CertsSettings(StoreSettings keyStore) {
        this.keyStore = keyStore;
        this.trustStore = null;
        this.clientAuth = true;
        this.allHostValidator = false;
        this.uuid = UUID.randomUUID();
    }

    public CertsSettings(StoreSettings keyStore, boolean allHostValidator) {
        this.keyStore = keyStore;
        this.trustStore = null;
        this.clientAuth = true;
        this.allHostValidator = allHostValidator;
        this.uuid = UUID.randomUUID();
    }

    /**
     * The only constructor that turns clientAuth off; both stores stay null.
     */
    public CertsSettings() {
        this.keyStore = null;
        this.trustStore = null;
        this.clientAuth = false;
        this.allHostValidator = false;
        this.uuid = UUID.randomUUID();
    }

    public StoreSettings getKeyStore() {
        return keyStore;
    }

    public StoreSettings getTrustStore() {
        return trustStore;
    }

    public boolean isAllHostValidator() {
        return allHostValidator;
    }

    public boolean isClientAuth() {
        return clientAuth;
    }

    /**
     * Compares only the UUID, so the stores and flags play no part in equality or in hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof CertsSettings)) {
            return false;
        }
        if (obj == this)
            return true;

        final CertsSettings castObj = (CertsSettings)obj;
        return castObj.uuid.equals(this.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
