package com.home.entities.interfaces;

/**
 * Receives a device id and a name string through the single method changeName.
 */
public interface SetNameCallback {
    void changeName(int refDevice, String name);
}
