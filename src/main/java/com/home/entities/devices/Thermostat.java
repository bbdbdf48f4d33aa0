/*
 * Builds a thermostat from JSON as a BitDevice with one Thermostat logical device covering the
 * whole state.
 */
package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

public class Thermostat extends BitDevice {
	public Thermostat(JSONObject jsonDevice) {
		super(DeviceType.Thermostat, DeviceType.Thermostat, jsonDevice);
	
		addLogicalDevice(DeviceType.Thermostat, StatePartition.all);
	}

	public Thermostat(Thermostat thermostat) {
		super(thermostat);
	}
}
