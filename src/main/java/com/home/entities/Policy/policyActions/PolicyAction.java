/*
 * Base for the actions a policy fires on a device. Each action keeps a live device from
 * DeviceManager and a copy made by DeviceFactory whose state string is the target pattern: '*'
 * keeps a position, '!' flips it, and any other character sets it. doAction merges that pattern
 * into the live device and, when the state changes, reports it to PolicyManager. xml serializes
 * the pattern, and after is a delay in seconds split into hours, minutes and seconds for display.
 * Construction marks the live device as related to policies, and releave unmarks it.
 */
package com.home.entities.Policy.policyActions;

import android.util.Log;

import com.home.Factories.DeviceFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.devices.ControllableDevice;
import com.home.services.DeviceManager;
import com.home.services.PolicyManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public abstract class PolicyAction {
    // constants
    public enum ActionType {
        changeState,
        command
    }

    // fields
    protected ControllableDevice device;
    /**
     * Live device from DeviceManager that doAction changes and compares against.
     */
    private ControllableDevice originalDevice;
    protected ActionType actionType;
    protected String changeTo;
    protected int after;
    /**
     * For changeState actions, slot i holds partition sub-id i+1 when that partition is selected
     * and 0 otherwise; init leaves it null for command actions.
     */
    protected int[] relevantLogicalDevices;

    // constructor
    public PolicyAction(int deviceId, ActionType actionType, String changeTo, int after) {
        init(deviceId, actionType, changeTo, after);
    }

    // constructor
    public PolicyAction(PolicyAction originalAction) {

        try {
            // Failures while copying the device are logged, not thrown, and the remaining fields
            // are still copied.
            originalDevice = originalAction.originalDevice;

            originalDevice.markAsRelatedToPolicies();
            device = DeviceFactory.Create(originalAction.device);

        } catch (Exception e) {
            Log.w("policyActionCopy",e);
        }
        after = originalAction.after;
        actionType = originalAction.actionType;

        if (originalAction.changeTo != null) {
            changeTo = new String(originalAction.changeTo);
        }

        // setting the device copy to the state of this action
        if(actionType == ActionType.changeState) {
            device.resetState(originalAction.changeTo);
            relevantLogicalDevices = Arrays.copyOf(originalAction.relevantLogicalDevices, originalAction.relevantLogicalDevices.length);
        }
    }

    // constructor
    public PolicyAction(JSONObject serverAnswer, ActionType type){
        // Parse errors are logged and rethrown as IllegalArgumentException. deviceId and after
        // are read as strings and then parsed.
        try {
            init(Integer.parseInt(serverAnswer.getString("deviceId")),
                    type,
                    serverAnswer.getString("changeTo"),
                    Integer.valueOf(serverAnswer.getString("after")));

        } catch (Exception e){
            Log.w("policyActionParsing",e);
            throw new IllegalArgumentException(e);
        }
    }


    // constructor
    public PolicyAction(JSONObject serverAnswer){
        try {
            init(Integer.parseInt(serverAnswer.getString("deviceId")),
                    ActionType.changeState,
                    serverAnswer.getString("changeTo"),
                    Integer.valueOf(serverAnswer.getString("after")));

        } catch (Exception e){
            Log.w("policyActionParsing",e);
            throw new IllegalArgumentException(e);
        }
    }

    // initializing fields
    private void init(int deviceId, ActionType actionType, String changeTo, int after) {
        // The device is fetched twice: once kept as the live original and once passed to
        // DeviceFactory to make the working copy.
        originalDevice = DeviceManager.getInstance().getControllableDevice(deviceId);
        originalDevice.markAsRelatedToPolicies();
        device = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(deviceId));
        this.actionType = actionType;
        this.after = after;
        this.changeTo = new String(changeTo);

        // setting the state for the given device
        if(actionType == ActionType.changeState) {
            device.resetState(changeTo);

            // setting up relevant devices (by default we assume we got only two partitions)
            relevantLogicalDevices = new int[2];

            // Only partitions with a valid logical device are marked. The sub-id serves both as
            // the value and, minus one, as the index, so sub-ids must be 1 or 2 to fit the two
            // slots. Example: valid sub-ids 1 and 2 give [1, 2]; only 2 valid gives [0, 2].
            for (Utils.PartitionLogicalDevicePair logicalDevice : device.getLogicalDevices()) {
                if (logicalDevice.getLogicalDevice().isValid())
                    relevantLogicalDevices[logicalDevice.getStatePartition().getSubId() - 1] = logicalDevice.getStatePartition().getSubId();
            }
        }
    }

    // getters and setters
    public String getActionId() {
        // Example: device 7 with relevantLogicalDevices [0, 2] gives "7.2"; with no nonzero slot
        // it gives "7.-1".
        return getDeviceId() + "." + getRelevantLogicalDevice();
    }

    public void releave() { originalDevice.markAsNotRelatedToPolicies(); }
    public void setRelevantParts(int[] parts) {
        relevantLogicalDevices = Arrays.copyOf(parts, parts.length);
    }

    /**
     * Unset slots hold 0, so isRelevant(0) is true whenever any partition is not selected.
     */
    public boolean isRelevant(int partNumber) {
        for(int i : relevantLogicalDevices) {
            if(i == partNumber)
                return true;
        }
        return false;
    }

    public ControllableDevice getDevice() { return device; }
    public ArrayList<LogicalDevice> getLogicalDevices(){
        ArrayList<LogicalDevice> list = new ArrayList<>();
        for(Utils.PartitionLogicalDevicePair p :device.getLogicalDevices()) {
            list.add(p.getLogicalDevice());
        }
        return list;
    }
    public int getDeviceId() { return device.getID(); }
    public int getRelevantLogicalDevice() {
        // Returns the first nonzero slot, which is the lowest selected sub-id, or -1 when none is
        // selected.
        for(int i=0;i<relevantLogicalDevices.length; i++)
            if (relevantLogicalDevices[i] != 0)
              return relevantLogicalDevices[i];

        return -1;
    }

    // execute action
    public void doAction() {
        // Builds the new state position by position from the copy's pattern and the live state,
        // which must be at least as long as the pattern. Example: pattern "1*!" on live "010"
        // gives "111".
        String temp_state = new String();

        String device_str_state = device.getStrState();
        String original_device_str_state = originalDevice.getStrState();

        for (int i = 0; i < device_str_state.length(); ++i) {
            if (device_str_state.charAt(i) == '*') {
                temp_state += original_device_str_state.charAt(i);
            } else if(device_str_state.charAt(i) == '!') {
                temp_state += getNot(original_device_str_state.charAt(i));
            } else {
                temp_state += device_str_state.charAt(i);
            }
        }

        // The live device is reset, and related policies run, only when the merged state differs.
        // An action that changes nothing therefore starts no further policy runs.
        if (!temp_state.equals(originalDevice.getStrState())) {
            originalDevice.resetState(temp_state);
            PolicyManager.getInstance().executeRelatedPolicies(originalDevice.getID(), originalDevice.getState().getState());
        }
    }

    /**
     * Maps '0' and '1' to each other and '*' to '!'; any other character becomes '*'.
     */
    private Character getNot(char ch) {

        switch(ch) {
            case '0':
                return '1';
            case '1':
                return  '0';
            case '*':
                return '!';
            default:
                return '*';
        }
    }

    public String getChangeTo() {
        return changeTo;

    }

    // getters and setters
    public int getAfter(){return after;}
    public void setAfter(int a){ after=a;}
    public ActionType getActionType(){return actionType;}
    public void update(){
        // Re-fetches the live device by the copy's id, so the action follows a device object
        // replaced in DeviceManager, then marks it again.
        originalDevice = DeviceManager.getInstance().getControllableDevice(device.getID());
        originalDevice.markAsRelatedToPolicies();
    }

    // returns time
    public String getAfterToString() {
        // Example: after = 3725 gives 1 hour (62 minutes / 60), 2 minutes (62 - 60) and 5 seconds,
        // shown as "01:02:05".
        return String.format("%02d", getHour()) + ":" + String.format("%02d", getMin()) + ":" + String.format("%02d", getSec());
    }

    // getters
    public int getHours() { return getHour(); }
    private int getHour() {
        if (after == 0) {
            return 0;
        }
        int minutes = after / 60;
        if (minutes < 60) {
            return 0;
        }

        return minutes / 60;
    }

    public int getMins() { return getMin(); }
    private int getMin() {
        if (after == 0) {
            return 0;
        }
        // For 60 minutes or more, (min - 60) % 60 equals min % 60, the minutes left after whole
        // hours.
        int min = after / 60;
        if (min < 60) {
            return min;
        }
        return (min - 60) % 60;
    }

    // getters
    public int getSecs() { return getSec(); }
    private int getSec() {
        if (after == 0) {
            return 0;
        }
        return after % 60;
    }

    // converts the action to xml
    public String xml() {
        // changeTo is replaced with the copy's current state string. A pattern made only of '*'
        // would change nothing, so no element is produced; an empty state string also counts as
        // all stars.
        changeTo = device.getStrState();

        boolean stateIsAllStars = true;

        char[] charArray = changeTo.toCharArray();
        for (char ch : charArray) {
            if (ch != '*') {
                stateIsAllStars = false;
                break;
            }
        }

        if (stateIsAllStars) {
            return "";
        }

        return "<action deviceId=\"" + device.getID() + "\" " +
                "actionType=\"" + actionType + "\" " +
                "changeTo=\"" + changeTo + "\" " +
                "after=\"" + after + "\"></action>\n";
    }
}
