/*
 * Builds a shutter from JSON as a BitDevice with one Shutter logical device covering the whole
 * state.
 */
package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

public class Shutter extends BitDevice {
	public Shutter(JSONObject jsonDevice) {
		super(DeviceType.Shutter, DeviceType.Shutter, jsonDevice);
		
		addLogicalDevice(DeviceType.Shutter, StatePartition.all);
	}
	
	public Shutter(Shutter shutter) {
		super(shutter);
	}
}
