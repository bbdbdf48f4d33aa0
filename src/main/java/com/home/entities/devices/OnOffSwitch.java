/*
 * Builds a single-channel on/off switch from JSON as a BitDevice with one OnOffSwitch logical
 * device covering the whole state.
 */
package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

public class OnOffSwitch extends BitDevice {
	public OnOffSwitch(JSONObject jsonDevice) {
		super(DeviceType.OnOffSwitch, DeviceType.OnOffSwitch, jsonDevice);
			
		addLogicalDevice(DeviceType.OnOffSwitch, StatePartition.all);
	}
	
	public OnOffSwitch(OnOffSwitch oos) {
		super(oos);
	}
}
