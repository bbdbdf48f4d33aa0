package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

/**
 * Control as a bit device parsed from JSON with a single logical device over the whole state
 * (StatePartition.all).
 */
public class Control extends BitDevice
{
	public Control(Control control) {
		super(control);
	}
	public Control(JSONObject deviceJSON)
	{
		super(DeviceType.Control,DeviceType.Control, deviceJSON);
		addLogicalDevice(DeviceType.Control, StatePartition.all);
	}
}
