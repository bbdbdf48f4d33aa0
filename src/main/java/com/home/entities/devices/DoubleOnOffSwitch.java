/*
 * Models one physical switch that exposes two OnOffSwitch logical devices, one per state
 * partition, named from the halves of a "|"-separated name. BitDevice does the state change, and
 * bits 3 and 7 are adjusted around that call. updateName rebuilds the joined name from the logical
 * devices' names, in the same format the constructor splits.
 */
package com.home.entities.devices;

import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.BitType;

import org.json.JSONObject;

public class DoubleOnOffSwitch extends BitDevice {
	public DoubleOnOffSwitch(JSONObject jsonDevice) {
		super(DeviceType.OnOffSwitch, DeviceType.DoubleOnOffSwitch, jsonDevice);
		
		// A name such as "Hall|Porch" gives "Hall" to the first partition and "Porch" to the
		// second.
		if(name.contains("|")) {
    		addLogicalDevice(DeviceType.OnOffSwitch, StatePartition.first, name.split("\\|", -1)[0]);
    		// This split drops trailing empty parts, so "Hall|" has length 1 and the second
    		// partition gets "".
    		addLogicalDevice(DeviceType.OnOffSwitch, StatePartition.second, name.split("\\|").length>1?name.split("\\|")[1]:"");
		} else {
    		addLogicalDevice(DeviceType.OnOffSwitch, StatePartition.first, name);
    		addLogicalDevice(DeviceType.OnOffSwitch, StatePartition.second, name);
		}
	}
	
	public DoubleOnOffSwitch(DoubleOnOffSwitch doos) {
		super(doos);
	}
	
	@Override
	public void ChangeState(String state, StatePartition statePartition, final Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFail) {
		if (this.isPresentationOnly) {
			super.ChangeState(state, statePartition, onSuccess, onFail);
			// Sums getSubId of the valid logical devices. A sum of 3 or 0 sets bits 3 and 7 to
			// dontCare, 2 sets bit 7 true, and any other sum sets bit 3 true.
			int val = 0;
			for (Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices) {
				if (logicalDevice.getLogicalDevice().isValid()) {
					val += logicalDevice.getStatePartition().getSubId();
				}
			}
			
			if (val == 3 || val == 0) { // both or none
				_getState().setBit(BitType.dontCare, 3);
				_getState().setBit(BitType.dontCare, 7);
			} else if (val == 2) { // second
				_getState().setBit(BitType.dontCare, 3);
				_getState().setBit(BitType.trueBit, 7);
			} else { // first
				_getState().setBit(BitType.trueBit, 3);
				_getState().setBit(BitType.dontCare, 7);
			}
			if (onSuccess != null) {
				onSuccess.onSuccess("saved");
			}
		} else {
			int newState = -1; 
			try {
				// An unparsable state leaves -1, and -1 | 8 is still -1. A state of "2" becomes 2
				// | 8 = 10.
				newState = Integer.parseInt(state);
			} catch (Exception ignored) {
			}
			
			int newState2 = newState | (1 << 3); // keep the on (inverse) state
			
			// A partition ending at bit 7 clears bit 3; any other partition clears bit 7.
			int stateToSet = (statePartition.getEnd() == 7) ? 3: 7;
			
			_getState().setBit(BitType.falseBit, stateToSet);
			
			super.ChangeState(String.valueOf(newState2), statePartition, onSuccess, onFail);
		}	
	}
	
	@Override
	public void updateName() {
		name = "";
		// If the first name is empty, " " marks the spot and is then replaced, so names "" and
		// "Porch" give "|Porch", and "Hall" and "" give "Hall|".
		for (Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices) {
			String newName = logicalDevice.getLogicalDevice().getName();
			
			if (newName.equals("") && name.equals(""))
				newName = " ";
			
			if (name.equals(""))
				name += newName;
			else if (name.equals(" "))
				name = "|" + newName;
			else 
				name += "|" + newName;
		}
	}
}
