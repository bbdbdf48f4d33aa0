/*
 * Base for physical devices whose state is split into partitions, each paired with a logical
 * device in logicalDevices. JSON parsing fills signal, connectivity, calibration, state and the
 * action and RMS logs, and subclasses then add logical devices. resetState, updateActionLog,
 * update and the policy marks push each new value down to every logical device. Partition slices
 * are cut by StatePartition start and end.
 */
package com.home.entities.devices;

import android.util.Log;

import com.home.Factories.ActionLogFactory;
import com.home.Factories.DeviceStateFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionData;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSData;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.State;
import com.home.services.DeviceManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ControllableDevice extends Device
{
	public enum ControllableDeviceType
	{
		BitDevice,
		VirtualDevice,
	}
	protected Signal signal;
	protected ConnectivityRate connectivityRate;
	protected State state;
	protected Boolean isCalibratable;
	protected Boolean isCalibrated;
	protected Double calibrationLength;
	/**
	 * Order matters: updateLogicalDevices matches the update list to this list by position.
	 */
	protected List<Utils.PartitionLogicalDevicePair> logicalDevices;
	protected DeviceType type;
	protected DeviceType originalType;
	protected ActionLog actionLog;
	protected RMSLog rmsLog;

	/**
	 * Set only by the copy constructor; BitDevice.ChangeState then changes local state instead of
	 * sending it.
	 */
	protected boolean isPresentationOnly = false;
	protected boolean isPartOfPolicy = false;

	/**
	 * type and originalType must be set before parseJSON, which creates the state from type and
	 * the action log from originalType. The boolean result is ignored. logicalDevices starts empty
	 * for the subclass to fill.
	 */
	public ControllableDevice(DeviceType type,DeviceType originalType, JSONObject deviceJSON)
	{
		this.type = type;
		this.originalType = originalType;
		parseJSON(deviceJSON);
		logicalDevices = new ArrayList<>();
	}
	/**
	 * Builds a presentation-only copy. Signal, connectivity and logs are new objects, and state is
	 * rebuilt from the source's state string. Each logical device is recreated through the
	 * subclass's addLogicalDevice with the same partition and name. A failure there is logged and
	 * leaves the remaining logical devices out.
	 */
	public ControllableDevice(ControllableDevice device)
	{
		super(device.id, device.name);
		signal = new Signal(device.signal);
		connectivityRate = new ConnectivityRate(device.connectivityRate);
		this.state = DeviceStateFactory.Create(device.getType(), device.getState().getState(), device.isCalibratable, true);
		this.type = device.type;
		this.isCalibratable = device.isCalibratable;
		this.isCalibrated = device.isCalibrated;
		this.calibrationLength = device.calibrationLength;
		this.originalType = device.originalType;
		this.actionLog = new ActionLog(device.actionLog);
		this.rmsLog = new RMSLog(device.rmsLog);

		logicalDevices = new ArrayList<>();
		try {
			for (Utils.PartitionLogicalDevicePair pair : device.getLogicalDevices())
				addLogicalDevice(device.type, pair.getStatePartition(), pair.getLogicalDevice().getName());
		}
		catch(Exception e){
			Log.e("error","error copy"+e);
		}
		isPresentationOnly = true;
	}
	
	public ActionLog generateActionLog(StatePartition partition)
	{
		// The whole-state partition returns the shared log itself, so changes to it affect this
		// device too. Any other partition gets a new log whose entries keep source, time and user
		// but carry only that partition's slice of the state.
		if(partition == StatePartition.all)
		{
			return actionLog;
		}
		else
		{
			ActionLog deviceActionLog = new ActionLog();
			for(ActionData partitionAction : actionLog.getAction())
				deviceActionLog.getAction().add(new ActionData(partitionAction.getSource(), (Date) partitionAction.getTime(), partitionAction.getUserId(), DeviceStateFactory.Create(type, partitionAction.getState().getSubState(partition.getStart(), partition.getEnd()), isCalibratable, true)));
			return deviceActionLog;
		}
	}

	public ArrayList<RMSData> getRMSLogData()
	{
		return rmsLog.getRmsDataList();
	}
	
	public ActionLog getActionLog()
	{
		return actionLog;
	}
	
	public void updateLogicalDevices(List<Utils.PartitionLogicalDevicePair> logicalDeviceUpdate)
	{
		// Positional: entry i of the update goes to logical device i. The update needs at least as
		// many entries, or get throws IndexOutOfBoundsException.
		int i = 0;
		for(Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices)
		{
			(logicalDevice.getLogicalDevice()).update(logicalDeviceUpdate.get(i).getLogicalDevice());
			++i;
		}
	}
	
	public void updateActionLog(ActionLog actionLogUpdate)
	{
		actionLog = actionLogUpdate;
		for(Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices)
			logicalDevice.getLogicalDevice().updateActionLog(generateActionLog(logicalDevice.getStatePartition()));
	}
	
	public void markAsRelatedToPolicies()
	{
		isPartOfPolicy = true;
		for(Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices)
			logicalDevice.getLogicalDevice().markAsRelatedToPolicies();
	}

	public void markAsNotRelatedToPolicies()
	{
		isPartOfPolicy = false;
		for(Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices)
			logicalDevice.getLogicalDevice().markAsNotRelatedToPolicies();
	}
	
	public Integer[] getLogicalDevicesIDs()
	{
		// Two slots, one per sub-id: a valid logical device with sub-id 2 fills slot 1 with 2.
		// Slots without a valid device stay null, e.g. [null, 2].
		Integer[] logicalDevicesIDs = new Integer[2];
		
		for(int i = 0; i < logicalDevicesIDs.length; ++i)
		{
			logicalDevicesIDs[i] = null;
		}
		
		for(Utils.PartitionLogicalDevicePair logicalDevice :  logicalDevices)
		{
			if(logicalDevice.getLogicalDevice().isValid())
			{
				logicalDevicesIDs[logicalDevice.getStatePartition().getSubId()-1] = logicalDevice.getStatePartition().getSubId();
			}
		}
					
		return logicalDevicesIDs;
	}
	
	public abstract void ChangeState(String targetState, StatePartition partition, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure);
	protected abstract void addLogicalDevice(DeviceType type, StatePartition partition, String... arg);
	public abstract ControllableDeviceType getControlableDeviceType();
	public abstract boolean isPresentable();

	public State getState()
	{
		return state;
	}
	public DeviceType getType()
	{
		return originalType;
	}
	public void resetState()
	{
		resetState("********");
	}
	/**
	 * The whole state is reset first, then each logical device gets its own slice of it so both
	 * stay in step; with no logical-device list, nothing changes.
	 */
	public void resetState(String targetState)
	{
		if(logicalDevices == null)
			return;

		state.resetState(targetState);
		for(Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices)
		{
			StatePartition partition = logicalDevice.getStatePartition();
			logicalDevice.getLogicalDevice().resetState(state.getStrState(partition.getStart(), partition.getEnd()));
		}
	}
	
	public String getStrState()
	{
		return state.getStrState();
	}
	
	public List<Utils.PartitionLogicalDevicePair> getLogicalDevices()
	{
		return logicalDevices;
	}

	public void updateName()
	{
		// Each pass overwrites name, so it ends as the last logical device's name, and stays as it
		// is when the list is empty.
		for(Utils.PartitionLogicalDevicePair logicalDevice : logicalDevices)
		{

			name = new String(logicalDevice.getLogicalDevice().getName());
				
		}
	}
	
	public void update(ControllableDevice device)
	{
		// State goes first so logical devices get the new bits, then the per-partition logs.
		// Signal, connectivity and the RMS log are taken by reference from the source.
		if(device == null)
			return;
		
		resetState(device.getStrState());
		updateActionLog(device.getActionLog());
		signal = device.signal;
		connectivityRate = device.connectivityRate;
		isCalibrated = device.isCalibrated;
		calibrationLength = device.calibrationLength;
		rmsLog = device.rmsLog;
		updateLogicalDevices(device.getLogicalDevices());
	}


	
	@Override
	public boolean parseJSON(JSONObject deviceJSON, String... arg)
	{
		// id and name must parse first. signalStrength, connectivityRate and state are required: a
		// failure returns false and keeps what was set before it. Calibration fields default to
		// false and 0.0, and Boolean.parseBoolean gives false for any text but "true" in any case.
		if(!super.parseJSON(deviceJSON))
			return false;

		try
		{
			
			signal = new Signal(Integer.parseInt(deviceJSON.getString("signalStrength")));
			connectivityRate = new ConnectivityRate(deviceJSON.getString("connectivityRate"));	
			try
			{
				isCalibratable = Boolean.parseBoolean(deviceJSON.getString("isCalibratable"));
			}
			catch(Exception e)
			{
				isCalibratable = false;
			}
			try
			{
				calibrationLength = deviceJSON.getDouble("CalibrationLength");
			}
			catch(Exception e)
			{
				calibrationLength = 0.0;
			}
			try
			{
				isCalibrated = Boolean.parseBoolean(deviceJSON.getString("isCalibrated"));
			}
			catch(Exception e)
			{
				isCalibrated = false;
			}

			state = DeviceStateFactory.Create(type, deviceJSON.getString("state"), isCalibratable, true);
			
			try
			{
				actionLog = new ActionLog(deviceJSON.getJSONArray("action"), originalType, isCalibratable);
			}
			catch(Exception e)
			{
				// On a failed read an existing log is kept, so parsing again does not lose the
				// previous one.
				if(actionLog == null)
					actionLog = ActionLogFactory.Create(originalType, isCalibratable);
			}
			try
			{
				rmsLog = new RMSLog(deviceJSON.getJSONArray("rms"));
			}
			catch(Exception e)
			{
				if (rmsLog == null)
					rmsLog = new RMSLog();
			}
			return true;	
		}
		catch(Exception e)
		{
			return false;
		}
	}
	protected void setName(int unused, String name) {
        for (Utils.PartitionLogicalDevicePair parLogDev : logicalDevices) {

			// Joins the given name with each logical device's name using '|': an empty start with
			// devices A and B gives "A|B", and a start of "X" gives "X|A|B".
			if (!name.equals(""))
				name += "" + '|';
            name += parLogDev.getLogicalDevice().getName();
        }
        setName(name);
		DeviceManager.getInstance().changeDeviceName(getName(), id);
    }
}
