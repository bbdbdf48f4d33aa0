/*
 * Read-only widget data for a motion feature, named with the literal "feature". It shows the
 * feature's status with the motion selector drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.MotionFeature;
import com.home.smarthome.R;

public class MotionFeatureWidgetData extends BooleanFeatureWidgetData {

    public MotionFeatureWidgetData(MotionFeature motionFeature, int controllerId) {
        super(motionFeature, controllerId, "feature");
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    public Boolean isReadOnlyFeature() {
        return true;
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.motion_selector;
    }

}
