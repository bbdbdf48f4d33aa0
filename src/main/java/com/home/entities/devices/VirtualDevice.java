/*
 * A ControllableDevice with one logical device spanning the whole state. Its state changes are
 * stored locally and sent to DeviceManager under this device's id. The logical device built in
 * addLogicalDevice routes its changeState back to this object's ChangeState, so a subclass that
 * overrides ChangeState also intercepts changes made through the logical device.
 */
package com.home.entities.devices;

import com.home.Factories.LogicalDeviceFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;
import com.home.services.DeviceManager;

import org.json.JSONObject;

public class VirtualDevice extends ControllableDevice {
	public VirtualDevice(DeviceType deviceType, JSONObject jsonDevice) {
		super(deviceType, deviceType, jsonDevice);
		addLogicalDevice(deviceType, StatePartition.all);
	}

	public VirtualDevice(VirtualDevice virtualDevice) {
		super(virtualDevice);
	}

	@Override
	public void ChangeState(final String state, final StatePartition statePartition, final Utils.ResponseCallback<String> onSuccess,
			final Utils.ResponseCallback<String> onFail) {
		// The state is stored before the request is sent, so it holds the new value while the
		// request is pending.
		this.state.setState(state);
		DeviceManager.getInstance().changeState(this.id, this.state.getState(), onSuccess, onFail);
	}
	
	@Override
	public boolean isPresentable() {
		return true;
	}

	@Override
	protected void addLogicalDevice(DeviceType type, StatePartition statePartition, String... name) {
		// Takes the first vararg as the logical device's name, or this device's name if none is
		// given. Any extra names are ignored.
		String newName = this.name;
		if (name.length != 0)
			newName = name[0];
		
		// The logical device is built from this device's field values at the time of the call. Its
		// name callback does nothing, so renames made through it do not reach this device.
		logicalDevices.add(new Utils.PartitionLogicalDevicePair(LogicalDeviceFactory.Create(type, this.id,
															this.isCalibratable, this.isCalibrated, this.calibrationLength, null, rmsLog, statePartition,
															newName, this.signal, this.connectivityRate, state.getState(),
															new ChangeStateCallback() {
																
																@Override
																public void changeState(String newState, StatePartition statePartition, 
																		Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFail) {
																	VirtualDevice.this.ChangeState(newState, statePartition, onSuccess, onFail);
																}
															}, new SetNameCallback() {
																
																@Override
																public void changeName(int deviceId, String newName) {
																	
																}
															}
															), statePartition));
	}

	@Override
	public ControllableDeviceType getControlableDeviceType() {
		return ControllableDeviceType.VirtualDevice;
	}
}
