/*
 * Builds a TV from JSON as a BitDevice with one TV logical device covering the whole state.
 */
package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

public class TV extends BitDevice {
	public TV(JSONObject jsonDevice) {
		super(DeviceType.TV, DeviceType.TV, jsonDevice);
		
		addLogicalDevice(DeviceType.TV, StatePartition.all);
	}

	public TV(TV tv) {
		super(tv);
	}
}
