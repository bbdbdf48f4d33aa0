/*
 * Widget data for a two-state feature. It forwards the status text to the wrapped feature, reports
 * itself as writable and uses no background drawable.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.Feature;

public class BooleanFeatureWidgetData extends FeatureWidgetData {

    public BooleanFeatureWidgetData(Feature feature, int id, String name) {
        super(feature, id, name);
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
        return EMPTY_RES_ID;
    }

}
