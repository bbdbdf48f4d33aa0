/*
 * Wraps a contact sensor as a LogicalDevice. The main constructor parses the raw state string into
 * a ContactSensorState and passes everything else through to the base constructor with the
 * ContactSensor type. The copy constructor copies the base fields but shares the source's state
 * object.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.ContactSensorState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalContactSensor extends LogicalDevice {
    public LogicalContactSensor(int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.ContactSensor, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new ContactSensorState(state), callback, setNameCallback);
    }


    /**
     * The shared state's change callback is set to this new copy by the base copy constructor, so
     * later state changes are forwarded through the copy.
     */
    public LogicalContactSensor(LogicalContactSensor LogicalContactSensor) {
        super(LogicalContactSensor);
    }
}
