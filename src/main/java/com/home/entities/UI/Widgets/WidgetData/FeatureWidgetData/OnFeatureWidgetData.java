/*
 * Writable widget data for an on/off feature, shown with the toggle selector drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.OnFeature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.smarthome.R;

public class OnFeatureWidgetData extends BooleanFeatureWidgetData {

    public OnFeatureWidgetData(OnFeature onFeature, int controllerId) {
        // The name comes from the shared StringHolder under the key "turn_on_off" and is looked up
        // once, at construction.
        super(onFeature, controllerId, StringHolder.getInstance().getString("turn_on_off"));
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
        return R.drawable.toggle_selector;
    }
}
