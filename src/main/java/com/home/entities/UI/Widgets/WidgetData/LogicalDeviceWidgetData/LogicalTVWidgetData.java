/*
 * Wraps a TV device for the widget layer with the TV icon and color, never calibratable, and get()
 * returns it typed as a TV.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.entities.LogicalDevicies.LogicalTV;
import com.home.smarthome.R;

public class LogicalTVWidgetData extends LogicalDeviceWidgetData {

    public LogicalTVWidgetData(LogicalTV logicalTV) {
        super(logicalTV, R.drawable.tv_2, R.color.tv_color, false);
    }

    public LogicalTV get(){
        return (LogicalTV) logicalDevice;
    }
}
