/*
 * Writable integer-range widget data for a sensitivity feature, named from the StringHolder key
 * "sensitivity".
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.Feature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.smarthome.R;

public class SensitivityFeatureWidgetData extends IntRangeFeatureWidgetData {

    public SensitivityFeatureWidgetData(Feature feature, int controllerId) {
        // The same sensitivity drawable is passed in as the icon here and returned as the
        // background by getBackgroundResource.
        super(feature, controllerId, R.drawable.sensitivity,
                StringHolder.getInstance().getString("sensitivity"));
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return false;
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.sensitivity;
    }
}
