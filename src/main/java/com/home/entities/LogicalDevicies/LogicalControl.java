/*
 * Wraps a control device as a LogicalDevice. The main constructor parses the raw state string into
 * a ControlState and tags the device with the Control type. The copy constructor reuses the
 * source's state object and points its change callback at the copy.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.ControlState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalControl extends LogicalDevice {
    public LogicalControl(int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.Control, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new ControlState(state), callback, setNameCallback);
    }

    /**
     * A null state in the source makes the base copy constructor throw NullPointerException.
     */
    public LogicalControl(LogicalControl LogicalControl) {
        super(LogicalControl);
    }
}
