/*
 * A feature with no value of its own. It never reports null, ignores reset and clear requests
 * without calling either handler, returns a null status string, and matches every other feature in
 * isEqualFeature.
 */
package com.home.entities.Features;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;

public class DisplayOnlyFeature extends Feature{

    public DisplayOnlyFeature(int id, FeatureType type) {
        super(id, type);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public void setToDefaultValue(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {

    }

    @Override
    public void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {

    }

    @Override
    public String getStrStatus() {
        return null;
    }

    @Override
    public boolean isEqualFeature(Feature feature) {
        //Assume display only features are always equal
        return true;
    }

}
