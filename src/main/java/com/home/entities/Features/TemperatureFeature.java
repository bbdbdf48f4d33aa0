/*
 * Integer temperature feature with a Range of -40 to 87, whose text is the number followed by the
 * degree Celsius sign.
 */
package com.home.entities.Features;

import com.home.Utils.enums.FeatureType;
import com.home.entities.interfaces.ChangeFeatureCallback;
import com.home.services.Range;

public class TemperatureFeature extends IntRangeFeature {
    protected ChangeFeatureCallback<Integer> callback;
    Range range;

    public TemperatureFeature(int id, Integer value, ChangeFeatureCallback<Integer> callback) {
        super(id, value, FeatureType.temperatureFeature, callback);
        this.callback = callback;
        this.range = setRange();

    }
    @Override
    public Range setRange (){
        return new Range(-40,87);
    }
    @Override
    public Range getRange(){
        return range;
    }

    public String textFormator (Boolean percent, int... values ){
        // No scaling happens: percent only picks values[0] over the stored value, so 21 gives
        // "21°C".
        int newValue = percent ? values[0] : (this._value);
        return newValue + "\u00B0C";
    }
}
