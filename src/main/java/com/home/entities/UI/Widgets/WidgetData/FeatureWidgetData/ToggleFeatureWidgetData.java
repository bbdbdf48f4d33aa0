/*
 * Writable widget data for a toggle feature, shown with the shuffle selector drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.ToggleFeature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.smarthome.R;

public class ToggleFeatureWidgetData extends BooleanFeatureWidgetData {

    public ToggleFeatureWidgetData(ToggleFeature feature, int controllerId) {
        // The name is read from the shared StringHolder under the key "toggle_enabled" when the
        // widget is built.
        super(feature, controllerId, StringHolder.getInstance().getString("toggle_enabled"));
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    public Boolean isReadOnlyFeature() {
        return false;
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.shuffle_selector;
    }
}
