/*
 * Read-only schedule widget data for a display-only feature, optionally linked to its
 * LogicalDeviceWidgetData, with the status text taken from the feature.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.DisplayOnlyFeature;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.smarthome.R;

public class ScheduleFeatureWidgetData extends FeatureWidgetData {

    private LogicalDeviceWidgetData logicalDeviceWidgetData;

    public ScheduleFeatureWidgetData(DisplayOnlyFeature displayOnlyFeature, int controllerId) {
        // Leaves logicalDeviceWidgetData null, so its getter returns null for widgets built this
        // way.
        super(displayOnlyFeature, controllerId);
    }

    public ScheduleFeatureWidgetData(DisplayOnlyFeature displayOnlyFeature, int controllerId, LogicalDeviceWidgetData logicalDeviceWidgetData) {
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
        // Unlike the sibling classes, this returns a color resource rather than a drawable as the
        // background.
        return R.color.md_white;
    }
}
