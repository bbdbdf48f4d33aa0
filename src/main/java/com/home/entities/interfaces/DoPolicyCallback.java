package com.home.entities.interfaces;

import com.home.Utils.Utils;

//E' il ChangeFeatureCallback per le Policy.
public interface DoPolicyCallback {
    /**
     * Only a success callback is passed. No error callback exists here.
     */
    void doPolicy(int id,Utils.ResponseCallback<String> success);
}
