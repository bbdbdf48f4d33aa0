package com.home.entities.interfaces;

import com.home.Utils.Utils;
import com.home.Utils.enums.StatePartition;

public interface ChangeStateCallback {
    /**
     * Changes one partition to the target state. Results come back through string callbacks.
     */
    void changeState(String targetState, StatePartition partition, Utils.ResponseCallback<String> success, Utils.ResponseCallback<String> error);
}
