/*
 * Shows a BooleanFeature as a motion sensor: trueBit reads "motion", falseBit "no_motion" and
 * dontCare "disabled", and a null value gives null. The single constructor takes the callback that
 * setValue forwards changes to.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.BitType;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.BooleanChangeCallback;

public class MotionFeature extends BooleanFeature {

    public MotionFeature(int id, BitType value, BooleanChangeCallback callback) {
        super(id, value, FeatureType.motionFeature, callback);
    }

    @Override
    public String getStrStatus() {
        if(value == BitType.dontCare){
            return StringHolder.getInstance().getString("disabled");
        }
        else if (value == BitType.trueBit){
            return StringHolder.getInstance().getString("motion");
        }
        else if (value == BitType.falseBit){
            return StringHolder.getInstance().getString("no_motion");
        }
        else{
            return null;
        }
    }
}
