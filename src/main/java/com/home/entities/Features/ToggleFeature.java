/*
 * Shows a BooleanFeature as a toggle: trueBit reads "toggle_on", falseBit "toggle_off" and
 * dontCare "disabled", and a null value gives null. Built without a callback, setValue only stores
 * the bit until setCallback adds one.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.BitType;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.BooleanChangeCallback;

public class ToggleFeature extends BooleanFeature {

    public ToggleFeature(int id, BitType value) {
        super(id, value, FeatureType.toggleFeature);
    }

    public ToggleFeature(int id, BitType value, BooleanChangeCallback callback) {
        super(id, value, FeatureType.toggleFeature, callback);
    }

    @Override
    public String getStrStatus() {
        if(value == BitType.dontCare){
            return StringHolder.getInstance().getString("disabled");
        }
        else if (value == BitType.trueBit){
            return StringHolder.getInstance().getString("toggle_on");
        }
        else if (value == BitType.falseBit){
            return StringHolder.getInstance().getString("toggle_off");
        }
        else{
            return null;
        }
    }
}
