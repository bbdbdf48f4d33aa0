/*
 * Turns a logical device into the widget data object the UI layer uses for it, choosing the widget
 * class from the device's runtime class. The two-argument Create holds the dispatch, and the
 * one-argument form reads the calibratable flag from the device itself. A third overload builds
 * multi-switch widget data with a group flag. No state is kept between calls.
 */
package com.home.Factories;

import com.home.entities.LogicalDevicies.LogicalBoiler;
import com.home.entities.LogicalDevicies.LogicalContactSensor;
import com.home.entities.LogicalDevicies.LogicalControl;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
import com.home.entities.LogicalDevicies.LogicalNotification;
import com.home.entities.LogicalDevicies.LogicalOnOffSwitch;
import com.home.entities.LogicalDevicies.LogicalPlug;
import com.home.entities.LogicalDevicies.LogicalSensor;
import com.home.entities.LogicalDevicies.LogicalShutter;
import com.home.entities.LogicalDevicies.LogicalTV;
import com.home.entities.LogicalDevicies.LogicalThermostat;
import com.home.entities.LogicalDevicies.LogicalTimer;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalBoilerWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalContactSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalControlWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalNotificationWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalOnOffSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalPlugWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalTVWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalThermostatWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalTimerWidgetData;

public class LogicalDeviceWidgetDataFactory {
    /**
     * Tests the device against each class in turn and stops at the first match, so a device that
     * is an instance of more than one listed class gets the widget of whichever class is checked
     * first. If nothing matches, the method returns null. That includes a null logicalDevice,
     * because instanceof is false for null.
     */
    public static LogicalDeviceWidgetData Create(LogicalDevice logicalDevice, boolean isCalibratable) {
        LogicalDeviceWidgetData dataWidget = null;

        // Only the shutter widget uses the isCalibratable flag; every other branch ignores it.
        if (logicalDevice instanceof LogicalBoiler)
            dataWidget = new LogicalBoilerWidgetData((LogicalBoiler) logicalDevice);
        else if (logicalDevice instanceof LogicalControl)
            dataWidget = new LogicalControlWidgetData((LogicalControl) logicalDevice);
        else if (logicalDevice instanceof LogicalOnOffSwitch)
            dataWidget = new LogicalOnOffSwitchWidgetData((LogicalOnOffSwitch) logicalDevice);
        else if (logicalDevice instanceof LogicalPlug)
            dataWidget = new LogicalPlugWidgetData((LogicalPlug) logicalDevice);
        else if (logicalDevice instanceof LogicalTV)
            dataWidget = new LogicalTVWidgetData((LogicalTV) logicalDevice);
        else if (logicalDevice instanceof LogicalSensor)
            dataWidget = new LogicalSensorWidgetData((LogicalSensor) logicalDevice);
        else if (logicalDevice instanceof LogicalContactSensor)
            dataWidget = new LogicalContactSensorWidgetData((LogicalContactSensor) logicalDevice);
        else if (logicalDevice instanceof LogicalShutter)
            dataWidget = new LogicalShutterWidgetData((LogicalShutter) logicalDevice, isCalibratable);
        else if (logicalDevice instanceof LogicalThermostat)
            dataWidget = new LogicalThermostatWidgetData((LogicalThermostat) logicalDevice);
        else if (logicalDevice instanceof LogicalNotification)
            dataWidget = new LogicalNotificationWidgetData((LogicalNotification) logicalDevice);
        else if(logicalDevice instanceof LogicalMultiSwitch)
            dataWidget = new LogicalMultiSwitchWidgetData((LogicalMultiSwitch) logicalDevice);
        else if(logicalDevice instanceof LogicalTimer)
            dataWidget = new LogicalTimerWidgetData((LogicalTimer) logicalDevice);

        return dataWidget;
    }

    /**
     * Uses the device's calibratable flag as the isCalibratable argument, for example true for a
     * shutter that reports isCalibratable(). A null device throws NullPointerException here.
     */
    public static LogicalDeviceWidgetData Create(LogicalDevice lDevice){
        return LogicalDeviceWidgetDataFactory.Create(lDevice, lDevice.isCalibratable());
    }

    /**
     * Java picks this overload over Create(LogicalDevice, boolean) whenever the argument's static
     * type is LogicalMultiSwitch, so the boolean then means isGroup rather than isCalibratable. A
     * caller holding the same object as a plain LogicalDevice reaches the instanceof chain
     * instead, which builds the widget without any flag.
     */
    public static LogicalMultiSwitchWidgetData Create(LogicalMultiSwitch lms, boolean isGroup) {
        return new LogicalMultiSwitchWidgetData(lms, isGroup);
    }
}
