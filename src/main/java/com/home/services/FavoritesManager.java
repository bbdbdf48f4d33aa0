/*
 * Keeps the in-memory list of favorite items (controls, actions, rules and groups) and keeps it in
 * step with the "Favorites" category held by UUICManager. Loading runs
 * refreshFavoritesWithOneTimeCallback, then UUICManager.getCategory, then parse, which rebuilds
 * the list from the category's JSON. It then reports to the one-time callback and to every
 * registered refresh listener. The add and remove methods change the shared list and then call
 * saveFavorites, which writes the whole list back; isInitiated decides whether that write updates
 * the category or adds it. The is*Favorite checks and getNonFavorite* lists read the same list to
 * filter items from the device, policy and group managers.
 */
package com.home.services;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.PolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Category;
import com.home.entities.UUIC.Favorites.FavoriteData;
import com.home.entities.UUIC.ItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {

    /**
     * Shared list that every method reads or changes. A refresh replaces it with a new list, so a
     * caller still holding a reference from getFavorites keeps the old list.
     */
    private ArrayList<FavoriteData> favorites = new ArrayList<FavoriteData>();
    private static final String CATEGORY_NAME = "Favorites";
    /**
     * Created on the first getInstance call, whose constructor starts a load; later calls return
     * the same instance.
     */
    public static FavoritesManager instance;
    /**
     * True once parse has read a Favorites array, and reset by clearFavorites. saveFavorites uses
     * it to choose updateUUIC over addUUIC.
     */
    private boolean isInitiated = false;
    /**
     * Listeners keyed by name, so registering a second one under the same name replaces the first.
     * Each hears every refresh outcome, and notifyFavoriteItemChanged sends them onSuccess on its
     * own.
     */
    private Map<String, Utils.ResponseCallback<String>> callbacks = new HashMap<>();

    private FavoritesManager()
    {
        // Starts the load at once, so the list stays empty until the category response arrives.
        refreshFavorites();
    }

    public static FavoritesManager getInstance()
    {
        if (instance == null)
            instance = new FavoritesManager();

        return instance;
    }

    public void refreshFavorites()
    {
        // The callback does nothing, so only the registered listeners learn the outcome of this
        // refresh.
        refreshFavoritesWithOneTimeCallback(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Expects the category data to be a JSON object holding a "Favorites" array of entries with
     * "ids" and "type". If the object or array can't be read, the one-time callback and all
     * listeners get onFailure, isInitiated stays unchanged and nothing is added. Otherwise each
     * readable entry is appended to favorites and success is reported at the end.
     */
    public void parse(Category category, final Utils.ResponseCallback<String> oneTimeCallback)
    {
        JSONArray jArr;
        try {
            jArr = new JSONObject(category.getData()).getJSONArray(CATEGORY_NAME);

            // Set as soon as the array is found, so even an empty array makes the next save update
            // the category rather than add it.
            isInitiated = true;
        }
        catch (JSONException e)
        {
            oneTimeCallback.onFailure("error");

            for (Utils.ResponseCallback<String> c : callbacks.values())
                c.onFailure("error");

            return ;
        }

        for (int i=0; i<jArr.length(); ++i)
        {
            try {
                JSONObject favoriteItem = jArr.getJSONObject(i);
                String ids = favoriteItem.getString("ids");

                ItemType itemType = null;

                try
                {
                    // Reads "type" first as an enum name, which is the form saveFavorites writes
                    // with String.valueOf.
                    itemType = ItemType.valueOf(favoriteItem.getString("type"));
                }
                catch (Exception e)
                {
                    try
                    {
                        // Falls back to reading "type" as an index into ItemType.values(). If that
                        // also fails or the index is out of range, itemType stays null and the
                        // entry is still stored.
                        itemType = ItemType.values()[favoriteItem.getInt("type")];
                    }
                    catch (Exception e1)
                    {
                        // unknown type stays null
                    }
                }

                // Entries stored with the Device type are read as Control, so the Control checks
                // in the is*Favorite and remove methods match them.
                if (itemType == ItemType.Device)
                {
                    itemType = ItemType.Control;
                }

                Integer id = null;
                Integer subId = null;

                if (ids != null)
                {
                    // ids holds either "id" or "id.subId": "12.3" gives id 12 and subId 3, and "7"
                    // gives id 7 with a null subId. A part that is not a number throws
                    // NumberFormatException, which the catch below handles like any bad entry.
                    if (ids.contains("."))
                    {
                        id = Integer.valueOf(ids.substring(0, ids.indexOf(".")));
                        subId = Integer.valueOf(ids.substring(ids.indexOf(".") + 1));
                    }
                    else {
                        id = Integer.valueOf(ids);
                    }

                    if (id != null) {
                        FavoriteData favoriteData = new FavoriteData(id, subId, itemType);
                        favorites.add(favoriteData);
                    }
                }
            }
            catch (Exception e)
            {
                // A bad entry fires onFailure on the one-time callback and all listeners, is
                // logged and is skipped; the loop goes on with the next entry.
                oneTimeCallback.onFailure("error");

                for (Utils.ResponseCallback<String> c : callbacks.values())
                    c.onFailure("error");

                Log.i("FavoritesManager", "Error parsing favoriteItem");
            }
        }

        // Reached after the loop even when some entries failed, so callers can get onFailure for
        // an entry and then onSuccess for the whole parse.
        oneTimeCallback.onSuccess("success");

        for (Utils.ResponseCallback<String> c : callbacks.values())
            c.onSuccess("success");
    }

    public void refreshFavoritesWithOneTimeCallback(final Utils.ResponseCallback<String> oneTimeCallback)
    {
        // Gives a new list before the request. onSuccess clears it again before parsing, so items
        // added while the request is pending are dropped.
        favorites = new ArrayList<>();

        Log.i("Favorites", "Count:" + favorites.size());

        UUICManager.getInstance().getCategory(CATEGORY_NAME, new Utils.ResponseCallback<Category>() {
            @Override
            public void onSuccess(Category category) {

                favorites.clear();
                parse(category, oneTimeCallback);
            }

            @Override
            public void onFailure(Category s) {
                // On failure the list stays as the new empty one made above.
                oneTimeCallback.onFailure("error");

                for (Utils.ResponseCallback<String> c : callbacks.values())
                    c.onFailure("error");
            }
        });
    }

    /**
     * Writes the whole list as {"Favorites":[{"ids":…,"type":…}]}, with type as the enum name, and
     * sends it as the Favorites category. Only the one-time callback hears the result; the
     * registered listeners are not told.
     */
    public void saveFavorites(final Utils.ResponseCallback<String> oneTimeCallback)
    {
        JSONObject favoriteFullObject = new JSONObject();
        JSONArray ar = new JSONArray();

        try
        {
            for (int i=0; i<favorites.size(); ++i)
            {
                FavoriteData favoriteItem = favorites.get(i);
                JSONObject obj = new JSONObject().put("ids", favoriteItem.getIds()).put("type", String.valueOf(favoriteItem.getType()));
                ar.put(obj);
            }

            favoriteFullObject.put(CATEGORY_NAME, ar);
            HashMap<String, Category> uuicParam = new HashMap<>();

            uuicParam.put(CATEGORY_NAME, new Category(favoriteFullObject.toString(), false));

            // After a successful parse the category exists, so it is updated. If it was never
            // loaded, or clearFavorites has run since, it is added instead.
            if (isInitiated) {
                UUICManager.getInstance().updateUUIC(uuicParam, new Utils.ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        oneTimeCallback.onSuccess("success");
                        Log.i("FavoritesManager", "Successfully updated favorites UUIC");
                    }

                    @Override
                    public void onFailure(String s) {
                        oneTimeCallback.onFailure("error");
                        Log.i("FavoritesManager", "Couldn't update favorites UUIC");
                    }
                });
            }
            else
            {
                UUICManager.getInstance().addUUIC(uuicParam, new Utils.ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        oneTimeCallback.onSuccess("success");
                        Log.i("FavoritesManager", "Successfully added favorites UUIC");
                    }

                    @Override
                    public void onFailure(String s) {
                        oneTimeCallback.onFailure("error");
                        Log.i("FavoritesManager", "Couldn't add favorites UUIC");
                    }
                });
            }
        }
        catch (JSONException e)
        {
            // Only a failure while building the JSON lands here; the remote result comes through
            // the callbacks above.
            oneTimeCallback.onFailure("error");
            Log.i("FavoritesManager", "Couldn't save favorites UUIC");
        }
    }

    public void registerRefreshCallback(String name, Utils.ResponseCallback<String> callback) {
        callbacks.put(name, callback);
    }

    public void unregisterRefreshCallback(String name)
    {
        callbacks.remove(name);
    }

    /**
     * Returns the live list, not a copy, so a caller sees later adds and removes made to that same
     * list.
     */
    public synchronized List<FavoriteData> getFavorites()
    {
        return favorites;
    }

    public void clearFavorites(Utils.ResponseCallback<String> callback)
    {
        // Makes the next saveFavorites add the category rather than update it. The in-memory list
        // is not changed here.
        isInitiated = false;
        UUICManager.getInstance().clearCategoryUUIC(CATEGORY_NAME, callback);
    }

    /**
     * Maps each widget by its runtime class: device widgets become Control, on-demand policies
     * Action, regular policies Rule and groups Group; any other widget is skipped. Unlike the
     * other add methods, no duplicate check is made. It saves once, and only when the input has
     * items.
     */
    public void addFavorites(List<WidgetData> items, Utils.ResponseCallback<String> callback)
    {
        for (WidgetData widget : items) {
            FavoriteData favoriteItem = null;

            if (widget instanceof LogicalDeviceWidgetData) {
                favoriteItem = new FavoriteData(widget.getId(), widget.getSubId(), ItemType.Control);
            }
            else if (widget instanceof OnDemandPolicyWidgetData) {
                favoriteItem = new FavoriteData(widget.getId(), widget.getSubId(), ItemType.Action);
            }
            else if (widget instanceof RegularPolicyWidgetData) {
                favoriteItem = new FavoriteData(widget.getId(), widget.getSubId(), ItemType.Rule);
            }
            else if (widget instanceof GroupWidgetData) {
                favoriteItem = new FavoriteData(widget.getId(), widget.getSubId(), ItemType.Group);
            }

            if (favoriteItem != null)
                favorites.add(favoriteItem);
        }

        if (items != null && !items.isEmpty())
            saveFavorites(callback);
    }

    /**
     * Skips groups already stored as Group favorites with the same id and stores new ones with a
     * null subId. One save covers the whole batch and runs whenever the input is non-empty.
     */
    public void addGroupFavorites(ArrayList<GroupWidgetData> groups, Utils.ResponseCallback<String> callback) {
        if (groups != null) {
            for (GroupWidgetData group : groups) {
                if (!isGroupFavorite(group)) {
                    FavoriteData favoriteItem = null;

                    if (group instanceof GroupWidgetData) {
                        favoriteItem = new FavoriteData(group.getId(), null, ItemType.Group);
                    }

                    favorites.add(favoriteItem);
                }
            }
        }

        if (groups != null && !groups.isEmpty())
            saveFavorites(callback);
    }

    /**
     * A device is checked by its id and the subId of its logical device's state partition before
     * being stored as Control. A policy is checked by id against any Action or Rule entry and
     * stored with a null subId, as Rule if regular or Action if on-demand. One save covers both
     * lists and runs if either has items, even when every item was already a favorite.
     */
    public void addFavorites(ArrayList<LogicalDeviceWidgetData> devices, ArrayList<PolicyWidgetData> policies, Utils.ResponseCallback<String> callback)
    {
        if (devices != null) {
            for (LogicalDeviceWidgetData device : devices) {
                if (!isDeviceFavorite(device)) {
                    FavoriteData favoriteItem = new FavoriteData(device.getId(), device.getSubId(), ItemType.Control);
                    favorites.add(favoriteItem);
                }
            }
        }

        if (policies != null) {
            for (PolicyWidgetData policyIe : policies) {
                if (!isPolicyFavorite(policyIe)) {
                    FavoriteData favoriteItem = null;

                    if (policyIe instanceof RegularPolicyWidgetData) {
                        favoriteItem = new FavoriteData(policyIe.getId(), null, ItemType.Rule);
                    } else if (policyIe instanceof OnDemandPolicyWidgetData) {
                        favoriteItem = new FavoriteData(policyIe.getId(), null, ItemType.Action);
                    }

                    favorites.add(favoriteItem);
                }
            }
        }

        if ((policies != null && !policies.isEmpty()) || (devices != null && !devices.isEmpty()))
            saveFavorites(callback);
    }

    public void addFavoriteDevice(LogicalDeviceWidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        // Wraps the single item in a one-element list so the duplicate check and save in
        // addFavorites apply to it.
        ArrayList<LogicalDeviceWidgetData> temp = new ArrayList<LogicalDeviceWidgetData>();
        temp.add(widgetData);

        addFavorites(temp, null, callback);
    }

    public void removeFavoriteDevice(LogicalDeviceWidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        // Removes the first Control entry with a matching id and subId, then saves. The break
        // right after the removal stops the loop before the iterator sees the changed list. If
        // nothing matches, no save runs and the callback is never called.
        for (FavoriteData favoriteItem : favorites) {
            if (favoriteItem.getType() == ItemType.Control && favoriteItem.getId() == widgetData.getId() && favoriteItem.getSubId() == widgetData.getSubId())
            {
                favorites.remove(favoriteItem);
                saveFavorites(callback);
                break;
            }
        }
    }

    public void addFavoritePolicy(PolicyWidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        ArrayList<PolicyWidgetData> temp = new ArrayList<PolicyWidgetData>();
        temp.add(widgetData);

        addFavorites(null, temp, callback);
    }

    public void addFavoriteGroup(GroupWidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        ArrayList<GroupWidgetData> temp = new ArrayList<GroupWidgetData>();
        temp.add(widgetData);

        addGroupFavorites(temp, callback);
    }

    public void removeFavoriteGroup(GroupWidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        // Matches by id among Group entries only; subId is not compared.
        for (FavoriteData favoriteItem : favorites) {
            if (favoriteItem.getType() == ItemType.Group && favoriteItem.getId() == widgetData.getId())
            {
                favorites.remove(favoriteItem);
                saveFavorites(callback);
                break;
            }
        }
    }

    public void removeFavoritePolicy(PolicyWidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        for (FavoriteData favoriteItem : favorites) {
            // An Action or a Rule entry with the same id matches, whatever kind of policy the
            // widget holds.
            if (favoriteItem.getType() == ItemType.Action || favoriteItem.getType() == ItemType.Rule)
            {
                if (favoriteItem.getId() == widgetData.getId()) {
                    favorites.remove(favoriteItem);
                    saveFavorites(callback);
                    break;
                }
            }
        }
    }

    /**
     * Widgets of any other class are ignored, and the callback is not called.
     */
    public void removeFavorite(WidgetData widgetData, Utils.ResponseCallback<String> callback)
    {
        if (widgetData instanceof LogicalDeviceWidgetData)
        {
            removeFavoriteDevice((LogicalDeviceWidgetData)widgetData, callback);
        }
        else if (widgetData instanceof PolicyWidgetData)
        {
            removeFavoritePolicy((PolicyWidgetData)widgetData, callback);
        }
        else if (widgetData instanceof GroupWidgetData)
        {
            removeFavoriteGroup((GroupWidgetData)widgetData, callback);
        }
    }

    public boolean isDeviceFavorite(LogicalDevice device)
    {
        for (FavoriteData favoriteItem : favorites) {

            // Compares against the subId of the device's state partition, so a device favorite
            // belongs to one partition.
            if (favoriteItem.getType() == ItemType.Control && favoriteItem.getId() == device.getId() && favoriteItem.getSubId() == device.getStatePartition().getSubId())
            {
                return true;
            }
        }

        return false;
    }

    public boolean isDeviceFavorite(LogicalDeviceWidgetData device)
    {
        return isDeviceFavorite(device.getLogicalDevice());
    }

    public boolean isPolicyFavorite(Policy policy)
    {
        for (FavoriteData favoriteItem : favorites) {
            // A policy counts as a favorite when any Action or Rule entry has its id.
            if (favoriteItem.getType() == ItemType.Action || favoriteItem.getType() == ItemType.Rule) {
                if (favoriteItem.getId() == policy.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isGroupFavorite(GroupWidgetData group)
    {
        return isGroupFavorite(group.getGroup());
    }

    public boolean isGroupFavorite(Group group)
    {
        for (FavoriteData favoriteItem : favorites) {
            if (favoriteItem.getType() == ItemType.Group) {
                if (favoriteItem.getId() == group.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isPolicyFavorite(PolicyWidgetData policy)
    {
        return isPolicyFavorite(policy.getPolicy());
    }

    /**
     * Grouped logical devices from DeviceManager with no matching Control entry; each check scans
     * the whole favorites list.
     */
    public ArrayList<LogicalDevice> getNonFavoriteControls()
    {
        ArrayList<LogicalDevice> list = new ArrayList<>();
        List<LogicalDevice> controls = DeviceManager.getInstance().getGroupedLogicalDevices();

        for (LogicalDevice control : controls) {
            if (!isDeviceFavorite(control))
                list.add(control);
        }

        return list;
    }

    public ArrayList<Policy> getNonFavoriteActions()
    {
        ArrayList<Policy> list = new ArrayList<>();
        ArrayList<Policy> actions = PolicyManager.getInstance().getOnDemandPolicies();

        for (Policy action : actions) {
            if (!isPolicyFavorite(action))
                list.add(action);
        }

        return list;
    }

    /**
     * Non-administrative groups from GroupManager, filtered against the Group entries.
     */
    public ArrayList<Group> getNonFavoriteGroups()
    {
        ArrayList<Group> list = new ArrayList<>();
        List<Group> groups = GroupManager.getInstance().getGroupsWithoutAdministrative();

        for (Group group : groups) {
            if (!isGroupFavorite(group))
                list.add(group);
        }

        return list;
    }

    /**
     * Because isPolicyFavorite accepts either kind, an Action entry with the same id also hides a
     * rule from this list.
     */
    public ArrayList<Policy> getNonFavoriteRules()
    {
        ArrayList<Policy> list = new ArrayList<>();
        ArrayList<Policy> policies = PolicyManager.getInstance().getRegularPolicies();

        for (Policy policy : policies) {
            if (!isPolicyFavorite(policy))
                list.add(policy);
        }

        return list;
    }

    /**
     * Empties the list in place without saving and without touching isInitiated, so the stored
     * category keeps its items.
     */
    public synchronized void clearCache()
    {
        favorites.clear();
    }

    /**
     * Lets code outside a refresh wake the listeners; they get onSuccess with an empty string
     * instead of "success".
     */
    public void notifyFavoriteItemChanged()
    {
        for (Utils.ResponseCallback<String> c : callbacks.values())
            c.onSuccess("");
    }
}
