/*
 * Read-only widget data for a display-only feature, optionally linked to the
 * LogicalDeviceWidgetData that owns it. The status text comes from the feature, and no background
 * drawable is used.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.DisplayOnlyFeature;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;

public class RMSFeatureWidgetData extends FeatureWidgetData {

    private LogicalDeviceWidgetData logicalDeviceWidgetData;

    public RMSFeatureWidgetData(DisplayOnlyFeature displayOnlyFeature, int controllerId) {
        // This constructor leaves logicalDeviceWidgetData null, so getLogicalDeviceWidgetData
        // returns null for widgets built with it.
        super(displayOnlyFeature, controllerId);
    }

    public RMSFeatureWidgetData(DisplayOnlyFeature displayOnlyFeature, int controllerId,
                                LogicalDeviceWidgetData logicalDeviceWidgetData) {
        // Both constructors name the widget "feature" through the two-argument base constructor.
        super(displayOnlyFeature, controllerId);
        this.logicalDeviceWidgetData = logicalDeviceWidgetData;
    }


    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return true;
    }

    public LogicalDeviceWidgetData getLogicalDeviceWidgetData() {
        return logicalDeviceWidgetData;
    }

    @Override
    public int getBackgroundResource() {
        return EMPTY_RES_ID;
    }
}
