/*
 * Shows a BooleanFeature as a door contact: trueBit reads "door_open", falseBit "door_close" and
 * dontCare "disabled", all looked up through StringHolder. The single constructor takes the
 * callback that setValue invokes on each change when it is not null.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.BitType;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.BooleanChangeCallback;

public class ContactFeature extends BooleanFeature {

    public ContactFeature(int id, BitType value, BooleanChangeCallback callback) {
        super(id, value, FeatureType.contactFeature, callback);
    }

    @Override
    public String getStrStatus() {
        if(value == BitType.dontCare){
            return StringHolder.getInstance().getString("disabled");
        }
        else if (value == BitType.trueBit){
            return StringHolder.getInstance().getString("door_open");
        }
        else if (value == BitType.falseBit){
            return StringHolder.getInstance().getString("door_close");
        }
        else{
            // Reached only when value is null.
            return null;
        }
    }
}
