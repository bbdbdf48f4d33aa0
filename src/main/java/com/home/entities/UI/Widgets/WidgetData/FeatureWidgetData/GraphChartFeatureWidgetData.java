/*
 * Read-only widget data for a display-only feature, optionally linked to the
 * LogicalDeviceWidgetData it belongs to. The status text comes from the feature, and no background
 * drawable is used.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.DisplayOnlyFeature;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;

public class GraphChartFeatureWidgetData extends FeatureWidgetData {
    private LogicalDeviceWidgetData logicalDeviceWidgetData;

    public GraphChartFeatureWidgetData(DisplayOnlyFeature displayOnlyFeature, int controllerId) {
        // This form leaves logicalDeviceWidgetData null, so getLogicalDeviceWidgetData returns
        // null for widgets built with it.
        super(displayOnlyFeature, controllerId);
    }

    public GraphChartFeatureWidgetData(DisplayOnlyFeature feature, int id,
                                       LogicalDeviceWidgetData logicalDeviceWidgetData) {
        // Both constructors use the two-argument base, which names the widget "feature".
        super(feature, id);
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
