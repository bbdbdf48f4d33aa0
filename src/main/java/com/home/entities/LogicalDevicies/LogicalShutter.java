/*
 * Wraps a shutter as a LogicalDevice. The main constructor builds a ShutterState from the raw
 * state string, and the copy constructor shares the source's state and rebinds its callback to the
 * copy.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.ShutterState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalShutter extends LogicalDevice {
    public LogicalShutter(int id, boolean isCalibratable, boolean isCalibrated, final double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        // isCalibratable goes both to the base field and into the ShutterState, so the state is
        // built with the same flag the device reports.
        super(DeviceType.Shutter, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new ShutterState(state,isCalibratable), callback, setNameCallback);
    }

    public LogicalShutter(LogicalShutter LogicalShutter) {
        super(LogicalShutter);
    }
}
