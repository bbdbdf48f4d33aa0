/*
 * Wraps a sensor as a LogicalDevice. The main constructor parses the raw state string into a
 * SensorState and forwards the other values to the base constructor with the Sensor type. The copy
 * constructor reuses the source's state object, which then reports changes to the new copy.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.SensorState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalSensor extends LogicalDevice {
    public LogicalSensor(int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.Sensor, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new SensorState(state), callback, setNameCallback);
    }


    public LogicalSensor(LogicalSensor LogicalSensor) {
        super(LogicalSensor);
    }
}
