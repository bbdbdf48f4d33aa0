/*
 * Integer sensitivity feature that shadows the parent's callback and range fields. The parent's
 * setValue still uses its own callback field, which holds the same callback passed here.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.interfaces.ChangeFeatureCallback;
import com.home.services.Range;

// Value range is 0-63; textFormator shows it as a percentage of 63.
public class SensitivityFeature extends IntRangeFeature {

    protected ChangeFeatureCallback<Integer> callback;
    Range range;

    public SensitivityFeature(int id, Integer value, ChangeFeatureCallback<Integer> callback) {
        super(id, value, FeatureType.sensitivityFeature, callback);
        this.callback = callback;

        // A second Range is built here, and getRange returns this one rather than the parent's.
        this.range = setRange();
    }

    @Override
    public Range setRange (){
        return new Range(0,63);
    }
    @Override
    public Range getRange(){
        return range;
    }

    public String textFormator (Boolean percent, int... values ){
        // For example, a stored value of 32 gives 3200/63 ≈ 50.8, which is cast down to "50%".
        int newValue = percent ? (int) (values[0] * 100.0 / getRange().getEndRange()) : (int) ((this._value) * 100.0 / getRange().getEndRange());
        return newValue + "%";
    }
}
