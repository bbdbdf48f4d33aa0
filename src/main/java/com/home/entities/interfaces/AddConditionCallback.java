/*
 * Receives a condition flag with a referenced device id, DeviceType and position.
 */
package com.home.entities.interfaces;

import com.home.Utils.enums.DeviceType;

public interface AddConditionCallback {
    void AddCondition(boolean condition, int refDevice, DeviceType feature, int position);
}
