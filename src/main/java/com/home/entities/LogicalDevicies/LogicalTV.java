/*
 * Wraps a TV as a LogicalDevice. It parses the raw state string into a PlugState, the same state
 * type the plug uses, while the device type is TV. The copy constructor shares the source's state
 * object and points its change callback at the new copy.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.PlugState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalTV extends LogicalDevice {
    public LogicalTV(int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.TV, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new PlugState(state), callback, setNameCallback);
    }


    public LogicalTV(LogicalTV LogicalTV) {
        super(LogicalTV);
    }


}
