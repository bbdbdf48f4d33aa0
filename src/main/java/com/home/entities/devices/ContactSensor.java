package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

/**
 * Contact sensor as a bit device parsed from JSON, with a single logical device over the whole
 * state. Copying goes through the ControllableDevice copy constructor.
 */
public class ContactSensor extends BitDevice
{
	public ContactSensor(ContactSensor sensor) {
		super(sensor);
	}

	public ContactSensor(JSONObject deviceJSON)
	{
		super(DeviceType.ContactSensor,DeviceType.ContactSensor, deviceJSON);
		addLogicalDevice(DeviceType.ContactSensor, StatePartition.all);
	}
}
