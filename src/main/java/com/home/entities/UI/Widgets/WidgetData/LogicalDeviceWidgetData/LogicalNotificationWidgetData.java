/*
 * Widget for a notification device with a lamp icon, the framework's holo_green_light background
 * and a single NotificationFeature. It keeps the base class's no-op color generator, so that green
 * background stays.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalNotification;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LogicalNotificationWidgetData extends LogicalDeviceWidgetData {

    public LogicalNotificationWidgetData(LogicalNotification logicalNotification) {
        super(logicalNotification, R.drawable.lamp, android.R.color.holo_green_light, false);
        lastTimeFeature = FeatureType.onFeature;
        this.displayFeatures = new ArrayList<>(Arrays.asList(FeatureType.NotificationFeature));
    }
}
