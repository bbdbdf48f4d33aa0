/*
 * Ties one logical device to a policy action type and answers questions about that device at call
 * time: its features, the sub-ID of its state partition and whether it still exists.
 * Policy.getLDPolicyActions keeps a device when isValid is true or when the owning action marks
 * its sub-ID relevant.
 */
package com.home.entities.Policy.LogicalActions;

import com.home.entities.Features.Feature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policyActions.PolicyAction;

import java.util.ArrayList;

public class LDPolicyAction {
    protected LogicalDevice logicalDevice;
    protected PolicyAction.ActionType type;

    public LDPolicyAction(LogicalDevice to, PolicyAction.ActionType type) {
        this.logicalDevice = to;
        this.type = type;
    }

    public LogicalDevice getlogiclDevice() {
        return logicalDevice;
    }

    public PolicyAction.ActionType getType() {
        return type;
    }

    public ArrayList<Feature> getFeatures() {
        return logicalDevice.getFeatures();
    }

    /**
     * Reads the sub-ID from the device's state partition on each call, so it follows any change to
     * that partition.
     */
    public int getSubId() {
        return logicalDevice.getStatePartition().getSubId();
    }

    /**
     * The action is valid if the logical device still exists in the system
     */
    public boolean isValid() {
        return logicalDevice.isValid();
    }


}
