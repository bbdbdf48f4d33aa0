/*
 * Maps each feature to the widget data class that renders it, using a switch on the feature's
 * type. Where that widget needs it, the feature is cast to the matching subclass. The index and
 * the preceding logical device widget data pass straight through to the constructors, and only the
 * mechanical int range, chart, RMS and schedule widgets take the latter. Types without a case give
 * null.
 */
package com.home.Factories;

import com.home.entities.Features.ContactFeature;
import com.home.entities.Features.DisplayOnlyFeature;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.Features.MotionFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.Features.TemperatureFeature;
import com.home.entities.Features.ToggleFeature;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ContactFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.GraphChartFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.LockFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MotionFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.OnFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.RMSFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ScheduleFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.SensitivityFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.TemperatureFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ToggleFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;

public class FeatureWidgetDataFactory {

    /**
     * Uses index 0 and no preceding logical device widget data, so the four widgets that take that
     * argument receive null for it.
     */
    public static FeatureWidgetData Create(Feature feature) {
        return Create(feature, 0, null);
    }

    /**
     * This method creates a feature widget data based on the feature type.
     */
    public static FeatureWidgetData Create(Feature feature, int index, LogicalDeviceWidgetData prevLogicalDeviceWidgetData)
    {
        // Each cast trusts getType to match the feature's runtime class; a mismatch throws
        // ClassCastException. The mechanical int range and sensitivity widgets take the base
        // Feature uncast, while chart, RMS and schedule all cast to DisplayOnlyFeature. A null
        // feature throws NullPointerException at getType.
        switch (feature.getType())
        {
            case temperatureFeature:                        return new TemperatureFeatureWidgetData((TemperatureFeature)feature, index);
            case onFeature:                                 return new OnFeatureWidgetData((OnFeature)feature, index);
            case toggleFeature:                             return new ToggleFeatureWidgetData((ToggleFeature)feature, index);
            case mechanicalFeature:                         return new MechanicalFeatureWidgetData((MechanicalFeature)feature, index);
            case mechanicalIntRangeFeature:                 return new MechanicalIntRangeFeatureWidgetData(feature, index ,prevLogicalDeviceWidgetData);
            case lockFeature:                               return new LockFeatureWidgetData((LockFeature)feature, index);
            case motionFeature:                             return new MotionFeatureWidgetData((MotionFeature)feature, index);
            case contactFeature:                            return new ContactFeatureWidgetData((ContactFeature)feature, index);
            case chartFeature:								return new GraphChartFeatureWidgetData((DisplayOnlyFeature) feature, index, prevLogicalDeviceWidgetData);
            case RMSFeature: 								return new RMSFeatureWidgetData((DisplayOnlyFeature) feature, index, prevLogicalDeviceWidgetData);
            case scheduleFeature:                           return new ScheduleFeatureWidgetData((DisplayOnlyFeature)feature, index, prevLogicalDeviceWidgetData);
            case sensitivityFeature:                        return new SensitivityFeatureWidgetData(feature, index);
        }
        // Reached for any feature type without a case above, so callers get null rather than an
        // exception.
        return null;
    }
}
