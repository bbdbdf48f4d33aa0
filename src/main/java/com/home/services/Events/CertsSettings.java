/*
 * Holds key-store and trust-store settings plus two flags, and gives each instance a random UUID
 * at construction. Equality and hashing go by that UUID alone, so two instances built from the
 * same stores are unequal, while an instance equals itself. This makes an instance usable as a map
 * key for state cached per settings object. Each constructor that takes a key store turns client
 * authentication on; only the no-argument constructor leaves it off.
 */
package com.home.services.Events;

import java.util.UUID;

/**
 * This class is used as a container for all data needed to keep track of certificates and other security-based settings.
 */
public class CertsSettings {

    private StoreSettings keyStore;
    private StoreSettings trustStore;
    private boolean allHostValidator;
    private boolean clientAuth;
    /**
     * Random identity assigned once per instance; equals and hashCode depend on nothing else.
     */
    private UUID uuid;

    public CertsSettings(StoreSettings keyStore, StoreSettings trustStore, boolean allHostValidator){
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.clientAuth = true;
        this.allHostValidator = allHostValidator;
        // Host validation is taken from the caller here; the two-argument store form fixes it to
        // false.
        uuid = UUID.randomUUID();
    }
    public CertsSettings(StoreSettings keyStore, StoreSettings trustStore){
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.clientAuth = true;
        this.allHostValidator = false;
        uuid = UUID.randomUUID();
    }
    public CertsSettings(StoreSettings keyStore){
        this.keyStore = keyStore;
        // Client authentication is on, yet no trust store is given, so getTrustStore returns null.
        this.trustStore = null;
        this.clientAuth = true;
        this.allHostValidator = false;
        uuid = UUID.randomUUID();
    }
    public CertsSettings(StoreSettings keyStore, boolean allHostValidator){
        this.keyStore = keyStore;
        this.trustStore = null;
        this.clientAuth = true;
        this.allHostValidator = allHostValidator;
        uuid = UUID.randomUUID();
    }
    /**
     * Both stores are null and both flags false; only this form turns client authentication off.
     */
    public CertsSettings(){
        this.keyStore = null;
        this.trustStore = null;
        this.clientAuth = false;
        this.allHostValidator = false;
        uuid = UUID.randomUUID();
    }

    public StoreSettings getKeyStore(){
        return keyStore;
    }
    public StoreSettings getTrustStore(){
        return trustStore;
    }
    public boolean isAllHostValidator() {
        return allHostValidator;
    }
    public boolean isClientAuth(){
        return clientAuth;
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // instanceof also covers subclasses, which then compare by UUID like any other instance.
        if (!(other instanceof CertsSettings)) {
            return false;
        }
        if (other == this) {
            return true;
        }

        CertsSettings toCompare = (CertsSettings) other;

        // Distinct objects match only if their random UUIDs do, so in practice only the same
        // instance is equal.
        return toCompare.uuid.equals(this.uuid);

    }

    public int hashCode() {
        return uuid.hashCode();
    }

}
