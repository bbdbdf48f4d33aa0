/*
 * Integer-range widget data for a mechanical feature. It holds a local check flag and the
 * LogicalDeviceWidgetData it belongs to, and it can pass a policy state down to the feature.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.entities.Features.Feature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;

public class MechanicalIntRangeFeatureWidgetData extends IntRangeFeatureWidgetData {
    /**
     * Starts false and lives only here; it is not stored in the feature.
     */
    Boolean isCheck = false;
    private LogicalDeviceWidgetData logicalDeviceWidgetData;

    public MechanicalIntRangeFeatureWidgetData(Feature feature, int controllerId, LogicalDeviceWidgetData logicalDeviceWidgetData) {
        super(feature, controllerId);
        this.logicalDeviceWidgetData = logicalDeviceWidgetData;
    }

    /**
     * Casts the feature to MechanicalIntRangeFeature. The constructor accepts any Feature, so a
     * feature of another type throws ClassCastException here.
     */
    public void setInPolicy(boolean state) {
        ((MechanicalIntRangeFeature) feature).setInPolicy(state);
    }

    @Override
    public String getStrStatus() {
        return feature.getStrStatus();
    }

    public void setIsCheck(Boolean isCheck) {
        this.isCheck = isCheck;
    }

    public Boolean isChecked() {
        return isCheck;
    }

    @Override
    public Boolean isReadOnlyFeature() {
        return false;
    }

    public LogicalDeviceWidgetData getLogicalDeviceWidgetData() {
        return logicalDeviceWidgetData;
    }
}
