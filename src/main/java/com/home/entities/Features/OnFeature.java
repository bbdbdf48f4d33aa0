/*
 * A plain on/off BooleanFeature of type onFeature that keeps the inherited "on", "off" and
 * "disabled" strings.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.BitType;
import com.home.entities.interfaces.BooleanChangeCallback;

public class OnFeature extends BooleanFeature {

    public OnFeature(int id, BitType value) {
        super(id, value, FeatureType.onFeature);
    }
    public OnFeature(int id, BitType value, BooleanChangeCallback callback) {
        super(id, value, FeatureType.onFeature, callback);
    }

}
