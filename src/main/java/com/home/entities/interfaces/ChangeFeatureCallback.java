package com.home.entities.interfaces;

import com.home.Utils.Utils;

/**
 * Applies a value of type T and reports the outcome through success and error string callbacks.
 */
public interface ChangeFeatureCallback<T> {
    void doJob(T t, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onError);
}
