/*
 * Presents a group of devices as one multi-switch device. Its id, partition, calibration length,
 * signal strength, connectivity and callbacks come from the group's main device, and its name
 * comes from the group description. Its MultiSwitchState wraps the main device's BitState together
 * with the lock and unlock policies and the on and lock features. Membership is read from the
 * group's device map, where the role string MultiSwitchManager.MAIN marks the main member.
 * Deletion goes through the MultiSwitchManager singleton.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.entities.ActionLog;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.Group;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.BitState;
import com.home.entities.States.MultiSwitchState;
import com.home.entities.interfaces.DoPolicyCallback;
import com.home.services.MultiSwitchManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LogicalMultiSwitch extends LogicalDevice implements DoPolicyCallback {
    private Group group;
    private LogicalDevice mainLogicalDevice;

    /**
     * False for switches built from a main device; set true by the copy constructor.
     */
    private boolean isPresentationOnly = false;
    public LogicalMultiSwitch(LogicalDevice mainLogicalDevice, Group group, AdministrativePolicy lockPolicy, AdministrativePolicy unlockPolicy, OnFeature onFeature, LockFeature lockFeature) {
        // Starts with a fresh ActionLog and RMSLog and is never calibratable. Casting the main
        // device's state to BitState throws ClassCastException if that state is another kind.
        super(DeviceType.MultiSwitch,
                mainLogicalDevice.getId(),
                false,
                false,
                mainLogicalDevice.getCalibrationLength(),
                new ActionLog(),
                new RMSLog(),
                mainLogicalDevice.getStatePartition(),
                group.getDescription(),
                new Signal(mainLogicalDevice.getStrength()),
                mainLogicalDevice.getConnecctivityRate(),
                new MultiSwitchState(mainLogicalDevice.state.getState(), (BitState) mainLogicalDevice.state, lockPolicy, unlockPolicy, onFeature, lockFeature),
                mainLogicalDevice.getCallback(),
                mainLogicalDevice.getSetNameCallback()
        );
        this.group = group;
        this.mainLogicalDevice = mainLogicalDevice;

    }

    public LogicalMultiSwitch(LogicalMultiSwitch other) {
        super(other);
        // super(other) first points the source's state callback at this copy; this line then gives
        // the copy its own MultiSwitchState built from the source's. The new state's callback is
        // not set here.
        this.state = new MultiSwitchState((MultiSwitchState) other.state);
        this.group = other.getGroup();
        this.mainLogicalDevice = other.mainLogicalDevice;
        isPresentationOnly = true;
    }



    // Binds this switch's state to the given main device state and features
    public void rebindToMainLogicalDevice(BitState mainDeviceState, OnFeature onFeature, LockFeature lockFeature)
    {
        ((MultiSwitchState) state).rebindFeatures(mainDeviceState, onFeature, lockFeature);
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Reads roles from the group rather than the stored mainLogicalDevice field, and keeps the
     * last member whose role equals MAIN. It returns null when no member is MAIN. A member whose
     * role is null throws NullPointerException.
     */
    public LogicalDevice getMain() {
        LogicalDevice main = null;
        HashMap<LogicalDevice, String> devices = group.getDevices();
        for (LogicalDevice member : devices.keySet()) {
            if (devices.get(member).equals(MultiSwitchManager.MAIN))
                main = member;
        }

        return main;
    }

    /**
     * Collects every member whose role is not MAIN, in the group map's iteration order.
     */
    public ArrayList<LogicalDevice> getSubDevices() {
        ArrayList<LogicalDevice> subDevices = new ArrayList<>();
        HashMap<LogicalDevice, String> devices = group.getDevices();

        for (LogicalDevice member : devices.keySet()) {
            if (!devices.get(member).equals(MultiSwitchManager.MAIN))
                subDevices.add(member);
        }
        return subDevices;
    }


    /**
     * Hands the whole group to the manager for removal, and the outcome is reported through
     * callback.
     */
    public void delete(Utils.ResponseCallback<String> callback) {
        MultiSwitchManager.getInstance().removeMultiSwitch(group, callback);
    }



    @Override
    public void doPolicy(int id, Utils.ResponseCallback<String> callback) {

    }


}
