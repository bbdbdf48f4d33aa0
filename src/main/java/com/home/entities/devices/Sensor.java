/*
 * Builds a sensor from JSON as a BitDevice with one Sensor logical device covering the whole
 * state.
 */
package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

public class Sensor extends BitDevice {
	public Sensor(JSONObject jsonDevice) {
		super(DeviceType.Sensor, DeviceType.Sensor, jsonDevice);
		
		addLogicalDevice(DeviceType.Sensor, StatePartition.all);
	}

	public Sensor(Sensor sensor) {
		super(sensor);
	}
}
