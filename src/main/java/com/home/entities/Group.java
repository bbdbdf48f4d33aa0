package com.home.entities;

import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.services.GroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is being used for holding Group data
 */
public class Group {
    /**
     * These hold pending additions and removals. commitDevicesChanges sends them and revertChanges
     * undoes them.
     */
    List<LogicalDevice> devicesToCommit = new ArrayList<>();
    List<LogicalDevice> devicesToRemove = new ArrayList<>();
    /**
     * This holds only the name before the latest setName. Two renames A to B to C leave B here, so
     * a revert restores B.
     */
    private String oldName = null; //for storing group's last name to know if we should commit a name to server

    private int id;
    private String name;
    private GroupType type;
    private String description;
    /**
     * Lookups by device here use the id plus the state partition sub id, not the map's key
     * equality.
     */
    HashMap<LogicalDevice, String> devices;
    private boolean hasChanges;

    public Group(int id, String name, GroupType groupType, String description) {
        this.id = id;
        this.name = name;
        this.type = groupType;
        this.description = description;
        devices = new HashMap<>();
    }

    public Group(int id, String name, GroupType groupType, String description, HashMap<LogicalDevice, String> devicies) {
        init(id, name, groupType, description, devicies);
    }

    /**
     * Creates new group from given group
     *
     * @param group Group to copy from
     */
    public Group(Group group) {
        // The map entries are copied into a new map but the LogicalDevice keys are shared. Pending
        // lists, oldName and hasChanges are not copied.
        init(group.getId(), group.getName(), group.getType(), group.getDescription(), group.getDevices());
    }

    /**
     * Initializing group function
     *
     * @param id          Group id
     * @param name        Group name
     * @param groupType   Group type
     * @param description Group description
     * @param devicies    Map of devices in group with their descriptions
     */
    public void init(int id, String name, GroupType groupType, String description, HashMap<LogicalDevice, String> devicies) {
        this.id = id;
        this.name = name;
        this.type = groupType;
        this.description = description;
        devices = new HashMap<>();

        // A null map leaves the group with no devices.
        if (devicies != null) {
            for (LogicalDevice d : devicies.keySet())
                devices.put(d, devicies.get(d));
        }
    }

    /**
     * @return Map of used devices and their state part id
     */
    public Map<Integer, Integer> getUsedDevices() {
        // Keys are device ids, so two parts of one device (sub ids 1 and 2) collapse into one
        // entry, and the last one seen wins.
        Map<Integer, Integer> result = new HashMap<>();

        for (LogicalDevice d : devices.keySet())
            result.put(d.getId(), d.getStatePartition().getSubId());

        return result;
    }

    /**
     * Helper function for going back after changes were made - rollbacks everything to state before commit
     */
    public void revertChanges() {
        // Additions are undone by matching id and sub id. Removed devices come back with an empty
        // description, and their earlier description is lost.
        hasChanges = false;
        if (oldName != null) {
            name = oldName;
            oldName = null;
        }
        for (LogicalDevice d : devicesToCommit)
            for (LogicalDevice d1 : devices.keySet())
                if (d1.getId() == d.getId() && d1.getStatePartition().getSubId() == d.getStatePartition().getSubId()) {
                    devices.remove(d1);
                    break;
                }

        for (LogicalDevice d : devicesToRemove)
            devices.put(d, "");

        devicesToCommit = new ArrayList<>();
        devicesToRemove = new ArrayList<>();
    }

    /**
     * Checks if group has any changes
     *
     * @return True if group has uncommitted modifications. False otherwise
     */
    public boolean hasChanges() {
        // Pending device lists count as changes even when the hasChanges flag has been cleared.
        return hasChanges || devicesToRemove.size() > 0 || devicesToCommit.size() > 0;
    }

    /**
     * Get id of this group
     *
     * @return Group id
     */
    public int getId() {
        return id;
    }

    /**
     * Get name of this group
     *
     * @return Group name
     */
    public String getName() {
        return name;
    }

    /**
     * Get type of this group
     *
     * @return Group type
     */
    public GroupType getType() {
        return type;
    }

    /**
     * Get group description
     *
     * @return Group description
     */
    public String getDescription() {
        return description;
    }

    /**
     * get LogicalDevice in this group by id and part id from all devices of this group
     *
     * @param id     Id of the device to search for
     * @param partId Device's part id to search for
     * @return LogicalDevice with corresponding id and part id from current group. Returns null if device was not found
     */
    public LogicalDevice getDevice(int id, int partId) {
        // partId is compared with getSubId(), so 1 matches devices with either the all or the
        // first partition.
        for (LogicalDevice d : devices.keySet())
            if (d.getId() == id && d.getStatePartition().getSubId() == partId)
                return d;

        return null;
    }

    /**
     * get LogicalDevice description
     *
     * @param dev Device containing description
     * @return String description of device
     */
    public String getDeviceDescription(LogicalDevice dev) {
        return devices.get(dev);
    }

    /**
     * set Group name
     *
     * @param name String new Group name
     */
    public void setName(String name) {
        // The previous name is kept so that commitDevicesChanges pushes an update and
        // revertChanges can restore it.
        hasChanges = true;
        oldName = this.name;
        this.name = name;
    }

    /**
     * set Group type
     *
     * @param type GroupType new Group type
     */
    public void setType(GroupType type) {
        // Unlike setName, type and description changes are not tracked by hasChanges.
        this.type = type;
    }

    /**
     * set Group Description
     *
     * @param description String new Description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Add device to group locally
     *
     * @param logicalDevice Device to add to this group
     * @param description   Description for device to set
     */
    public void addDevice(LogicalDevice logicalDevice, String description) {
        // The device is not queued in devicesToCommit, so a later commit does not send it.
        if (logicalDevice == null || description == null)
            return;

        devices.put(logicalDevice, description);
    }

    /**
     * Add list of devices with values to this group
     *
     * @param logicalDevices List of devices with values to add to group
     */
    public void addDevices(Map<LogicalDevice, String> logicalDevices) {
        if (logicalDevices == null)
            return;

        // Every key is queued for commit, including keys already in the group.
        for (LogicalDevice d : logicalDevices.keySet())
            devicesToCommit.add(d);

        for (LogicalDevice d : logicalDevices.keySet())
            devices.put(d, logicalDevices.get(d));

    }

    public void removeDevice(LogicalDevice logicalDevice) {
        if (logicalDevice == null)
            return;

        // The device is queued for removal even if no matching device is found in the group.
        devicesToRemove.add(logicalDevice);

        // Matches by id and sub id rather than key equality. The break right after removing
        // through the map keeps the iterator from advancing over a modified map.
        Iterator<LogicalDevice> iterator = devices.keySet().iterator();
        while (iterator.hasNext()) {
            LogicalDevice d = iterator.next();
            if (d.getId() == logicalDevice.getId() && d.getStatePartition().getSubId() == logicalDevice.getStatePartition().getSubId()) {
                devices.remove(d);
                break;
            }
        }
    }

    /**
     * Get list of group devices
     *
     * @return List of LogicalDevicies with descriptions. Example: {"logicalDevice", "description"}
     */
    public HashMap<LogicalDevice, String> getDevices() {
        return devices;
    }

    /**
     * This method removes a group. Can be used with any Group instance
     *
     * @param callback callback function which will be called after deletion attempt
     */
    public void delete(final Utils.ResponseCallback<String> callback) {
        GroupManager.getInstance().removeGroup(id, callback);
    }

    /**
     * Additions are sent with an empty description, and removals without callbacks, so their
     * results are not reported here.
     */
    public void commitDevicesChanges(final Utils.ResponseCallback<Group> callback) {
        hasChanges = false;
        for (LogicalDevice d : devicesToCommit)
            GroupManager.getInstance().addGroupDevice(id, d, "", null);

        for (LogicalDevice d : devicesToRemove)
            GroupManager.getInstance().removeGroupDevice(id, d, null);

        devicesToRemove = new ArrayList<>();
        devicesToCommit = new ArrayList<>();

        // The callback fires once: through updateGroup when a rename is pending, otherwise
        // directly with null.
        if (oldName != null) {
            oldName = null;
            GroupManager.getInstance().updateGroup(this, callback);
        } else
            callback.onSuccess(null);
    }
}
