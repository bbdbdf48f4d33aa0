/*
 * Widget for a multi-switch that takes its feature list from a widget the factory builds for the
 * switch's main device, and in group mode also that widget's icon and color. The accessors cast
 * the wrapped device back to LogicalMultiSwitch, which the constructor's parameter type
 * guarantees. Group, main, sub-device and delete calls are forwarded to it.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
import com.home.smarthome.R;

import java.util.ArrayList;

public class LogicalMultiSwitchWidgetData extends LogicalDeviceWidgetData {

    private LogicalDeviceWidgetData mainLogicalDeviceWidgetData = null;

    public LogicalMultiSwitchWidgetData(LogicalMultiSwitch logicalMultiSwitch, boolean isGroup) {
        super(logicalMultiSwitch, R.drawable.general_switch_white, R.color.multi_switch_top, false);
        lastTimeFeature = FeatureType.onFeature;
        mainLogicalDeviceWidgetData = LogicalDeviceWidgetDataFactory.Create(logicalMultiSwitch.getMain());
        this.displayFeatures = mainLogicalDeviceWidgetData.getDisplayFeatures();
        // displayFeatures is the main widget's own list object, so removing toggleFeature here
        // also removes it from mainLogicalDeviceWidgetData.
        displayFeatures.remove(FeatureType.toggleFeature);
        if (isGroup) {
            bgColorResId = mainLogicalDeviceWidgetData.getBgColorResId();
            iconResId = mainLogicalDeviceWidgetData.getIconResId();
        }
    }

    public LogicalMultiSwitchWidgetData(LogicalMultiSwitch logicalMultiSwitch) {
        // The single-argument form treats the switch as a group, so it takes the main widget's
        // background color and icon.
        this(logicalMultiSwitch, true);
    }

    public Group getGroup() {
        return ((LogicalMultiSwitch) getLogicalDevice()).getGroup();
    }

    public LogicalDevice getMain() {
        return ((LogicalMultiSwitch) getLogicalDevice()).getMain();
    }

    public LogicalDeviceWidgetData getMainWidgetData() {
        return mainLogicalDeviceWidgetData;
    }

    public ArrayList<LogicalDevice> getSubDevices() {
        return ((LogicalMultiSwitch) getLogicalDevice()).getSubDevices();
    }

    public void delete(Utils.ResponseCallback<String> callback) {
        ((LogicalMultiSwitch) getLogicalDevice()).delete(callback);
    }

}
