/*
 * Keeps the app's in-memory list of multi-switches and builds the policies that tie their devices
 * together. A multi-switch is an administrative group named MultiSwitch whose device map tags one
 * device Main and the others Sub. Adding one creates the group through GroupManager, then builds
 * and saves an On policy per sub plus a Lock and an Unlock policy, waits until every save has
 * answered, and wraps the result in a LogicalMultiSwitch. Whenever GroupManager reports its groups
 * acquired, the list is rebuilt from the stored groups and registered callbacks are told. Removing
 * one deletes the group, its list entry and every policy carrying its group ID.
 */
package com.home.services;

import android.util.Log;

import com.home.Factories.DeviceFactory;
import com.home.Factories.LogicalDeviceFactory;
import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.Features.ToggleFeature;
import com.home.entities.Group;
import com.home.entities.GroupType;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policyActions.ChangeStatePA;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.Policy.policyConditions.ChangeStatePolicyCondition;
import com.home.entities.devices.ControllableDevice;
import com.home.entities.interfaces.JobCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MultiSwitchManager {
    /**
     * Tag stored against the controlling device in a group's device map; getMain and getSubDevices
     * split the map on this value.
     */
    public static String MAIN = "Main";
    /**
     * Used both as the group name that marks a group as a multi-switch and as the prefix of every
     * policy name and policy group ID built here, e.g. group 7 gives group ID "MultiSwitch-7" and
     * lock policy "MultiSwitch-7-Lock".
     */
    private static String MULTI_SWITCH = "MultiSwitch";
    private static String SUB = "Sub";
    /**
     * Created on the first getInstance call.
     */
    private static MultiSwitchManager instance;
    /**
     * Each one receives "success" every time acquireMultiSwitches finishes a rebuild.
     */
    private List<Utils.ResponseCallback<String>> callbacks = new ArrayList<>();
    /**
     * Filled by acquireMultiSwitches and addMultiSwitch; getMultiSwitches hands out this same list
     * object.
     */
    private List<LogicalMultiSwitch> multiSwitches = new ArrayList<>();

    /**
     * Registering here means every successful group acquisition rebuilds the list; a false flag
     * leaves the current list as it is.
     */
    private MultiSwitchManager() {
        GroupManager.getInstance().registerCallback("MultiSwitchManager", new JobCallback() {
            @Override
            public void doJob(boolean acquired) {
                if (acquired) {
                    acquireMultiSwitches();
                }
            }
        });
    }

    public static MultiSwitchManager getInstance() {
        if (instance == null) {
            instance = new MultiSwitchManager();
        }
        return instance;
    }

    /**
     * Both fields get new empty lists, so a list obtained earlier from getMultiSwitches keeps its
     * old contents, and callbacks registered before must register again.
     */
    public void clear() {
        multiSwitches = new ArrayList<>();
        callbacks = new ArrayList<>();
    }

    public void registerCallback(Utils.ResponseCallback<String> callback) {
        callbacks.add(callback);
    }

    /**
     * Reports "success" to the callback once the group exists and all its policies have answered
     * their saves, and "error" when group creation fails or yields a null group.
     */
    public void addMultiSwitch(String name, LogicalDevice main, final List<LogicalDevice> subs, final Utils.ResponseCallback<String> callback) {
        Map<LogicalDevice, String> devices = new HashMap<>();
        // Main is tagged first, so if the same device object is also passed in subs, its tag is
        // overwritten with Sub.
        devices.put(main, MAIN);
        for (LogicalDevice device : subs) {
            devices.put(device, SUB);
        }
        GroupManager.getInstance().addGroup(MULTI_SWITCH, GroupType.Administrative, name, devices, new Utils.ResponseCallback<Group>() {
            @Override
            public void onSuccess(Group data) {
                if (data != null) {
                    List<AdministrativePolicy> policies = generateMultiSwitchPolicies(data);
                    // The counter runs down as policies are saved so that only the final save gets
                    // isLast true; e.g. two subs give four policies and only the fourth save is
                    // flagged last.
                    int tries = policies.size();
                    // Each save answer, success or failure, counts the latch down once, so await
                    // returns only after every policy save has answered.
                    final CountDownLatch latch = new CountDownLatch(tries);
                    for (AdministrativePolicy policy : policies) {
                        --tries;
                        boolean isLast = (tries == 0);
                        policy.save(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                latch.countDown();
                            }

                            @Override
                            public void onFailure(String error) {
                                latch.countDown();
                            }
                        }, new JobCallback() {
                            @Override
                            public void doJob(boolean success) {
                            }
                        }, false, isLast);
                    }
                    try {
                        // The toggles are set only after all saves have answered, and the
                        // multi-switch is registered only after that.
                        latch.await();
                        // Sets the first ToggleFeature of the main, and below of each sub, to
                        // trueBit on the device objects the caller passed in; the break keeps any
                        // later toggle features untouched.
                        for (Feature feature : main.getFeatures()) {
                            if (feature instanceof ToggleFeature) {
                                ToggleFeature tf = (ToggleFeature) feature;
                                tf.setValue(BitType.trueBit);
                                break;
                            }
                        }
                        for (LogicalDevice device : subs) {
                            for (Feature feature : device.getFeatures()) {
                                if (feature instanceof ToggleFeature) {
                                    ToggleFeature tf = (ToggleFeature) feature;
                                    tf.setValue(BitType.trueBit);
                                    break;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    // Passing true makes createLogicalMultiSwitch request a run of the new Unlock
                    // policy.
                    multiSwitches.add(createLogicalMultiSwitch(main, data, true, callback));
                    callback.onSuccess("success");
                } else {
                    callback.onFailure("error");
                }
            }

            @Override
            public void onFailure(Group data) {
                callback.onFailure("error");
            }
        });
    }

    /**
     * Same removal with a callback that ignores both outcomes.
     */
    public void removeMultiSwitch(final Group group) {
        removeMultiSwitch(group, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * The local list and the policies are changed only after GroupManager confirms the group is
     * gone; on failure everything is left as it was and the callback gets "error".
     */
    public void removeMultiSwitch(final Group group, final Utils.ResponseCallback<String> callback) {
        GroupManager.getInstance().removeGroup(group.getId(), new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                for (LogicalMultiSwitch lms : multiSwitches) {
                    if (lms.getGroup().getId() == group.getId()) {
                        // The break right after remove is required: continuing a for-each over the
                        // same ArrayList after a structural change throws
                        // ConcurrentModificationException.
                        multiSwitches.remove(lms);
                        break;
                    }
                }
                for (Policy policy : PolicyManager.getInstance().getAdministrativePolicies()) {
                    // Every administrative policy whose group ID equals "MultiSwitch-<group id>"
                    // is removed, which covers the On, Lock and Unlock policies built for this
                    // group.
                    if (policy.getGroupID().equals(MULTI_SWITCH + "-" + group.getId())) {
                        PolicyManager.getInstance().removePolicy(policy);
                    }
                }
                callback.onSuccess("success");
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure("error");
            }
        });
    }

    /**
     * Rebuilds the list from scratch out of GroupManager's groups named MultiSwitch; a group with
     * no device tagged Main is skipped, and enable is false so no policy is run.
     */
    public void acquireMultiSwitches() {
        multiSwitches.clear();
        List<Group> groups = GroupManager.getInstance().getGroups();
        for (Group group : groups) {
            if (group.getName().equals(MULTI_SWITCH)) {
                LogicalDevice main = null;
                Map<LogicalDevice, String> devices = group.getDevices();
                for (LogicalDevice device : devices.keySet()) {
                    // If several devices carry the Main tag, the last one in the map's iteration
                    // order wins.
                    if (devices.get(device).equals(MAIN)) {
                        main = device;
                    }
                }
                if (main != null) {
                    multiSwitches.add(createLogicalMultiSwitch(main, group, false, null));
                }
            }
        }
        // Callbacks are notified after every rebuild, even when no multi-switch was found.
        for (Utils.ResponseCallback<String> callback : callbacks) {
            callback.onSuccess("success");
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later rebuilds and removals until
     * clear swaps in a new list.
     */
    public List<LogicalMultiSwitch> getMultiSwitches() {
        return this.multiSwitches;
    }

    /**
     * Yields one On policy per sub followed by Lock and then Unlock, so three subs give five
     * policies, and the Unlock policy is the one saved with isLast true.
     */
    private List<AdministrativePolicy> generateMultiSwitchPolicies(Group group) {
        List<AdministrativePolicy> policies = new ArrayList<>();
        LogicalDevice main = getMain(group);
        List<LogicalDevice> subs = getSubDevices(group);
        for (LogicalDevice device : subs) {
            policies.add(createOnPolicy(main, group, device));
        }
        policies.add(createLockPolicy(main, group, subs));
        policies.add(createUnlockPolicy(main, group, subs));
        return policies;
    }

    /**
     * Builds a policy whose condition is a state of the sub's partition with its OnFeature set to
     * BitType.not, and whose action writes the main's partition state with its OnFeature set to
     * BitType.not.
     */
    private AdministrativePolicy createOnPolicy(LogicalDevice main, Group group, LogicalDevice device) {
        AdministrativePolicy policy = new AdministrativePolicy(-1, MULTI_SWITCH + "-" + group.getId() + "-" + Utils.combineIds(device) + "-On", true, false, MULTI_SWITCH + "-" + group.getId());
        // one slot per state partition; the used partition holds its sub id
        int[] partitions = {0, 0};
        //first condition
        ControllableDevice cd = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(device.getId()));
        cd.resetState();
        LogicalDevice targetDevice = null;
        // Picks the logical device on the same partition as the sub; if none matches, no feature
        // is set and the reset state is used as it is.
        for (Utils.PartitionLogicalDevicePair pair : cd.getLogicalDevices()) {
            if (pair.getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                targetDevice = pair.getLogicalDevice();
                break;
            }
        }
        if (targetDevice != null) {
            for (Feature feature : targetDevice.getFeatures()) {
                if (feature instanceof OnFeature) {
                    OnFeature onFeature = (OnFeature) feature;
                    onFeature.setValue(BitType.not);
                    break;
                }
            }
        }
        // Sub ids must be 1 or 2 to index this two-slot array; e.g. sub id 2 gives {0, 2}, and any
        // other value throws ArrayIndexOutOfBoundsException.
        partitions[device.getStatePartition().getSubId() - 1] = device.getStatePartition().getSubId();
        policy.addPolicyCondition(new ChangeStatePolicyCondition(device.getId(), cd.getStrState(), partitions));
        int[] actionPartitions = {0, 0};
        //action
        ControllableDevice cda = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(main.getId()));
        cda.resetState();
        LogicalDevice targetDeviceA = null;
        for (Utils.PartitionLogicalDevicePair pair : cda.getLogicalDevices()) {
            if (pair.getStatePartition().getSubId() == main.getStatePartition().getSubId()) {
                targetDeviceA = pair.getLogicalDevice();
                break;
            }
        }
        if (targetDeviceA != null) {
            for (Feature featureA : targetDeviceA.getFeatures()) {
                if (featureA instanceof OnFeature) {
                    OnFeature onFeatureA = (OnFeature) featureA;
                    onFeatureA.setValue(BitType.not);
                    break;
                }
            }
        }
        actionPartitions[main.getStatePartition().getSubId() - 1] = main.getStatePartition().getSubId();
        policy.addPolicyAction(new ChangeStatePA(main.getId(), PolicyAction.ActionType.changeState, cda.getStrState(), actionPartitions, -1));
        return policy;
    }

    /**
     * Condition is the main's partition with its LockFeature at plusBit; each sub gets its own
     * action setting its LockFeature to trueBit, so n subs give n actions.
     */
    private AdministrativePolicy createLockPolicy(LogicalDevice main, Group group, List<LogicalDevice> subs) {
        AdministrativePolicy policy = new AdministrativePolicy(-1, MULTI_SWITCH + "-" + group.getId() + "-Lock", true, false, MULTI_SWITCH + "-" + group.getId());
        int[] partitions = {0, 0};
        //condition
        ControllableDevice cd = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(main.getId()));
        cd.resetState();
        LogicalDevice targetDevice = null;
        for (Utils.PartitionLogicalDevicePair pair : cd.getLogicalDevices()) {
            if (pair.getStatePartition().getSubId() == main.getStatePartition().getSubId()) {
                targetDevice = pair.getLogicalDevice();
                break;
            }
        }
        if (targetDevice != null) {
            for (Feature feature : targetDevice.getFeatures()) {
                if (feature instanceof LockFeature) {
                    LockFeature lockFeature = (LockFeature) feature;
                    lockFeature.setValue(BitType.plusBit);
                    break;
                }
            }
        }
        partitions[main.getStatePartition().getSubId() - 1] = main.getStatePartition().getSubId();
        policy.addPolicyCondition(new ChangeStatePolicyCondition(main.getId(), cd.getStrState(), partitions));
        //actions
        for (LogicalDevice device : subs) {
            ControllableDevice cda = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(device.getId()));
            cda.resetState();
            LogicalDevice targetDeviceA = null;
            for (Utils.PartitionLogicalDevicePair pair : cda.getLogicalDevices()) {
                if (pair.getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                    targetDeviceA = pair.getLogicalDevice();
                    break;
                }
            }
            if (targetDeviceA != null) {
                for (Feature feature : targetDeviceA.getFeatures()) {
                    if (feature instanceof LockFeature) {
                        LockFeature lockFeature = (LockFeature) feature;
                        lockFeature.setValue(BitType.trueBit);
                        break;
                    }
                }
            }
            // A fresh array per sub, filled the same way as the condition's, with only that sub's
            // partition slot set.
            int[] actionPartitions = {0, 0};
            actionPartitions[device.getStatePartition().getSubId() - 1] = device.getStatePartition().getSubId();
            policy.addPolicyAction(new ChangeStatePA(device.getId(), PolicyAction.ActionType.changeState, cda.getStrState(), actionPartitions, -1));
        }
        return policy;
    }

    /**
     * Mirrors the lock policy: the main's LockFeature at minusBit is the condition, and each sub's
     * LockFeature is set to falseBit; createLogicalMultiSwitch looks this policy up by its
     * "-Unlock" name.
     */
    private AdministrativePolicy createUnlockPolicy(LogicalDevice main, Group group, List<LogicalDevice> subs) {
        AdministrativePolicy policy = new AdministrativePolicy(-1, MULTI_SWITCH + "-" + group.getId() + "-Unlock", true, false, MULTI_SWITCH + "-" + group.getId());
        int[] partitions = {0, 0};
        //condition
        ControllableDevice cd = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(main.getId()));
        cd.resetState();
        LogicalDevice targetDevice = null;
        for (Utils.PartitionLogicalDevicePair pair : cd.getLogicalDevices()) {
            if (pair.getStatePartition().getSubId() == main.getStatePartition().getSubId()) {
                targetDevice = pair.getLogicalDevice();
                break;
            }
        }
        if (targetDevice != null) {
            for (Feature feature : targetDevice.getFeatures()) {
                if (feature instanceof LockFeature) {
                    LockFeature lockFeature = (LockFeature) feature;
                    lockFeature.setValue(BitType.minusBit);
                    break;
                }
            }
        }
        partitions[main.getStatePartition().getSubId() - 1] = main.getStatePartition().getSubId();
        policy.addPolicyCondition(new ChangeStatePolicyCondition(main.getId(), cd.getStrState(), partitions));
        //actions
        for (LogicalDevice device : subs) {
            ControllableDevice cda = DeviceFactory.Create(DeviceManager.getInstance().getControllableDevice(device.getId()));
            cda.resetState();
            LogicalDevice targetDeviceA = null;
            for (Utils.PartitionLogicalDevicePair pair : cda.getLogicalDevices()) {
                if (pair.getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                    targetDeviceA = pair.getLogicalDevice();
                    break;
                }
            }
            if (targetDeviceA != null) {
                for (Feature feature : targetDeviceA.getFeatures()) {
                    if (feature instanceof LockFeature) {
                        LockFeature lockFeature = (LockFeature) feature;
                        lockFeature.setValue(BitType.falseBit);
                        break;
                    }
                }
            }
            int[] actionPartitions = {0, 0};
            actionPartitions[device.getStatePartition().getSubId() - 1] = device.getStatePartition().getSubId();
            policy.addPolicyAction(new ChangeStatePA(device.getId(), PolicyAction.ActionType.changeState, cda.getStrState(), actionPartitions, -1));
        }
        return policy;
    }

    /**
     * Returns null when no device is tagged Main; with several Main tags the last one iterated is
     * returned.
     */
    public LogicalDevice getMain(Group group) {
        LogicalDevice main = null;
        Map<LogicalDevice, String> devices = group.getDevices();
        for (LogicalDevice device : devices.keySet()) {
            if (devices.get(device).equals(MAIN)) {
                main = device;
            }
        }
        return main;
    }

    /**
     * Every device whose tag is not Main counts as a sub, whatever its tag.
     */
    public List<LogicalDevice> getSubDevices(Group group) {
        List<LogicalDevice> subDevices = new ArrayList<>();
        Map<LogicalDevice, String> devices = group.getDevices();
        for (LogicalDevice device : devices.keySet()) {
            if (!devices.get(device).equals(MAIN)) {
                subDevices.add(device);
            }
        }
        return subDevices;
    }

    /**
     * Membership is matched by device id plus partition sub id, not by object, so two partitions
     * of one physical device count as different devices.
     */
    public boolean isDeviceInMultiSwitch(LogicalDevice device) {
        return isDeviceMainOfMultiSwitch(device) || isDeviceSubOfMultiSwitch(device);
    }

    public boolean isDeviceSubOfMultiSwitch(LogicalDevice device) {
        for (LogicalMultiSwitch lms : multiSwitches) {
            List<LogicalDevice> subs = lms.getSubDevices();
            for (LogicalDevice sub : subs) {
                if (sub.getId() == device.getId() && sub.getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDeviceMainOfMultiSwitch(LogicalDevice device) {
        for (LogicalMultiSwitch lms : multiSwitches) {
            if (lms.getMain().getId() == device.getId() && lms.getMain().getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first multi-switch in list order whose main or one of whose subs matches both id
     * and partition sub id, or null when none does.
     */
    public LogicalMultiSwitch getMultiSwitch(LogicalDevice device) {
        for (LogicalMultiSwitch lms : multiSwitches) {
            if (lms.getMain().getId() == device.getId() && lms.getMain().getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                return lms;
            }
            for (LogicalDevice sub : lms.getSubDevices()) {
                if (sub.getId() == device.getId() && sub.getStatePartition().getSubId() == device.getStatePartition().getSubId()) {
                    return lms;
                }
            }
        }
        return null;
    }

    /**
     * Looks up this group's Lock and Unlock policies by name among PolicyManager's administrative
     * policies; either stays null if it is not loaded there, and both are passed on to the factory
     * as they are.
     */
    public LogicalMultiSwitch createLogicalMultiSwitch(LogicalDevice main, Group group, boolean enable, final Utils.ResponseCallback<String> callback) {
        AdministrativePolicy lock = null;
        AdministrativePolicy unlock = null;
        for (Policy policy : PolicyManager.getInstance().getAdministrativePolicies()) {
            if (policy.getName().equals(MULTI_SWITCH + "-" + group.getId() + "-Lock")) {
                lock = (AdministrativePolicy) policy;
            }
            if (policy.getName().equals(MULTI_SWITCH + "-" + group.getId() + "-Unlock")) {
                unlock = (AdministrativePolicy) policy;
                if (enable) {
                    // With enable set, requests a run of the Unlock policy; a failure is only
                    // logged and the multi-switch is still created.
                    API.doPolicy(policy.getId(), new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.i("MultiSwitchManager", "Added all policies, however couldn't set toggle On for devices.");
                        }
                    });
                }
            }
        }
        return (LogicalMultiSwitch) LogicalDeviceFactory.CreateMultiSwitch(main, group, lock, unlock);
    }
}
