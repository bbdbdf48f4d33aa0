/*
 * Models a three-way switch held as a BitType: trueBit, falseBit, or dontCare, which reads as
 * "disabled". Each change goes through setValue, which stores the value first and then hands it to
 * the optional BooleanChangeCallback with the caller's success and failure handlers. Subclasses
 * reuse this storage and only swap the status strings.
 */
package com.home.entities.Features;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.BitType;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.BooleanChangeCallback;

public class BooleanFeature extends Feature {

    protected BitType value;
    /**
     * May be null; then changes stay local and no callback runs.
     */
    protected BooleanChangeCallback callback;

    public BooleanFeature(int id, BitType value, FeatureType type) {
        super(id, type);
        this.value = value;

    }

    public BooleanFeature(int id, BitType value, FeatureType type, BooleanChangeCallback callback) {
        super(id, type);
        this.value = value;
        this.callback = callback;
    }

    public BitType getValue() {
        return value;
    }

    @Override
    public boolean isNull() {
        // Anything other than trueBit or falseBit counts as null, so both dontCare and a null
        // value report true.
        return value == BitType.trueBit || value == BitType.falseBit ? false : true;
    }

    public void setValue(BitType value) {
        // Passes Utils.emptyCallback for both outcomes, so a caller that ignores the result still
        // drives the callback.
        this.setValue(value, Utils.emptyCallback, Utils.emptyCallback);
    }

    public void setValue(BitType value, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        this.value = value;

        if (this.callback != null) {
            this.callback.doJob(this.value, onSuccess, onFailure);
        }
    }

    public void setToDefaultValue(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        this.setValue(BitType.falseBit, onSuccess, onFailure);
    }

    @Override
    public void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        // dontCare goes through the callback like any other value; it is not just stored.
        this.setValue(BitType.dontCare, onSuccess, onFailure);
    }

    public void setCallback(BooleanChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getStrStatus() {
        if(value == BitType.dontCare){
            return StringHolder.getInstance().getString("disabled");
        }
        else if (value == BitType.trueBit){
            return StringHolder.getInstance().getString("on");
        }
        else if (value == BitType.falseBit){
            return StringHolder.getInstance().getString("off");
        }
        else{
            // Reached only when value is null.
            return null;
        }
    }

    @Override
    public boolean isEqualFeature(Feature feature) {
        // The instanceof test accepts any BooleanFeature subclass, so a LockFeature and an
        // OnFeature holding the same bit compare equal.
        if (feature instanceof BooleanFeature) {
            BooleanFeature booFeature = (BooleanFeature) feature;

            return this.getValue().equals(booFeature.getValue());

        }

        return false;
    }
}
