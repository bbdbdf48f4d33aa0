/*
 * Abstract base for every device feature. It fixes an id and a FeatureType at construction and
 * declares the operations each kind supplies: a null test, reset to a default, clear to null, a
 * display string and a comparison. Reset and clear take success and failure handlers so that
 * subclasses can report the outcome.
 */
package com.home.entities.Features;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;

public abstract class Feature {

    protected int id;
    protected FeatureType type;

    public boolean isChanged = false;

    public Feature(int id, FeatureType type) {
        this.id = id;
        this.type = type;
    }

    public FeatureType getType(){
        return type;
    }

    public int getId(){return this.id;}

    public abstract boolean isNull();

    public abstract void setToDefaultValue(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure);

    public abstract void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure);
    public abstract String getStrStatus();
    public abstract boolean isEqualFeature(Feature feature);
}
