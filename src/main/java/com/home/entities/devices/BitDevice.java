/*
 * Device whose state is a bit string split into partitions, each shown as a logical device. A
 * state change from a logical device comes back through ChangeState. ChangeState either writes the
 * partition's bits and sends the whole state through DeviceManager or, for a presentation-only
 * copy, copies the logical device's bits back into this state.
 */
package com.home.entities.devices;

import com.home.Factories.LogicalDeviceFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.States.BitState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;
import com.home.services.DeviceManager;

import org.json.JSONObject;

public class BitDevice extends ControllableDevice {

	public BitDevice(BitDevice device) {
		super(device);
	}

	public BitDevice(DeviceType type,DeviceType originalType, JSONObject deviceJSON)
	{
		super(type, originalType, deviceJSON);
	}

	public BitState _getState()
	{
		return (BitState)state;
	}
	@Override
	public void ChangeState(String targetState, StatePartition partition, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure)
	{
		int target = -1;

		try{
			// A non-number target becomes -1, which, like a literal "-1", takes the local branch
			// below.
			target = Integer.parseInt(targetState);
		}catch(Exception e)
		{
			target = -1;
		}
		
		if(!isPresentationOnly && target != -1)
		{
			// Only the partition's bits change, but the full state string is what DeviceManager
			// receives.
			_getState().setIntToBits(partition.getStart(), partition.getEnd(), target);
			DeviceManager.getInstance().changeState(id, state.getState(), onSuccess,onFailure);
		}
		else
		{

			// Only the first logical device with the same partition is used; with none, neither
			// callback is called.
			for(Utils.PartitionLogicalDevicePair partitionLogicalDevice : logicalDevices)
			{
				if(partitionLogicalDevice.getStatePartition() == partition)
				{
					_getState().resetState(partition.getStart(), partition.getEnd(), (partitionLogicalDevice.getLogicalDevice()).getStrState());
					if(onSuccess!=null)
                    	onSuccess.onSuccess("saved");
					break;
				}	
			}
		}
		
	}
	@Override
	protected void addLogicalDevice(DeviceType type, StatePartition partition, String... arg) {

		// The logical device is named after this device unless a name is passed as the first extra
		// argument, as the copy constructor does.
		String deviceAlias = name;

		if(arg.length != 0)
			deviceAlias = arg[0];


			ActionLog deviceActionLog = this.generateActionLog(partition);
			logicalDevices.add(new Utils.PartitionLogicalDevicePair( LogicalDeviceFactory.Create(type,id, isCalibratable, isCalibrated, calibrationLength, deviceActionLog, rmsLog, partition, deviceAlias, signal, connectivityRate, this._getState().getBitsAsString(partition.getStart(), partition.getEnd()),
						new ChangeStateCallback() {
							@Override
							public void changeState(String targetState, StatePartition affectedStatePartitions, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
								ChangeState(targetState, affectedStatePartitions, onSuccess,onFailure);
							}
						},

					new SetNameCallback() {
						@Override
						public void changeName(int deviceId, String name) {

						}
					}),
					partition));
	}

	@Override
	public boolean isPresentable()
	{
		return true;
	}

	@Override
	public ControllableDeviceType getControlableDeviceType() {
		return ControllableDeviceType.BitDevice;
	}
}
