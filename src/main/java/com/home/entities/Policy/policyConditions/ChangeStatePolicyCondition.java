/*
 * Defines a policy condition that holds when a device's state string matches a trigger pattern. In
 * that pattern, '*' marks any position whose value does not matter. Each constructor looks up the
 * live device in DeviceManager, or takes it from another condition. It keeps a factory-made copy
 * whose state is reset to the trigger, and that copy's state is the pattern. releave() and
 * update() unmark and re-mark the live device as related to policies, and xmlContent() serializes
 * the pattern for PolicyCondition.xml().
 */
package com.home.entities.Policy.policyConditions;

import android.util.Log;

import com.home.Factories.DeviceFactory;
import com.home.entities.devices.ControllableDevice;
import com.home.services.DeviceManager;

import java.util.Arrays;

import org.json.JSONObject;

public class ChangeStatePolicyCondition extends PolicyCondition {
    protected int[] relevantParts;
    protected ControllableDevice device;
    /**
     * The live device whose current state is tested. The device field is a separate copy that only
     * holds the pattern.
     */
    private ControllableDevice originalDevice;
    protected String trigger;

    public ChangeStatePolicyCondition(int id, String trigger, int[] parts) {
        super(ConditionType.butterFly);
        originalDevice = DeviceManager.getInstance().getControllableDevice(id);
        originalDevice.markAsRelatedToPolicies();
        device = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(id));
        this.trigger = new String(trigger);
        device.resetState(this.trigger);
        relevantParts = Arrays.copyOf(parts, parts.length);
    }

    public ChangeStatePolicyCondition(JSONObject json) {
        super(ConditionType.butterFly);
        try {
            originalDevice = DeviceManager.getInstance().getControllableDevice(Integer.valueOf(json.getString("deviceId")));
            originalDevice.markAsRelatedToPolicies();
            device = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(Integer.valueOf(json.getString("deviceId"))));
            this.trigger = new String(json.getString("trigger"));
            device.resetState(this.trigger);
            // This holds two zero entries, so isRelevant matches only part 0 until
            // setRelevantParts replaces the array.
            relevantParts = new int[2];
        }
        catch (Exception ex) {
            Log.w("policy", ex);
        }
    }

    @Override
    public void releave() {
        originalDevice.markAsNotRelatedToPolicies();
    }

    public void setRelevantParts(int[] parts) {
        relevantParts = Arrays.copyOf(parts, parts.length);
    }

    /**
     * Shares the source's live device but builds its own pattern copy, and does not mark the
     * device again.
     */
    public ChangeStatePolicyCondition(ChangeStatePolicyCondition condition) {
        super(ConditionType.butterFly);
        try {
            originalDevice = condition.originalDevice;
            device = DeviceFactory.Create(condition.device);
            trigger = new String(condition.trigger);
            device.resetState(trigger);
            relevantParts = new int[2];
        }
        catch (Exception ex) {
        }
    }

    /**
     * A linear scan of relevantParts. An empty array makes every part irrelevant.
     */
    public boolean isRelevant(int partNumber) {
        for(int i = 0; i < relevantParts.length; i++) {
            if (relevantParts[i] == partNumber)
                return true;
        }
        return false;
    }

    @Override
    public boolean isTrue() {
        // Tests the live device's current state against the pattern.
        return isTrue(originalDevice.getStrState());
    }

    @Override
    public boolean isTrue(String strState) {
        // Only positions up to the pattern's length are compared, so strState must be at least
        // that long. For example, pattern "1*0" accepts "110" and "100" but rejects "011".
        String states = device.getStrState();
        // '*' in the trigger state matches any value
        for (int i = 0; i < states.length(); ++i) {
            if (states.charAt(i) != '*') {
                if(strState.charAt(i) != states.charAt(i)){
                    return false;
                }
            }
        }
        return true;
    }

    public String getTrigger() {
        return trigger;
    }

    public ControllableDevice getDevice() {
        return device;
    }

    @Override
    public String xmlContent() {
        // trigger is refreshed from the copy's current state before serializing, so edits to the
        // copy show up here.
        trigger = getDevice().getStrState();
        boolean allStars = true;
        char[] tmp = trigger.toCharArray();
        for(char c : tmp) {
            if (c != '*') {
                allStars = false;
                break;
            }
        }

        // An all-'*' pattern matches every state. Returning "" makes PolicyCondition.xml() drop
        // the condition entirely.
        if(allStars || getDevice() == null) {
            return "";
        }
        return "deviceId=\"" + device.getID() + "\" trigger=\"" + trigger +
                "\"";
    }

    @Override
    public void update() {
        // Looks the live device up again by the copy's ID and marks it, undoing the effect of
        // releave().
        originalDevice = DeviceManager.getInstance().getControllableDevice(device.getID());
        originalDevice.markAsRelatedToPolicies();
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
