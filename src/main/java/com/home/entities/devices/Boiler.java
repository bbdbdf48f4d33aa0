package com.home.entities.devices;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;

import org.json.JSONObject;

/**
 * Boiler as a bit device parsed from JSON, with one logical device covering the whole state; the
 * copy constructor builds a presentation-only copy.
 */
public class Boiler extends BitDevice
{
	public Boiler(Boiler boiler) {
		super(boiler);
	}

	public Boiler(JSONObject deviceJSON)
	{
		super(DeviceType.Boiler,DeviceType.Boiler, deviceJSON);
		addLogicalDevice(DeviceType.Boiler, StatePartition.all);
	}
}
