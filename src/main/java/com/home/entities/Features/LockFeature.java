/*
 * Shows a BooleanFeature as a lock: trueBit reads "locked", falseBit "unlocked" and dontCare
 * "disabled", and a null value gives a null string. Built without a callback, setValue only stores
 * the bit until setCallback supplies one.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.BitType;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.BooleanChangeCallback;

public class LockFeature extends BooleanFeature {

    public LockFeature(int id, BitType value) {
        super(id, value, FeatureType.lockFeature);
    }

    public LockFeature(int id, BitType value, BooleanChangeCallback callback) {
        super(id, value, FeatureType.lockFeature, callback);
    }

    @Override
    public String getStrStatus() {
        if(value == BitType.dontCare){
            return StringHolder.getInstance().getString("disabled");
        }
        else if (value == BitType.trueBit){
            return StringHolder.getInstance().getString("locked");
        }
        else if (value == BitType.falseBit){
            return StringHolder.getInstance().getString("unlocked");
        }
        else{
            return null;
        }
    }
}
