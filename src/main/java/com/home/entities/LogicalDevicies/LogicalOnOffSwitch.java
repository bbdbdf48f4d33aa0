/*
 * Wraps an on/off switch as a LogicalDevice. The main constructor builds an OnOffSwitchState from
 * the raw state string with false as its second argument, and tags the device with the OnOffSwitch
 * type. The copy constructor shares the source's state object and rebinds its change callback to
 * the new copy.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.OnOffSwitchState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalOnOffSwitch extends LogicalDevice {

    public LogicalOnOffSwitch(int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.OnOffSwitch, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new OnOffSwitchState(state, false), callback, setNameCallback);
    }

    public LogicalOnOffSwitch(LogicalOnOffSwitch LogicalOnOffSwitch) {
        super(LogicalOnOffSwitch);
    }


}
