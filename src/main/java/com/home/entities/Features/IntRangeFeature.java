/*
 * Holds a nullable integer setting with a Range of allowed values and forwards every change to a
 * ChangeFeatureCallback. A null value means disabled. Subclasses override setRange for their own
 * bounds and textFormator to turn a value into display text.
 */
package com.home.entities.Features;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.ChangeFeatureCallback;
import com.home.services.Range;

public class IntRangeFeature extends Feature {

    protected Integer _value;
    protected ChangeFeatureCallback<Integer> callback;
    Range range;

    public IntRangeFeature(int id, Integer value, FeatureType type, ChangeFeatureCallback<Integer> callback) {
        super(id, type);
        this._value = value; this.callback = callback;
        // This runs the subclass override if there is one, before the subclass constructor body,
        // so such an override must not rely on subclass fields.
        this.range = setRange();
    }

    @Override
    public String getStrStatus() {
        // Only the disabled case has text here; a set number shows as an empty string.
        if(_value == null)
        return StringHolder.getInstance().getString("disabled");
        else
            return "";
    }
    @Override
    public boolean isNull() {
        return _value == null;
    }

    public Range setRange (){
        return new Range();
    }

    public Range getRange(){
        return range;
    }

    public Integer getValue() {
        return _value;
    }

    public void setValue(Integer value, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure)  {
        this._value = value;

        if (this.callback != null) {
            this.callback.doJob(this._value, onSuccess, onFailure);
        }
    }
    public void setValue(Integer value){
        this._value = value;

        if (this.callback != null) {
            this.callback.doJob(this._value, Utils.emptyCallback, Utils.emptyCallback);
        }
    }

    public void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {

        try {

            // An exception thrown by the callback is printed here and is not passed on to the
            // caller.
            setValue(null,onSuccess, onFailure);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setToDefaultValue(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        this.setValue(0,onSuccess, onFailure);
    }

    /**
     * Change call back class
     * @param callback
     */
    public void setCallback(ChangeFeatureCallback<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public boolean isEqualFeature(Feature feature) {
        if (feature instanceof IntRangeFeature) {
            IntRangeFeature intFeature = (IntRangeFeature) feature;

            // Two null values count as equal; a null and a number do not.
            return this.getValue() == null ? intFeature.getValue() == null : this.getValue().equals(intFeature.getValue());

        }

        return false;
    }

    public String textFormator (Boolean percent, int... values ){
        return "";
    }

}
