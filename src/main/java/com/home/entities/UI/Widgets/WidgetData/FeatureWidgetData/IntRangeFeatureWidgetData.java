/*
 * Writable widget data for an integer-range feature. It forwards the status text to the feature
 * and uses no background drawable; subclasses change these defaults.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.Feature;

public class IntRangeFeatureWidgetData extends FeatureWidgetData {
    public IntRangeFeatureWidgetData(Feature feature, int controllerId) {
        super(feature, controllerId);
    }

    public IntRangeFeatureWidgetData(Feature feature, int controllerId, String name) {
        super(feature, controllerId, name);
    }

    /**
     * The resource argument becomes the widget's icon, passed to the base as iconResId.
     */
    public IntRangeFeatureWidgetData(Feature feature, int controllerId, int resource, String name) {
        super(feature, controllerId, resource, name);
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
