/*
 * Builds logical device objects in three ways: from raw settings chosen by a DeviceType, as a copy
 * of an existing device chosen by its own reported type, and as a multi-switch wrapped around a
 * master device. Each path is a switch or a loop that picks a concrete LogicalDevice class and
 * hands it only the inputs that class accepts. The factory keeps no state, so calls can come in
 * any order. A type with no matching case yields null rather than an exception, so callers must
 * check the result.
 */
package com.home.Factories;

import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalBoiler;
import com.home.entities.LogicalDevicies.LogicalContactSensor;
import com.home.entities.LogicalDevicies.LogicalControl;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
import com.home.entities.LogicalDevicies.LogicalNotification;
import com.home.entities.LogicalDevicies.LogicalOnOffSwitch;
import com.home.entities.LogicalDevicies.LogicalPlug;
import com.home.entities.LogicalDevicies.LogicalSensor;
import com.home.entities.LogicalDevicies.LogicalShutter;
import com.home.entities.LogicalDevicies.LogicalTV;
import com.home.entities.LogicalDevicies.LogicalThermostat;
import com.home.entities.LogicalDevicies.LogicalTimer;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.SetNameCallback;

public class LogicalDeviceFactory {
    /**
     * Dispatches on type to the matching constructor and passes the same calibration, log, naming,
     * signal, state and callback inputs to every device class that accepts them. A null type
     * throws NullPointerException at the switch, because switching on an enum dereferences it.
     */
    public static LogicalDevice Create(DeviceType type, int logicalID, boolean isCalibratable, boolean isCalibrated, double calibrationLength, ActionLog log, RMSLog rmsLog, StatePartition partition, String name, Signal signal, ConnectivityRate connectivityRate, String state, Group group, ChangeStateCallback changeStateCallback, SetNameCallback setNameCallback) {
        // Stays null when type has no case below, for example MultiSwitch, and that null is
        // returned as is; LogicalMultiSwitch objects come from CreateMultiSwitch or the copying
        // Create.
        LogicalDevice d = null;
        switch (type) {
            case OnOffSwitch:
                d = new LogicalOnOffSwitch(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case Boiler:
                d = new LogicalBoiler(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case Shutter:
                d = new LogicalShutter(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case Plug:
                d = new LogicalPlug(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case TV:
                d = new LogicalTV(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case Control:
                d = new LogicalControl(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case Thermostat:
                d = new LogicalThermostat(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case Sensor:
                d = new LogicalSensor(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            case ContactSensor:
                d = new LogicalContactSensor(logicalID, isCalibratable, isCalibrated, calibrationLength, partition, log, rmsLog,name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            // Notification takes no calibration, calibration length, partition or log arguments, so
            // those inputs are dropped for this type.
            case Notification:
                d = new LogicalNotification(logicalID, name, signal, connectivityRate,state, changeStateCallback, setNameCallback);
                break;
            // A timer receives only its id and name; every other input, including state and both
            // callbacks, is dropped.
            case Timer:
                d = new LogicalTimer(logicalID, name);
                break;
        }

        return d;
    }

    /**
     * Behaves like the full overload with no group: it forwards every argument in the same order
     * and passes null in the group slot.
     */
    public static LogicalDevice Create(DeviceType type, int logicalID, boolean isCalibratable, boolean isCalibrated, double calibrationLength, ActionLog log, RMSLog rmsLog, StatePartition partition, String name, Signal signal, ConnectivityRate connectivityRate, String state, ChangeStateCallback changeStateCallback, SetNameCallback setNameCallback) {
        return LogicalDeviceFactory.Create(type, logicalID, isCalibratable, isCalibrated, calibrationLength, log, rmsLog, partition, name, signal, connectivityRate,state, null, changeStateCallback, setNameCallback);
    }

    /**
     * Builds a multi-switch around master and passes it the group, the lock and unlock policies,
     * and the on and lock features found on master.
     */
    public static LogicalDevice CreateMultiSwitch(LogicalDevice master, Group group, AdministrativePolicy lockPolicy, AdministrativePolicy unlockPolicy) {
        OnFeature onFeature = null;
        LockFeature lockFeature = null;

        // Scans all of master's features. If several features of one kind exist, the last one seen
        // wins, and if none exists that argument stays null. For example, features [On, Lock]
        // supply both, while [Lock] alone passes a null onFeature. A null master throws
        // NullPointerException here.
        for (Feature f : master.getFeatures()) {
            if (f instanceof OnFeature)
                onFeature = (OnFeature) f;
            else if (f instanceof LockFeature)
                lockFeature = (LockFeature) f;
        }

        return new LogicalMultiSwitch(master, group, lockPolicy, unlockPolicy, onFeature, lockFeature);
    }

    /**
     * Copies an existing device by switching on its reported type and calling that class's copy
     * constructor with s cast to it. The cast relies on getType() matching the runtime class; if
     * the type says Plug but the object is another class, a ClassCastException follows. Types with
     * no case here, such as Notification, ContactSensor and Timer, return null.
     */
    public static LogicalDevice Create(LogicalDevice s) {
        LogicalDevice d = null;

        switch (s.getType()) {
            case Control:
                d = new LogicalControl((LogicalControl) s);
                break;

            case Sensor:
                d = new LogicalSensor((LogicalSensor) s);
                break;

            case Plug:
                d = new LogicalPlug((LogicalPlug) s);
                break;

            case TV:
                d = new LogicalTV((LogicalTV) s);
                break;

            case OnOffSwitch:
                d = new LogicalOnOffSwitch((LogicalOnOffSwitch) s);
                break;

            case Boiler:
                d = new LogicalBoiler((LogicalBoiler) s);
                break;

            case Shutter:
                d = new LogicalShutter((LogicalShutter) s);
                break;

            case Thermostat:
                d = new LogicalThermostat((LogicalThermostat) s);
                break;

            case MultiSwitch:
                d = new LogicalMultiSwitch((LogicalMultiSwitch) s);
                break;
        }

        return d;
    }
}
