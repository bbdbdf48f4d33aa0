/*
 * Wraps a boiler as a LogicalDevice whose state is a BoilerState parsed from the raw state string.
 * The constructor rebuilds the state's features once the base constructor has pointed the state's
 * change callback at this device. The copy constructor shares the source's state object and does
 * not rebuild features.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.BoilerState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalBoiler extends LogicalDevice {
    public LogicalBoiler(int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, StatePartition partition, ActionLog actionLog, RMSLog rmsLog, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.Boiler, id, isCalibratable, isCalibrated, calibrationLength, actionLog, rmsLog, partition, name, signal, connectivityRate, new BoilerState(state), callback, setNameCallback);
        // Runs after super, so the state is already bound to this device when its features are
        // rebuilt.
        resetFeatures();
    }


    public LogicalBoiler(LogicalBoiler LogicalBoiler) {
        super(LogicalBoiler);
    }

    /**
     * Assumes state is a BoilerState, which both constructors leave in place; a different state
     * adopted through update would make this cast throw ClassCastException.
     */
    private BoilerState _getState() {
        return (BoilerState) state;
    }

    public void resetFeatures() {
        _getState().setFeatures();
    }
}
