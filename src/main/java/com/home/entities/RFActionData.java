/*
 * ActionData parsed the same way, but getState returns the stored state cast to BitState.
 */
package com.home.entities;

import com.home.Utils.enums.DeviceType;
import com.home.entities.States.BitState;

import org.json.JSONObject;

public class RFActionData extends ActionData {

    public RFActionData(JSONObject obj, DeviceType devType, boolean hasPivotActions) {
        super(obj, devType, hasPivotActions);
    }

    @Override
    public BitState getState() {
        // Throws ClassCastException if the factory built a state that is not a BitState.
        return (BitState) state;
    }
}
