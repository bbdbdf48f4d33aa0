package com.home.entities.interfaces;

import com.home.Utils.Utils;

/**
 * Triggers a state change that takes only success and error string callbacks.
 */
public interface ChangeStateStateCallback {
    void changeState(Utils.ResponseCallback<String> success, Utils.ResponseCallback<String> error);
}
