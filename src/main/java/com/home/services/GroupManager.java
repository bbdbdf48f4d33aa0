/*
 * Caches the gateway's groups in memory and tells registered listeners when that cache may have
 * changed. A lazily created single instance registers with DeviceManager at construction, so each
 * device notification is forwarded to the listeners too. loadGroups fills the cache from the API's
 * JSON. The add, update and remove methods call the API, then adjust the cache or notify listeners
 * in their callbacks. parseJSONToGroup matches group members to DeviceManager's current logical
 * devices, and parseDevicesToJSON builds the device array sent to the server.
 */
package com.home.services;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.GroupType;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {

    /**
     * Key under which the constructor registers with DeviceManager.
     */
    public static String callbackName = "GroupManager";

    private static GroupManager instance;

    private List<Group> groups = new ArrayList<>();

    /**
     * Listeners keyed by requester name; registering again under the same key replaces the earlier
     * callback.
     */
    private Map<String,JobCallback> registeredCallbacks = new HashMap<>();

    private GroupManager (){
        // Each DeviceManager notification is passed on to every listener with the same success
        // flag, without reloading groups.
        DeviceManager.getInstance().registerHighPriorityCallback(callbackName, new SCCallback() {
            @Override
            public void doJob(boolean success) {
                refreshGroupsFromCache(success);
            }
        });
    }

    public static GroupManager getInstance(){
        if(instance == null){
            instance = new GroupManager();
        }

        return instance;
    }

    /**
     * Drops the groups. Listeners stay, as MultiSwitchManager registers only once; screens
     * register again under the same keys. The DeviceManager registration made in the constructor stays.
     */
    public void clear(){
        groups = new ArrayList<>();
    }

    public void unregisterCallback(String callbackName){
        registeredCallbacks.remove(callbackName);
    }

    public void registerCallback(String requester, JobCallback callback){
        registeredCallbacks.put(requester, callback);
    }

    /**
     * Only notifies: each registered listener's doJob receives the flag, in HashMap iteration
     * order, and no data is reloaded here.
     */
    private void refreshGroupsFromCache(boolean success){

        for(JobCallback callBack : registeredCallbacks.values()){
            callBack.doJob(success);
        }
    }

    /**
     * Linear scan that returns the first cached group with that ID, or null when none matches.
     */
    public Group getGroup(int groupId){
        for(Group group: groups){
            if(group.getId() == groupId){
                return group;
            }
        }

        return null;
    }

    /**
     * Returns a new list, so callers can change it without touching the cache.
     */
    public List<Group> getGroupsByType(GroupType type){
        List<Group> subgroups = new ArrayList<Group>();

        for(Group group: groups){
            if(group.getType() == type){
                subgroups.add(group);
            }
        }

        return subgroups;
    }

    /**
     * Loads without a caller callback, so the outcome is dropped, though the inner load still
     * notifies listeners.
     */
    public void loadGroups(){
        loadGroups(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String response) {

            }
        });
    }

    /**
     * The response must be a JSON array of group objects. Each parsed group replaces a cached one
     * with the same ID by removing the old one and appending the new one, so replaced groups move
     * to the back. Groups missing from the response stay cached, and a disabled group parses to
     * null and leaves any older copy in place. A bad element is logged and skipped; only an
     * unreadable array fails the whole load, and then listeners are not notified.
     */
    public void loadGroups(final Utils.ResponseCallback<String> callback){
        API.getGroups(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Group group = null;

                    List<LogicalDevice> devices = DeviceManager.getInstance().getLogicalDevices();
                    JSONArray result = new JSONArray(response);

                    for(int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject groupJSON = result.getJSONObject(i);

                            group = parseJSONToGroup(groupJSON, devices);

                            if (group != null) {
                                for (Group oldGroup : groups) {
                                    if (oldGroup.getId() == group.getId()) {
                                        groups.remove(oldGroup);
                                        break;
                                    }
                                }

                                groups.add(group);
                            }
                        } catch (JSONException e) {
                            Log.i("GroupManager", "Couldn't parse group JSON: " + result.getJSONObject(i).toString());
                        }
                    }
                }
                catch (JSONException e) {
                    callback.onFailure("error");
                    return;
                }

                // Listeners are told before the caller's callback, so they see the updated cache
                // first.
                refreshGroupsFromCache(true);
                callback.onSuccess("success");
                Log.i("GroupManager", "Successfully obtained groups from gateway.");
            }

            @Override
            public void onFailure(String response) {
                refreshGroupsFromCache(false);
                callback.onFailure("error");
                Log.i("GroupManager", "Couldn't obtain groups from gateway.");
            }

            // Unlike onFailure, an exception does not notify listeners.
            @Override
            public void onException(final Exception e, final String errorInfo) {
                callback.onException(e, "error");
                Log.i("GroupManager", "Couldn't obtain groups from gateway.");
            }
        });
    }

    /**
     * Skips Administrative groups; the local list shadows the field, which is read through
     * this.groups.
     */
    public List<Group> getGroupsWithoutAdministrative() {
        List<Group> groups = new ArrayList<Group>();

        for(Group group : this.groups)
            if(group.getType() != GroupType.Administrative)
                groups.add(group);

        return groups;
    }

    /**
     * Returns the live cache list, so changes made by callers alter the cache.
     */
    public List<Group> getGroups(){
        return groups;
    }

    /**
     * Removes the group from the cache and notifies listeners before the server is asked. If the
     * server call fails, the group stays removed locally until the next load. On success the
     * second scan usually finds nothing, because the group was already taken out.
     */
    public void removeGroup(final int groupId, final Utils.ResponseCallback<String> callback){
        for(Group group: groups){
            if(group.getId() == groupId){
                groups.remove(group);
                break;
            }
        }

        refreshGroupsFromCache(true);

        API.removeGroup(groupId, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                for (Group group : groups) {
                    if(group.getId() == groupId) {
                        groups.remove(group);
                        break;
                    }
                }

                if(callback != null)
                    callback.onSuccess("success");
            }

            @Override
            public void onFailure(String response) {
                if(callback != null)
                    callback.onFailure("error");
            }
        });
    }

    /**
     * Sends the type's ordinal, or null when no type is given. Cached Group objects are not
     * changed here; listeners are notified and callback receives null, and callback is called
     * without a null check.
     */
    public void updateGroup(final int groupId, String groupName, GroupType type, String groupDescription, final Utils.ResponseCallback<Group> callback) {
        API.updateGroup(groupId, groupName, type != null ? type.ordinal() : null, groupDescription, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                refreshGroupsFromCache(true);
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(null);
            }
        });
    }

    public void updateGroup(final Group group, final Utils.ResponseCallback<Group> callback){
        updateGroup(group.getId(), group.getName(), group.getType(), group.getDescription(), callback);
    }

    /**
     * Delegates with the group's device map; the group's own ID is not sent.
     */
    public void addGroup(Group group, final Utils.ResponseCallback<Group> callback){
        addGroup(group.getName(), group.getType(), group.getDescription(), group.getDevices(), callback);
    }

    /**
     * A null device map makes parseDevicesToJSON return null, and the call falls back to the
     * overload that sends no devices; an empty map sends an empty array instead. The type must be
     * non-null because its ordinal is read. On success the reply is parsed as one group object,
     * appended to the cache and passed to callback, and then listeners are notified unless the
     * reply is not valid JSON.
     */
    public void addGroup(String name, final GroupType type, final String description, Map<LogicalDevice, String> logicalDevices, final Utils.ResponseCallback<Group> callback){

        try {
            JSONArray devices = parseDevicesToJSON(logicalDevices);

            if(devices == null){
                Log.i("GroupManager", "Couldn't add group");
                addGroup(name, type, description, callback);
                return;
            }

            API.addGroup(name, type.ordinal(), description, devices.toString(), new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Group group = parseJSONToGroup(new JSONObject(response), DeviceManager.getInstance().getLogicalDevices());
                        if (group != null) {
                            groups.add(group);
                            if (callback != null)
                                callback.onSuccess(group);
                        } else {
                            if (callback != null)
                                callback.onFailure(null);
                            Log.i("GroupManager", "Error cannot parse group and add to cache");
                        }

                        refreshGroupsFromCache(true);
                    } catch (JSONException e) {
                        if (callback != null)
                            callback.onFailure(null);
                        Log.i("GroupManager", "Error cannot parse group and add to cache");
                    }
                }

                @Override
                public void onFailure(String response) {
                    refreshGroupsFromCache(false);
                    if(callback != null)
                        callback.onFailure(null);
                }
            });
        } catch (JSONException e) {
            if(callback != null)
                callback.onFailure(null);
            Log.i("GroupManager", "Couldn't add group");
        }
    }

    /**
     * Sends null for the devices. Unlike the overload above, neither success nor failure notifies
     * listeners here.
     */
    public void addGroup(final String groupName, final GroupType groupType, final String groupDescription, final Utils.ResponseCallback<Group> callback) {
        API.addGroup(groupName, groupType.ordinal(), groupDescription, null, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Group group = parseJSONToGroup(new JSONObject(response), DeviceManager.getInstance().getLogicalDevices());
                    if (group != null) {
                        groups.add(group);
                        if (callback != null)
                            callback.onSuccess(group);
                    } else {
                        if (callback != null)
                            callback.onFailure(null);
                        Log.i("GroupManager", "Error cannot parse group and add to cache");
                    }

                } catch (JSONException e) {
                    if (callback != null)
                        callback.onFailure(null);
                    Log.i("GroupManager", "Error cannot parse group and add to cache");
                }
            }

            @Override
            public void onFailure(String response) {
                if(callback != null)
                    callback.onFailure(null);
            }
        });
    }

    /**
     * Changes membership on the server only; the cached group keeps its old device map until the
     * next loadGroups.
     */
    public void addGroupDevice(int groupId, LogicalDevice device, String description, final Utils.ResponseCallback<String> callback){
        API.addGroupDevice(groupId, Utils.combineIds(device), description, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(callback != null)
                    callback.onSuccess("success");
            }

            @Override
            public void onFailure(String response) {
                if(callback != null)
                    callback.onFailure("error");
            }
        });
    }

    /**
     * As with addGroupDevice, the cache is left unchanged.
     */
    public void removeGroupDevice(int groupId, LogicalDevice device, final Utils.ResponseCallback<String> callback){
        API.removeGroupDevice(groupId, Utils.combineIds(device), new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(callback != null)
                    callback.onSuccess("success");
            }

            @Override
            public void onFailure(String response) {
                if(callback != null)
                    callback.onFailure("error");
            }
        });
    }

    /**
     * Returns null for a group whose isEnabled is false. Each member ID is split at its first dot,
     * so "12.3" gives device 12 and sub ID 3, and it is matched to the logical device with that ID
     * and state-partition sub ID. An ID with no dot, an unparsable number or no matching device
     * leaves that member out without failing the group. Missing required keys throw JSONException,
     * and the type is looked up by ordinal in GroupType.values().
     */
    public Group parseJSONToGroup(JSONObject groupJSON, List<LogicalDevice> devices) throws JSONException {
        Group group = null;
        boolean add = groupJSON.getBoolean("isEnabled");
        if (add) {
            JSONArray groupDevices = groupJSON.getJSONArray("devices");

            HashMap<LogicalDevice, String> _groupDevices = new HashMap<>();

            for (int j = 0; j < groupDevices.length(); j++) {
                JSONObject groupDevice = groupDevices.getJSONObject(j);
                String fullId = groupDevice.getString("id");
                try {
                    int id = Integer.valueOf(fullId.substring(0, fullId.indexOf(".")));
                    int subId = Integer.valueOf(fullId.substring(fullId.indexOf(".") + 1));

                    for (int k = 0; k < devices.size(); k++) {

                        LogicalDevice logicalDevice = devices.get(k);
                        if (logicalDevice.getId() == id && logicalDevice.getStatePartition().getSubId() == subId) {
                            _groupDevices.put(logicalDevice, groupDevice.getString("description"));
                            break;
                        }
                    }
                }catch (Exception e)
                {
                    Log.i("GroupManager", "Couldn't parse group device id: " + fullId);
                }
            }

            group = new Group(groupJSON.getInt("id"), groupJSON.getString("name"), GroupType.values()[groupJSON.getInt("type")], groupJSON.getString("description"), _groupDevices);
        }
        return group;
    }

    /**
     * Serializes id, name, type ordinal and description, and puts the device array under the key
     * menu_fragment_main_activity.
     */
    public JSONObject parseGroupToJSON(Group group) throws JSONException {
        JSONObject jsonGroup = new JSONObject().put("id", group.getId()).put("name", group.getName()).put("type", group.getType().ordinal()).put("description", group.getDescription());
        JSONArray devices = parseDevicesToJSON(group.getDevices());
        jsonGroup.put("menu_fragment_main_activity", devices);
        return jsonGroup;
    }

    /**
     * Builds a throwaway Group with ID -1 only to reuse the serializer above.
     */
    public JSONObject parseGroupToJSON(String groupName, GroupType groupType, String groupDescription, HashMap<LogicalDevice,String> logicalDevices) throws JSONException {
        Group group = new Group(-1, groupName, groupType, groupDescription, logicalDevices);
        return parseGroupToJSON(group);
    }

    /**
     * Returns null for a null map and an empty array for an empty one; addGroup relies on that
     * difference. Each entry becomes an object with the combined ID and the map value as
     * description, in the map's key order.
     */
    public JSONArray parseDevicesToJSON(Map<LogicalDevice, String> logicalDevices) throws JSONException {
        JSONArray devices = new JSONArray();
        if(logicalDevices != null){
            for(LogicalDevice device: logicalDevices.keySet()){
                String id = Utils.combineIds(device);

                JSONObject groupDevice = new JSONObject().put("id", id).put("description", logicalDevices.get(device));
                devices.put(groupDevice);
            }
        }
        else
            return null;

        return devices;
    }
}
