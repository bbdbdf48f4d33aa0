/*
 * Device type enum whose display name is looked up in StringHolder under "device_type_" plus the
 * lowercased constant name, e.g. "device_type_onoffswitch".
 */
package com.home.Utils.enums;

import com.home.entities.UI.Utils.StringHolder;

public enum DeviceType {
    Control, Sensor, Gateway, Plug, TV, Boiler, OnOffSwitch, Shutter, Thermostat, DoubleOnOffSwitch, ExternalPlug, GatewayChip, VirtualDevice, Timer, Notification, ContactSensor, MultiSwitch;

    public String enumName() {
        return StringHolder.getInstance().getString("device_type_" + this.name().toLowerCase());
    }
}
