/*
 * Integer-range widget data for a temperature feature. Unlike its parent, it reports itself
 * read-only and uses the temperature drawable as its background.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.TemperatureFeature;
import com.home.smarthome.R;

public class TemperatureFeatureWidgetData extends IntRangeFeatureWidgetData {

    public TemperatureFeatureWidgetData(TemperatureFeature temperatureFeature, int controllerId) {
        // The parent's two-argument form names the widget "feature" and sets the icon to
        // EMPTY_RES_ID.
        super(temperatureFeature, controllerId);
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return true;
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.temperature;
    }
}
