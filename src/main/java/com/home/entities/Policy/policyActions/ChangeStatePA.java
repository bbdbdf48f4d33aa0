/*
 * Change-state action that also holds one LDChangeStatePA per logical device of its device copy.
 * These are built after the base class has set up the device and its relevant partitions.
 */
package com.home.entities.Policy.policyActions;

import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.LogicalActions.LDChangeStatePA;
import com.home.services.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ChangeStatePA extends PolicyAction {
    ArrayList<LDChangeStatePA> ldChangeStatePAs;

    // constructor
    public ChangeStatePA(JSONObject serverAnswer){
        super(serverAnswer);
        _init();
    }


    // constructor
    public ChangeStatePA(int deviceId, ActionType actionType, String changeTo, int[] relevantLogicalDevices, int after) {
        // The base constructor fills relevantLogicalDevices from the device's partitions. This
        // line then replaces that with a copy of the caller's array, so later edits to the
        // caller's array do not reach this action.
        super(deviceId, actionType, changeTo, after);
        this.relevantLogicalDevices = Arrays.copyOf(relevantLogicalDevices, relevantLogicalDevices.length);
        _init();
    }

    // constructor
    public ChangeStatePA(PolicyAction action) {
        super(action);
        _init();
    }

    // init fields
    private void _init() {
        ldChangeStatePAs = new ArrayList<>();

        // Logical devices for which DeviceManager finds no matching device are skipped, so this
        // list can be shorter than the device's partition list.
        for (Utils.PartitionLogicalDevicePair logicalDevice : device.getLogicalDevices()) {
            LogicalDevice correctLogicalDevice = DeviceManager.getInstance().getCorrectLogicalDevice(logicalDevice.getLogicalDevice());
            if (correctLogicalDevice != null) {
                ldChangeStatePAs.add(new LDChangeStatePA(correctLogicalDevice));
            }
        }

    }

    // updates relevantLogicalDevices
    public void updateRelevantLD(int[] relevant_ld) {
        this.relevantLogicalDevices = Arrays.copyOf(relevant_ld, relevant_ld.length);
    }

    // getters and setters
    public ArrayList<LDChangeStatePA> getLDChangeStatePAs() {
        return ldChangeStatePAs;
    }
}
