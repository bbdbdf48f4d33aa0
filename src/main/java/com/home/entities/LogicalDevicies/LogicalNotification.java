/*
 * Builds a notification device with fixed defaults: not calibratable, zero calibration length, no
 * action log, a fresh RMSLog and partition StatePartition.all. Its raw state string is held in a
 * StringState.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ConnectivityRate;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.StringState;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalNotification extends LogicalDevice {

    public LogicalNotification(int id, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        super(DeviceType.Notification, id, false, false, 0, null,
                new RMSLog(),
                StatePartition.all, name, signal, connectivityRate,
                new StringState(state), callback, setNameCallback);

    }

    /**
     * Accepts any LogicalDevice, so a copy keeps the source's type field and shares its state,
     * which then reports changes to this copy.
     */
    public LogicalNotification(LogicalDevice other) {
        super(other);
    }


}
