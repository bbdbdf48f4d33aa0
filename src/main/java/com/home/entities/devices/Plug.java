/*
 * Builds a plug from JSON as a BitDevice with one Plug logical device covering the whole state.
 */
package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

public class Plug extends BitDevice {
	public Plug(JSONObject jsonDevice) {
		super(DeviceType.Plug, DeviceType.Plug, jsonDevice);
		
		addLogicalDevice(DeviceType.Plug, StatePartition.all);
	}
	
	public Plug(Plug plug) {
		super(plug);
	}
}
