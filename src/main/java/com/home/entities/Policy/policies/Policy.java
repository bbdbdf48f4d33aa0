/*
 * Abstract base for an automation rule that holds its conditions and its actions. Conditions are
 * device-state conditions plus a time condition. Actions are split into an immediate list, a
 * delayed list and an optional notification action. A policy is built from a server JSON object,
 * from a copy, or from plain fields, and is then edited through add, remove and merge methods.
 * xml() serialises the conditions and actions, and save, doPolicy and delete hand the policy to
 * the PolicyManager singleton. usedDevices and usedDevicesAction record which devices the
 * conditions and actions refer to. Subclasses decide how running, updating and time checks behave.
 */
package com.home.entities.Policy.policies;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseArray;

import com.home.Factories.ConditionsFactory;
import com.home.Factories.PolicyActionFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DaysOfWeek;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.PolicyType;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.LogicalActions.LDPolicyAction;
import com.home.entities.Policy.policyActions.ChangeStatePA;
import com.home.entities.Policy.policyActions.NotificationAction;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.Policy.policyConditions.ChangeStatePolicyCondition;
import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.entities.interfaces.JobCallback;
import com.home.services.NotificationsManager;
import com.home.services.PolicyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Policy {

    protected int id;
    protected String name;
    protected boolean status;
    protected boolean isOneTime;
    protected boolean isExceuted;
    protected String groupID;
    protected ArrayList<PolicyCondition> policyConditions;
    protected ArrayList<PolicyAction> policyActions;
    /**
     * Actions that wait before running (getAfter() above -1 when parsed from JSON); after parsing,
     * only those that share device and partition with an immediate action stay here.
     */
    protected List<PolicyAction> delayedPolicyActions;
    /**
     * Cached time condition, which is also stored in policyConditions; getTimeCondition scans the
     * list instead of reading this field.
     */
    protected TimeCondition timeCondition;
    /**
     * Kept apart from policyActions; it is set from JSON when an action targets the notification
     * manager's device, or by addNotificationAction.
     */
    protected NotificationAction notificationAction;
    /**
     * Maps a device ID to its per-partition state array, filled from device-state conditions;
     * getChangeStatePolicyConditions clears slot subId - 1, so index 0 is partition 1.
     */
    protected SparseArray<Integer[]> usedDevices;
    /**
     * Maps an action ID to the logical device IDs of that action's device; only the copy
     * constructor fills it, and removeUseDevice deletes entries by a "deviceId.partition" key.
     */
    protected Map<String, Integer[]> usedDevicesAction;

    // copy Constructor
    @SuppressLint("LongLogTag")
    public Policy(Policy policy) {
        // Scalar fields are assigned directly, and every list is new, filled with objects produced
        // by the action and condition factories.
        id = policy.id;
        // new String throws a NullPointerException when the source policy has no name.
        name = new String(policy.getName());
        status = policy.status;
        groupID = policy.groupID;
        isExceuted = policy.isExceuted;
        isOneTime = policy.isOneTime;
        policyActions = new ArrayList<>();
        delayedPolicyActions = new ArrayList<>();
        usedDevices = new SparseArray<>();
        usedDevicesAction = new HashMap<>();
        if (policy.getNotificationAction() != null) {
            notificationAction = new NotificationAction(policy.getNotificationAction());
        }

        for (PolicyAction action : policy.getActions()) {
            policyActions.add(PolicyActionFactory.Create(action));
            // Only immediate actions get a usedDevicesAction entry; the delayed actions copied
            // below get none.
            usedDevicesAction.put(action.getActionId(), action.getDevice().getLogicalDevicesIDs());
        }
        for (PolicyAction action : policy.getDelayedPolicyActions()) {
            delayedPolicyActions.add(PolicyActionFactory.Create(action));
        }

        policyConditions = new ArrayList<>();

        for (PolicyCondition policyCondition : policy.getConditions()) {
            // A condition that fails to copy is logged and skipped, so the copy can hold fewer
            // conditions than its source.
            try {
                PolicyCondition policyCondition1 = ConditionsFactory.Create(policyCondition);
                policyConditions.add(policyCondition1);

                // Device-state conditions register their device in usedDevices; any other
                // condition is taken to be the time condition.
                if (policyCondition1 instanceof ChangeStatePolicyCondition) {
                    ChangeStatePolicyCondition condition = (ChangeStatePolicyCondition) policyCondition1;
                    usedDevices.append(condition.getDevice().getID(), condition.getDevice().getLogicalDevicesIDs());
                } else {
                    timeCondition = (TimeCondition) policyCondition;
                }

            } catch (Exception e) {
                Log.w("error copying conditions", e);
            }

        }


    }

    /**
     * Starts with empty lists, no time condition, no notification action and the executed flag
     * cleared.
     */
    public Policy(int id, String name, boolean status, boolean isOneTime, String groupID) {
        this.id = id;
        this.isOneTime = isOneTime;
        this.groupID = groupID;
        isExceuted = false;
        this.name = new String(name);
        this.status = status;
        delayedPolicyActions = new ArrayList<>();
        policyActions = new ArrayList<>();
        policyConditions = new ArrayList<>();
        usedDevices = new SparseArray<>();
        usedDevicesAction = new HashMap<>();
    }

    public Policy(JSONObject policy) {
        try {
            policyActions = new ArrayList<>();
            policyConditions = new ArrayList<>();
            usedDevices = new SparseArray<>();
            delayedPolicyActions = new ArrayList<>();
            usedDevicesAction = new HashMap<>();
            // The id arrives as a string, so non-numeric text throws and ends in the catch.
            // Boolean.valueOf gives true only for "true", ignoring case, and false for any other
            // text.
            id = Integer.parseInt(policy.getString("id"));
            name = policy.getString("name");
            status = Boolean.valueOf(policy.getString("status"));
            isOneTime = Boolean.valueOf(policy.getString("isOneTime"));
            isExceuted = Boolean.valueOf(policy.getString("isExecuted"));
            // The rule body sits under "details": "do" holds the actions and "when" holds the
            // conditions, and each entry wraps its object under "action" or "condition".
            JSONObject details = policy.getJSONObject("details");
            JSONArray actionList = details.getJSONArray("do");
            JSONArray conditionList = details.getJSONArray("when");

            for (int i = 0; i < actionList.length(); i++) {
                JSONObject doo = actionList.getJSONObject(i);
                JSONObject action = doo.getJSONObject("action");
                if (policyActions != null && action != null) {
                    // An action aimed at the notification manager's device becomes the
                    // notification action, and a later one replaces an earlier one. When the
                    // manager has no device, every action is parsed as a change-state action.
                    if (NotificationsManager.getInstance().getNotificationDevice() != null && Integer.parseInt(action.getString("deviceId")) == NotificationsManager.getInstance().getNotificationDevice().getID()) {
                        notificationAction = new NotificationAction(action);
                    } else {
                        ChangeStatePA changeStateAction = new ChangeStatePA(action);
                      // A delay above -1 sends the action to the delayed list; for example, 30
                      // goes to the delayed list and -1 to the immediate list.
                      if (changeStateAction.getAfter() > -1) {
                            delayedPolicyActions.add(changeStateAction);
                        } else {
                            policyActions.add(changeStateAction);
                        }
                    }
                }
            }
            // This runs once all actions are parsed, so a delayed action is promoted only when no
            // immediate action for its device and partition is listed anywhere.
            setConectedAction();

            for (int i = 0; i < conditionList.length(); i++) {
                JSONObject when = conditionList.getJSONObject(i);
                JSONObject condition = when.getJSONObject("condition");
                // The factory can return null, and that condition is skipped.
                PolicyCondition policyCondition = ConditionsFactory.Create(condition);
                if (policyCondition != null) {
                    if (policyCondition instanceof ChangeStatePolicyCondition) {
                        ChangeStatePolicyCondition changeStatePolicyCondition = (ChangeStatePolicyCondition) policyCondition;
                        if (policyConditions != null) {
                            if (changeStatePolicyCondition != null) {
                                policyConditions.add(changeStatePolicyCondition);
                            }
                            if (usedDevices != null) {
                                // append replaces the array when the device ID is already a key,
                                // so the last condition parsed for a device wins.
                                usedDevices.append(changeStatePolicyCondition.getDevice().getID(), changeStatePolicyCondition.getDevice().getLogicalDevicesIDs());
                            }
                        }

                    } else {

                        if (policyConditions != null) {
                            policyConditions.add(policyCondition);
                        }
                        // Any other condition type is cast to TimeCondition; if the cast fails,
                        // parsing jumps to the catch and the later conditions and groupID are left
                        // unread.
                        timeCondition = (TimeCondition) policyCondition;
                    }
                }

            }

            // isNull is true both for a missing key and for a JSON null, so either one gives an
            // empty group ID.
            if (!policy.isNull("groupID")) {
                groupID = policy.getString("groupID");
            } else {
                groupID = "";
            }
        } catch (Exception e) {
            // On any parse error, the fields read so far remain and both flags drop to false. If
            // id, name or status fails, the lists stay empty.
            isOneTime = false;
            isExceuted = false;
            Log.w("parse policy", e);
        }

    }

    public void deleteNotificationAction() {
        this.notificationAction = null;
    }

    public NotificationAction getNotificationAction() {
        return notificationAction;
    }

    // Moves delayed actions without an immediate action on the same device/partition into the immediate list
    private void setConectedAction() {
        ArrayList<PolicyAction> delayedPolicyActionsTemp = new ArrayList<>();
        boolean flag = false;
        // For example, with an immediate action on device 5 partition 1 and delayed actions on 5/1
        // and 5/2, 5/1 stays delayed and 5/2 is appended to the immediate list.
        for (PolicyAction delayedPolicyActionItem : delayedPolicyActions) {
            flag = false;
            for (PolicyAction policyActionsItem : policyActions) {
                if (policyActionsItem.getDeviceId() == delayedPolicyActionItem.getDeviceId() && policyActionsItem.getRelevantLogicalDevice() == delayedPolicyActionItem.getRelevantLogicalDevice()){
                    flag = true;
                    break;
                }
            }
            if(!flag){
                policyActions.add(delayedPolicyActionItem);
            }else{
                delayedPolicyActionsTemp.add(delayedPolicyActionItem);
            }
        }
        // The delayed list is replaced rather than edited, so it is never changed while it is
        // being iterated.
        delayedPolicyActions = delayedPolicyActionsTemp;
    }

    public List<PolicyAction> getDelayedPolicyActions() {
        return delayedPolicyActions;
    }

    public void addDelayedAction(PolicyAction policyAction) {
        delayedPolicyActions.add(policyAction);
    }

    /**
     * Takes partition before device ID, the reverse of removeAction. Only the first match is
     * removed, and breaking right after remove keeps the for-each iterator from advancing over the
     * changed list, which would throw ConcurrentModificationException.
     */
    public void removeDelayedAction(int partition, int deviceId) {

        for (PolicyAction policyAction : delayedPolicyActions) {
            if (policyAction.getDeviceId() == deviceId
                    && policyAction.getRelevantLogicalDevice() == partition) {
                delayedPolicyActions.remove(policyAction);
                break;

            }
        }

    }
    /**
     * Searches only the delayed list, with partition first as in removeDelayedAction, and returns
     * null when nothing matches.
     */
    public PolicyAction getDelayedAction(int partition, int deviceId) {

        for (PolicyAction policyAction : delayedPolicyActions) {
            if (policyAction.getDeviceId() == deviceId
                    && policyAction.getRelevantLogicalDevice() == partition) {
                return policyAction;
            }
        }
        return null;

    }

    /**
     * Checks only immediate actions by their device's ID; delayed actions and the notification
     * action are not searched.
     */
    public boolean hasDeviceInAction(int deviceId) {

        for (PolicyAction policyAction : policyActions) {
            if (policyAction.getDevice().getID() == deviceId) {
                return true;
            }
        }
        return false;
    }
/**
 * Returns the first time condition found in the list rather than the cached field, so it reflects
 * list edits that did not update the field.
 */
public TimeCondition getTimeCondition(){
    for (PolicyCondition policyCondition : policyConditions) {
        if (policyCondition.getType() == PolicyCondition.ConditionType.time) {
            return (TimeCondition) policyCondition;

        }
    }
return null;
}

    public SparseArray<Integer[]> getUsedDevices() {
        return usedDevices;
    }

    public Map<String, Integer[]> getUsedDevicesAction() {
        return usedDevicesAction;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public boolean getIsExceuted() {
        return isExceuted;
    }

    public void setIsExceuted(boolean newValue) {
        this.isExceuted = newValue;
    }

    public boolean getIsOneTime() {
        return isOneTime;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public boolean getStatus() {
        return status;
    }

    public boolean hasNotificationAction() {
        return notificationAction != null;
    }

    public ArrayList<PolicyAction> getActions() {
        return policyActions;
    }

    /**
     * Removes at most one matching immediate action; the break after remove stops iteration over
     * the changed list.
     */
    public void removeAction(int DeviceId, int partition) {
        for (PolicyAction policyAction : policyActions) {
            if (policyAction.getDeviceId() == DeviceId
                    && policyAction.getRelevantLogicalDevice() == partition) {
                policyActions.remove(policyAction);
                break;
            }
        }
    }

    /**
     * The key is the device ID, a dot, then the partition; for example, 7 and 2 give "7.2".
     * Nothing is removed when no entry has that key.
     */
    public void removeUseDevice(int DeviceId, int partition) {
        usedDevicesAction.remove(DeviceId + "." + partition);
    }

    /**
     * Finds an immediate action by device and partition, and returns null when none matches.
     */
    public PolicyAction getLogicalDeviceAction(int DeviceId, int partition) {
        for (PolicyAction policyAction : policyActions) {
            if (policyAction.getDeviceId() == DeviceId
                    && policyAction.getRelevantLogicalDevice() == partition) {
                return policyAction;
            }
        }
        return null;
    }    public PolicyAction getSecAction(int DeviceId, int partition) {
        for (PolicyAction policyAction : delayedPolicyActions) {
            if (policyAction.getDeviceId() == DeviceId
                    && policyAction.getRelevantLogicalDevice() == partition) {
                return policyAction;
            }
        }
        return null;
    }

    public abstract boolean run();

    public ArrayList<PolicyCondition> getConditions() {
        return policyConditions;
    }

    public abstract PolicyType getType();
    public void addAction(int DeviceId, Integer[] DevaceState, int... afterSeconds) {
        int[] newState = new int[2];
        // Each null among the first two state entries becomes 0, so DevaceState must hold at least
        // two entries; for example, {1, null} gives {1, 0}.
        for (int i = 0; i < newState.length; i++) {
            newState[i] = (DevaceState[i] != null) ?  DevaceState[i] : 0;
        }
        // With two or more afterSeconds values, the action is always delayed by the first value.
        // With exactly one value, -1 makes the action immediate and any other value delays it; for
        // example, (10) delays by 10.
        if (afterSeconds != null && afterSeconds.length > 1) {
            delayedPolicyActions.add(new ChangeStatePA(DeviceId, PolicyAction.ActionType.changeState, "********", newState, afterSeconds[0]));
        } else {

            if (afterSeconds[0] == -1) {
                policyActions.add(new ChangeStatePA(DeviceId, PolicyAction.ActionType.changeState, "********", newState, afterSeconds[0]));

            } else {
                delayedPolicyActions.add(new ChangeStatePA(DeviceId, PolicyAction.ActionType.changeState, "********", newState, afterSeconds[0]));
            }
        }
    }

    public abstract boolean hasTimeCondition();

    public abstract void update();

    public abstract boolean isRelatedToConditions(int DeviceId);

    public void addCondition(int DeviceId, DeviceType deviceType, Integer[] states) {
        int[] newState = new int[2];
        // If a device-state condition for this device already exists, its relevant parts are reset
        // from usedDevices (from states when usedDevices has no entry for it), and nothing is added.
        Integer[] oldstate = usedDevices.get(DeviceId, states);

        for (PolicyCondition policyCondition : policyConditions) {
            // Only conditions typed butterFly are matched, and they are cast to
            // ChangeStatePolicyCondition.
            if (policyCondition.getType() == PolicyCondition.ConditionType.butterFly) {
                ChangeStatePolicyCondition myPolicyCondition = (ChangeStatePolicyCondition) policyCondition;
                if (DeviceId == myPolicyCondition.getDevice().getID()) {


                    for (int i = 0; i < newState.length; i++) {
                        newState[i] = (oldstate[i] != null) ? oldstate[i] : 0;
                    }
                    myPolicyCondition.setRelevantParts(newState);
                    return;
                }

            }
        }
        // For a device with no existing condition, null parts of states become 0. usedDevices is
        // not updated here, and if the constructor fails, the error is logged and nothing is
        // added.
        for (int i = 0; i < newState.length; i++) {
            newState[i] = (states[i] != null) ? states[i] : 0;
        }
        try {
            policyConditions.add(new ChangeStatePolicyCondition(DeviceId, "********", newState));
        } catch (Exception e) {
            Log.i("addCondition", "" + e);
        }
    }

    public void addPolicyCondition(ChangeStatePolicyCondition policyCondition) {
        boolean found = false;
        // When a condition for the same device exists, the merged result replaces it and the loop
        // stops at the first match.
        for (PolicyCondition myPolicyCondition : policyConditions) {
            if (myPolicyCondition instanceof ChangeStatePolicyCondition) {
                ChangeStatePolicyCondition myChangeStatePolicyCondition = (ChangeStatePolicyCondition) myPolicyCondition;
                if (myChangeStatePolicyCondition.getDevice().getID() == policyCondition.getDevice().getID()) {
                    found = true;
                    policyConditions.remove(myChangeStatePolicyCondition);
                    policyConditions.add(mergeChangeStatePolicyConditions(myChangeStatePolicyCondition, policyCondition));
                    break;
                }
            }
        }
        if (!found) {
            policyConditions.add(new ChangeStatePolicyCondition(policyCondition));
        }
    }

    /**
     * If both conditions are relevant on the same part, 0 or 1, the new one is returned as it is.
     * Otherwise the first four trigger characters come from the old condition when it is relevant
     * on part 0, or from the new one when it is not. The rest of the trigger comes from the other
     * condition, and the result is marked relevant on parts {1, 2}. Both triggers need at least
     * four characters, or substring throws.
     */
    public ChangeStatePolicyCondition mergeChangeStatePolicyConditions(ChangeStatePolicyCondition oldChangeStatePolicyCondition, ChangeStatePolicyCondition oewChangeStatePolicyCondition) {
        String satateString = "";
        if ((oldChangeStatePolicyCondition.isRelevant(0) && oewChangeStatePolicyCondition.isRelevant(0)) || (oldChangeStatePolicyCondition.isRelevant(1) && oewChangeStatePolicyCondition.isRelevant(1)))
            return oewChangeStatePolicyCondition;
        else if (oldChangeStatePolicyCondition.isRelevant(0))
            satateString = oldChangeStatePolicyCondition.getTrigger().substring(0, 4) + oewChangeStatePolicyCondition.getTrigger().substring(4);
        else
            satateString = oewChangeStatePolicyCondition.getTrigger().substring(0, 4) + oldChangeStatePolicyCondition.getTrigger().substring(4);
        return new ChangeStatePolicyCondition(oewChangeStatePolicyCondition.getDevice().getID(), satateString, new int[]{1, 2});
    }

    /**
     * Appends a new ChangeStatePA built from the given one, to the immediate list only.
     */
    public void addPolicyAction(ChangeStatePA policyAction) {
            policyActions.add(new ChangeStatePA(policyAction));
    }

    public boolean isRunning() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public abstract boolean run(final int id, String newState, final Utils.ResponseCallback<String> callback);

    /**
     * Skips only when the subclass's hasTimeCondition says so and does not check the list. For
     * subclasses that return false, each call appends another time condition, and the field points
     * at the newest one.
     */
    public void addTimeCondition(Set<DaysOfWeek> week, String hourFrom, String minuteFrom, String hourTo, String minuteTo, String timeZone) {
        if (hasTimeCondition()) {
            return;
        } else {
            TimeCondition timeCondition = new TimeCondition(week, hourFrom, minuteFrom, hourTo, minuteTo, timeZone);
            policyConditions.add(timeCondition);
            this.timeCondition = timeCondition;
        }
    }

    /**
     * Replaces any existing notification action with one built from a fixed JSON message whose id
     * list is [1] and whose text is "new".
     */
    public void addNotificationAction() {
        notificationAction = new NotificationAction("{\"id\":[" + 1 + "], \"msg\":\"new\"}", -1);

    }

    /**
     * Conditions go under <when>; under <do> come the immediate actions, then the delayed ones,
     * then the notification action if there is one. Empty lists give empty elements, such as
     * "<when>\n</when>\n".
     */
    public String xml() {
        String myXML = "<details>\n";
        myXML += "<when>\n";
        for (PolicyCondition policyCondition : policyConditions) {
            myXML += policyCondition.xml();
        }
        myXML += "</when>\n";
        myXML += "<do>\n";
        for (PolicyAction policyAction : policyActions) {
            myXML += policyAction.xml();
        }
        for (PolicyAction policyAction : delayedPolicyActions) {
            myXML += policyAction.xml();
        }
        if (notificationAction != null)
            myXML += notificationAction.xml();
        myXML += "</do>\n";
        myXML += "</details>";
        return myXML;
    }


    /**
     * Collects the logical devices of immediate change-state actions that are either valid or have
     * their partition sub-ID marked relevant by the action. Any exception is logged, and the
     * devices gathered up to that point are returned.
     */
    public ArrayList<LogicalDevice> getLDPolicyActions() {
        ArrayList<LogicalDevice> changeStatepolicyActions = new ArrayList<>();
        try {

            for (PolicyAction policyAction : policyActions) {
                if (policyAction.getActionType() == PolicyAction.ActionType.changeState) {
                    ChangeStatePA changeStatePA = (ChangeStatePA) policyAction;
                    for (LDPolicyAction ldPolicyAction : changeStatePA.getLDChangeStatePAs()) {
                        if (ldPolicyAction.isValid() || changeStatePA.isRelevant(ldPolicyAction.getSubId())) {

                            changeStatepolicyActions.add(ldPolicyAction.getlogiclDevice());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("getLDPA", ex);
        }
        return changeStatepolicyActions;
    }

    /**
     * Has side effects. A logical device that is neither valid nor relevant has its slot cleared
     * in usedDevices at index subId - 1 (sub-ID 1 gives index 0), and the entry is removed once
     * both slots are null. Each time condition met during the scan also resets the cached field.
     */
    public ArrayList<LogicalDevice> getChangeStatePolicyConditions() {
        ArrayList<LogicalDevice> changeStatePolicyConditions = new ArrayList<>();

        for (PolicyCondition policyCondition : policyConditions) {
            if (policyCondition instanceof ChangeStatePolicyCondition) {
                ChangeStatePolicyCondition changeStatePolicyCondition = (ChangeStatePolicyCondition) policyCondition;
                for (Utils.PartitionLogicalDevicePair partitionLogicalDevicePair : changeStatePolicyCondition.getDevice().getLogicalDevices()) {
                    if (partitionLogicalDevicePair.getLogicalDevice().isValid() || changeStatePolicyCondition.isRelevant(partitionLogicalDevicePair.getStatePartition().getSubId())) {
                        changeStatePolicyConditions.add(partitionLogicalDevicePair.getLogicalDevice());
                    } else {
                        Integer states[] = usedDevices.get(partitionLogicalDevicePair.getLogicalDevice().getId());
                        if (states != null) {
                            states[partitionLogicalDevicePair.getStatePartition().getSubId() - 1] = null;
                            if (states[0] == null && states[1] == null) {
                                usedDevices.remove(partitionLogicalDevicePair.getLogicalDevice().getId());
                            }
                        }
                    }
                }
            } else if (policyCondition.getType() == PolicyCondition.ConditionType.time) {
                this.timeCondition = (TimeCondition) policyCondition;

            }

        }

        return changeStatePolicyConditions;
    }

    /**
     * With isTime, clears the cached field and removes the first time condition. Otherwise removes
     * the first butterFly condition whose device ID equals logicalDeviceID[0], together with that
     * device's usedDevices entry, so at least one ID must be passed.
     */
    public void removeCondition(boolean isTime, int deviceType, int... logicalDeviceID) {
        if (isTime) {
            this.timeCondition = null;
            for (PolicyCondition policyCondition : policyConditions) {
                if (policyCondition.getType() == PolicyCondition.ConditionType.time) {
                    policyConditions.remove(policyCondition);
                    break;
                }
            }
        } else {
            for (PolicyCondition policyCondition : policyConditions) {
                if (policyCondition.getType() == PolicyCondition.ConditionType.butterFly) {
                    if (((ChangeStatePolicyCondition) policyCondition).getDevice().getID() == logicalDeviceID[0]) {
                        policyConditions.remove(policyCondition);
                        usedDevices.remove(logicalDeviceID[0]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Calls releave on immediate actions and on conditions only; delayed actions and the
     * notification action are left out.
     */
    public void releave() {
        for (PolicyAction policyAction : policyActions) {
            policyAction.releave();
        }
        for (PolicyCondition policyCondition : policyConditions) {
            policyCondition.releave();
        }
    }

    /**
     * Saves with isServer and isXml both set to true.
     */
    public void save(final Utils.ResponseCallback<String> callback, final JobCallback boolCallback) {

        save(callback, boolCallback, true, true);
    }

    public void save(final Utils.ResponseCallback<String> callback, final JobCallback boolCallback, boolean isServer, boolean isXml) {

        // The response success path reports "success" and calls boolCallback with true; the job
        // path reports and passes on its result. A response failure calls only
        // callback.onFailure, so boolCallback is not called.
        PolicyManager.getInstance().updatePolicy(this, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess("success");
                boolCallback.doJob(true);

            }

            @Override
            public void onFailure(String error) {
                callback.onFailure("error");

            }
        }, isServer, new JobCallback() {
            @Override
            public void doJob(boolean result) {
                if (result) {
                    callback.onSuccess("success");
                } else {
                    callback.onFailure("error");
                }
                boolCallback.doJob(result);
            }
        }, isXml);
    }

/**
 * Asks the manager to run the policy identified by its ID.
 */
public void doPolicy(final Utils.ResponseCallback<String> callback) {
        PolicyManager.getInstance().doPolicy(id,callback);
}

    /**
     * Passes this policy to the manager for removal and leaves reporting to the callback.
     */
    public void delete(Utils.ResponseCallback<String> callback) {
        PolicyManager.getInstance().removePolicy(this,callback);
    }
}
