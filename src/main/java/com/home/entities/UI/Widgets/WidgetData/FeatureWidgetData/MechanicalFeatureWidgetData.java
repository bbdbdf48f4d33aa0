/*
 * Writable widget data for a mechanical feature that also carries a check flag held only in this
 * object.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.MechanicalFeature;

public class MechanicalFeatureWidgetData extends FeatureWidgetData {

    /**
     * Starts false; setIsCheck and isChecked read and write only this field, never the wrapped
     * feature.
     */
    Boolean isCheck = false;

    public MechanicalFeatureWidgetData(MechanicalFeature feature, int id) {
        super(feature, id);
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    public void setIsCheck(Boolean isCheck) {
        this.isCheck = isCheck;
    }

    public Boolean isChecked() {
        return isCheck;
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return false;
    }

    @Override
    public int getBackgroundResource() {
        return EMPTY_RES_ID;
    }
}
