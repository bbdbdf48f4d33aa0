/*
 * Keeps the app's single in-memory device registry and tells registered listeners when it changes.
 * Server data arrives as container units through setDevicesContainers, and extractDevices turns
 * them into the physical device list, an ID map and the flat logical device list. After that, the
 * pending units are cleared. Most state-changing methods end in refreshFromCacheOnly, which runs
 * the high-priority callbacks first and then the normal ones. Views over the logical devices ask
 * MultiSwitchManager so that the members of a multi-switch are shown through the multi-switch
 * itself. Server calls go through API, and their results come back through callbacks.
 */
package com.home.services;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.DeviceContainerUnit;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
import com.home.entities.LogicalDevicies.LogicalOnOffSwitch;
import com.home.entities.States.BitState;
import com.home.entities.devices.ControllableDevice;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class DeviceManager {

    private static DeviceManager instance;

    /**
     * Holds the same device objects as devicesMap; extractDevices rebuilds the two together.
     */
    private List<ControllableDevice> devices = null;
    /**
     * Indexed by device ID; updateDevice and extractDevices look devices up here rather than in
     * the list.
     */
    private Map<Integer, ControllableDevice> devicesMap = new HashMap<>();
    private boolean waitingToUpdate = false;
    /**
     * Units waiting to be extracted; non-null means a refresh can be served from cache, and
     * extractDevices sets it back to null.
     */
    private List<DeviceContainerUnit> containerUnits = null;
    /**
     * Opened by the first extractDevices call that has units; later countDown calls do nothing
     * once it reaches zero.
     */
    private CountDownLatch firstTimeDevices = new CountDownLatch(1);
    /**
     * Fair lock taken in write mode only by tryRefresh, so callers of tryRefresh notify listeners
     * one at a time.
     */
    private ReentrantReadWriteLock timerLock = new ReentrantReadWriteLock(true);
    /**
     * List of loaded devices.
     */
    private List<LogicalDevice> logicalDevices;
    protected Map<String, JobCallback> callbacks;
    protected Map<String, JobCallback> highPriorityCallbacks;

    /**
     * Blocks the caller until extractDevices has built the device lists at least once.
     */
    public void waitUntilFirstTimeDevicesInit() throws InterruptedException {
        firstTimeDevices.await();
    }

    public void changeControlConfigResponse(ControllableDevice response) {
        NotificationsManager.getInstance().getNotificationDevice().resetState(response.getStrState());
    }

    /** Timer to execute some task */
    private Timer timer = null;

    protected DeviceManager() {
        devices = new ArrayList<>();
        logicalDevices = new ArrayList<>();
        callbacks = new HashMap<>();
        this.highPriorityCallbacks = new HashMap<>();
        this.timer = null;
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Holds the write lock while listeners run, so two tryRefresh calls never notify at the same
     * time.
     */
    public void tryRefresh() {
        this.timerLock.writeLock().lock();
        try {
            refreshFromCacheOnly();
        } finally {
            this.timerLock.writeLock().unlock();
        }
    }

    /**
     * Finds the cached device with the same ID and resets its state from the response's state
     * string. Any exception in that step is ignored. Listeners are notified whenever the argument
     * is non-null, even if no device matched.
     */
    public void changeStateResponse(ControllableDevice device) {
        if (device != null) {
            try {
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getID() == device.getID()) {
                        devices.get(i).resetState(device.getStrState());
                        // The break stops at the first device with that ID.
                        break;
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }
            refreshFromCacheOnly();
        }
    }

    public void setLogicalDevicesEditMode(boolean editMode) {
        if (logicalDevices == null)
            return;
        for (LogicalDevice device : logicalDevices) {
            LogicalDeviceWidgetDataFactory.Create(device);
        }
    }

    public void markUpdating(boolean updating) {
        this.waitingToUpdate = updating;
    }

    public boolean isWaitingToUpdate() {
        return waitingToUpdate;
    }

    /**
     * Searches the grouped view, so a device that is only a member of a multi-switch is not
     * returned. The result is the first entry whose ID and partition sub-ID both match, or null.
     */
    public LogicalDevice getLogicalDevice(int deviceID, int subID) {
        for (LogicalDevice d : getGroupedLogicalDevices()) {
            if (d.getId() == deviceID && d.getStatePartition().getSubId() == subID)
                return d;
        }
        return null;
    }

    /**
     * Merges the new data into the existing object in place, so references held elsewhere stay
     * current. An ID that is not in the map is ignored and no listeners run.
     */
    public void updateDevice(ControllableDevice device) {
        ControllableDevice dev = this.devicesMap.get(device.getID());
        if (dev != null) {
            dev.update(device);
            refreshFromCacheOnly();
        }
    }

    /**
     * Uses a linear search; a found device reports its type's string form, and a missing ID
     * reports failure with "fail".
     */
    public void getDeviceType(int id, Utils.ResponseCallback<String> callback) {
        for (ControllableDevice t : devices) {
            if (t.getID() == id) {
                callback.onSuccess(String.valueOf(t.getType()));
                return;
            }
        }
        callback.onFailure("fail");
    }

    public void cancelTimer() {
        if (timer == null)
            return;
        timer.cancel();
    }

    /**
     * Because cancelTimer does not set the field back to null, this does nothing once any timer
     * has been created; use schedule to replace it.
     */
    public void trySchedule(TimerTask timerTask, long delay) {
        if (this.timer != null)
            return;
        else {
            this.timer = new Timer();
            this.timer.schedule(timerTask, delay);
        }
    }

    /**
     * Always cancels the old timer and starts a new one. Only the first period value is used. For
     * example, schedule(task, 0, 5000) runs the task now and then 5000 ms after each run ends,
     * while schedule(task, 0) runs it once.
     */
    public void schedule(TimerTask timerTask, long delay, long... period) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        if(period.length != 0)
            this.timer.schedule(timerTask, delay, period[0]);
        else
            this.timer.schedule(timerTask, delay);
    }

    /**
     * A null key is stored as "default"; registering an existing key replaces the earlier
     * callback.
     */
    public void registerCallback(String key, SCCallback callback) {
        String keyy;
        if (key == null)
            keyy = "default";
        else
            keyy = key;
        callbacks.put(keyy, callback);
    }

    public JobCallback unregisterCallback(String key) {
        return callbacks.remove(key);
    }

    public void registerHighPriorityCallback(String key, SCCallback callback) {
        this.highPriorityCallbacks.put(key, callback);
    }

    public JobCallback unregisterHighPriorityCallback(String key) {
        return this.highPriorityCallbacks.remove(key);
    }

    public List<ControllableDevice> getDevices() {
        return devices;
    }

    /**
     * Returns a new list: loaded devices that belong to no multi-switch, followed by every
     * multi-switch.
     */
    public List<LogicalDevice> getGroupedLogicalDevices() {
        List<LogicalDevice> result = new ArrayList<>();
        for (LogicalDevice device : logicalDevices) {
            if (!MultiSwitchManager.getInstance().isDeviceInMultiSwitch(device))
                result.add(device);
        }
        for (LogicalDevice lms : MultiSwitchManager.getInstance().getMultiSwitches())
            result.add(lms);
        return result;
    }

    /**
     * Resolves the device to use for display. If the source is the main device of a multi-switch,
     * a new LogicalMultiSwitch is returned, bound to the source's state and to the last On and
     * Lock features found (null where there is none). A member that is not the main device gives
     * null. Any other device is returned unchanged.
     */
    public LogicalDevice getCorrectLogicalDevice(LogicalDevice source) {
        if (MultiSwitchManager.getInstance().isDeviceMainOfMultiSwitch(source)) {
            OnFeature onFeature = null;
            LockFeature lockFeature = null;
            LogicalMultiSwitch lms = new LogicalMultiSwitch(MultiSwitchManager.getInstance().getMultiSwitch(source));
            for (Feature feature : source.getFeatures()) {
                if (feature instanceof OnFeature) {
                    onFeature = (OnFeature) feature;
                } else if (feature instanceof LockFeature) {
                    lockFeature = (LockFeature) feature;
                }
            }
            // The source's state must be a BitState, or this cast throws.
            lms.rebindToMainLogicalDevice((BitState) source.getState(), onFeature, lockFeature);
            return lms;
        } else if (MultiSwitchManager.getInstance().isDeviceSubOfMultiSwitch(source))
            return null;
        return source;
    }

    public List<LogicalDevice> getCalibratableDevices() {
        List<LogicalDevice> result = new ArrayList<>();
        for (LogicalDevice device : logicalDevices) {
            if (device.isCalibratable()) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Candidates for the main device of a new multi-switch: each must have both an On and a Lock
     * feature and must not already be in a multi-switch.
     */
    public List<LogicalDevice> getPossibleMainDevices() {
        List<LogicalDevice> result = new ArrayList<>();
        for (LogicalDevice device : logicalDevices) {
            boolean hasOnFeature = false;
            boolean hasLockFeature = false;
            for (Feature feature : device.getFeatures()) {
                if (feature instanceof OnFeature) {
                    hasOnFeature = true;
                } else if (feature instanceof LockFeature) {
                    hasLockFeature = true;
                }
            }
            if (hasOnFeature && hasLockFeature && !MultiSwitchManager.getInstance().isDeviceInMultiSwitch(device)) {
                result.add(device);
            }
        }
        return result;
    }

    public List<LogicalDevice> getOnOffSwitches() {
        List<LogicalDevice> result = new ArrayList<>();
        for (LogicalDevice device : logicalDevices) {
            if (device instanceof LogicalOnOffSwitch && !MultiSwitchManager.getInstance().isDeviceInMultiSwitch(device)) {
                result.add(device);
            }
        }
        return result;
    }

    public void changeState(int id, String state, Utils.ResponseCallback<String> success,
                            Utils.ResponseCallback<String> error) {
        API.changeControlState(id, state, success, error);
    }

    public void doCalibration(int id, String calibrationCommand, Utils.ResponseCallback<String> success,
                              Utils.ResponseCallback<String> error, Utils.ResponseCallback<String> globalError) {
        API.doCalibration(id, calibrationCommand, success, error, globalError);
    }

    public void updateDevicesNames(List<Integer> deviceIds) {
        for (int id : deviceIds) {
            updateDeviceName(id);
        }
    }

    /**
     * Refreshes the name of the first device with this ID and sends it to the server. If no device
     * matches, the empty name is sent. Listeners are notified only on success.
     */
    public void updateDeviceName(int deviceId) {
        String name = "";
        for (ControllableDevice dev : devices) {
            if (dev.getID() == deviceId) {
                dev.updateName();
                name = dev.getName();
                break;
            }
        }
        API.updateDeviceName(name, deviceId, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                refreshFromCacheOnly();
            }

            @Override
            public void onFailure(String errorText) {

            }
        });
    }

    /**
     * Registers a device by key under the name "newDevice". The response JSON is parsed into
     * units, and their devices are flattened into one list for the caller. Normal callbacks then
     * get true on success or false on failure. If parsing or a callback throws, the exception is
     * caught and nothing further is reported.
     */
    public void addDevice(String deviceKey, Utils.ResponseWithDevicesCallback<String> callback) {
        API.addDevice("newDevice", deviceKey, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<DeviceContainerUnit> units = Parser.parseDeviceContainerUnits(new JSONObject(s));
                    List<ControllableDevice> newDevices = new ArrayList<ControllableDevice>();
                    for (DeviceContainerUnit unit : units) {
                        newDevices.addAll(unit.getDevicies());
                    }
                    callback.onSuccess("success", newDevices);
                    for (JobCallback cllB : callbacks.values()) {
                        if (cllB != null) cllB.doJob(true);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(String err) {
                callback.onFailure(err, null);
                for (JobCallback cllB : callbacks.values()) {
                    if (cllB != null) cllB.doJob(false);
                }
            }
        });
    }

    /**
     * Resets the device state and the normal callbacks. The high-priority callbacks, the timer and
     * the latch are left untouched.
     */
    public void clear() {
        devices = new ArrayList<>();
        devicesMap = new HashMap<>();
        logicalDevices = new ArrayList<>();
        containerUnits = null;
        callbacks = new HashMap<>();
        waitingToUpdate = false;
    }

    /**
     * Removes the IDs from both local lists before the server is asked, so local removal does not
     * depend on the server's result. devicesMap keeps its entries until the next extractDevices.
     */
    public void removeDevice(String key, final Utils.ResponseCallback<String> resp, Integer... ids) {
        int indexToRemove;
        for (int id : ids) {
            indexToRemove = 0;
            for (ControllableDevice dev : devices) {
                if (dev.getID() == id) {
                    devices.remove(indexToRemove);
                    // The break is required, because removing from the list and then continuing
                    // the for-each would throw ConcurrentModificationException.
                    break;
                }
                indexToRemove++;
            }
        }
        List<LogicalDevice> leftDevices = new ArrayList<>();
        for (LogicalDevice logDev : logicalDevices) {
            boolean ok = true;
            for (int i : ids) {
                if (logDev.getId() == i) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                leftDevices.add(logDev);
            }
        }
        logicalDevices = null;
        logicalDevices = leftDevices;

        API.deleteDevice(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (resp != null)
                    resp.onSuccess("");
            }

            @Override
            public void onFailure(String errorText) {
                if (resp != null)
                    resp.onFailure(errorText);
            }
        }, key, ids);
    }

    /**
     * Unlike updateDeviceName, a successful rename triggers a full container refresh instead of
     * only notifying listeners.
     */
    public void changeDeviceName(String name, int id) {
        API.updateDeviceName(name, id, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                refreshDevicesContainers();
            }

            @Override
            public void onFailure(String errorText) {

            }
        });
    }

    public void refreshFromCacheOnly() {
        refreshFromCacheOnly(true);
    }

    /**
     * High-priority callbacks all run before the normal ones; within each map, the order follows
     * HashMap iteration and is not fixed.
     */
    public void refreshFromCacheOnly(boolean success) {
        for (JobCallback cllB : this.highPriorityCallbacks.values()) {
            if (cllB != null) cllB.doJob(success);
        }
        for (JobCallback cllB : this.callbacks.values()) {
            if (cllB != null) cllB.doJob(success);
        }
    }

    /**
     * Refreshes devices from the cached containers, or requests them from the server.
     */
    public void refreshDevicesContainers() {
        refreshDevicesContainers(null);
    }

    /**
     * Refreshes devices from the cached containers, or requests them from the server.
     */
    public void refreshDevicesContainers(final Utils.ResponseCallback<String> callback) {
        // With cached units, the devices are extracted at once. extractDevices already notifies
        // listeners, so they run again on the next line. Without cached units, the devices are
        // requested from the server. A failure reports false only to the normal callbacks, not to
        // the high-priority ones.
        if (DeviceManager.getInstance().getContainers() != null) {
            DeviceManager.getInstance().extractDevices();
            refreshFromCacheOnly();
            if (callback != null)
                callback.onSuccess("");
        } else {
            API.getDevices(new Utils.ResponseCallback<String>() {
                @Override
                public void onFailure(String errorText) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                    for (JobCallback cllB : DeviceManager.this.callbacks.values()) {
                        if (cllB != null) cllB.doJob(false);
                    }
                }

                @Override
                public void onSuccess(String s) {
                    refreshFromCacheOnly();
                    PolicyManager.getInstance().updatePolicies();
                    if (callback != null)
                        callback.onSuccess("success");
                }

                @Override
                public void onException(Exception e, String errorText) {
                    if (callback != null) {
                        callback.onException(e, "");
                    }
                    for (JobCallback cllB : DeviceManager.this.callbacks.values()) {
                        cllB.onException(e);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the device lists from the cached containers and clears the cache.
     */
    public void extractDevices() {
        // New collections are built locally and swapped in at the end, so readers never see a
        // half-built list.
        List<ControllableDevice> devices = new ArrayList<>();
        Map<Integer, ControllableDevice> devicesMap = new HashMap<>();
        List<LogicalDevice> logicalDevices = new ArrayList<>();
        if (containerUnits != null) {
            for (DeviceContainerUnit deviceContainerUnit : containerUnits) {
                for (ControllableDevice device : deviceContainerUnit.getDevicies()) {
                    if (device == null) continue;
                    // An existing object with the same ID is updated and reused, so objects that
                    // other code already holds stay in the lists.
                    ControllableDevice temp = this.devicesMap.get(device.getID());
                    if (temp != null) {
                        temp.update(device);
                        device = temp;
                    }
                    devices.add(device);
                    devicesMap.put(device.getID(), device);
                    // Non-presentable devices stay in the device list and the map but get no
                    // logical devices.
                    if (!device.isPresentable())
                        continue;
                    List<Utils.PartitionLogicalDevicePair> pairs = device.getLogicalDevices();
                    for (Utils.PartitionLogicalDevicePair pair : pairs) {
                        logicalDevices.add(pair.getLogicalDevice());
                    }
                }
            }
            this.devices = devices;
            this.devicesMap = devicesMap;
            this.logicalDevices = logicalDevices;
            this.containerUnits = null;
            refreshFromCacheOnly();
            this.firstTimeDevices.countDown();
        }
    }

    public void deleteDeviceFromCache(ControllableDevice device) {

    }

    /**
     * Linear search over the list; returns null when no device has the ID.
     */
    public ControllableDevice getControllableDevice(int id) {
        for (ControllableDevice device : devices) {
            if (id == device.getID()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Sets devicesContainers to current application state.
     */
    public void setDevicesContainers(List<DeviceContainerUnit> units) {
        // Stores the units for the next extractDevices; no lists change until it runs.
        this.containerUnits = units;
    }

    public boolean isDeviceExist(int id) {
        for (ControllableDevice device : devices) {
            if (device.getID() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Getter for loaded devices
     * @return list of logical devices
     */
    public List<LogicalDevice> getLogicalDevices() {
        return logicalDevices;
    }

    /**
     * Getter for loaded containers.
     * @return the containerUnits
     */
    public List<DeviceContainerUnit> getContainers() {
        return containerUnits;
    }
}
