/*
 * Tile data for a logical timer: passes a time icon, a light green color and false to
 * LogicalDeviceWidgetData, then resets displayFeatures to a new empty list.
 */
package com.home.entities.UI.Widgets.WidgetData;

import com.home.entities.LogicalDevicies.LogicalTimer;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.smarthome.R;

import java.util.ArrayList;

public class LogicalTimerWidgetData extends LogicalDeviceWidgetData {

    public LogicalTimerWidgetData(LogicalTimer newTimer) {
        super(newTimer, R.drawable.time, android.R.color.holo_green_light, false);
        displayFeatures = new ArrayList<>();
    }
}
