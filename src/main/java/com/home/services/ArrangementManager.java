/*
 * Keeps an in-memory map from room name to Arrangement, loaded from and written back to the
 * "Arrangement" category held by UUICManager. The first getInstance call builds the singleton, and
 * its constructor starts an asynchronous refresh that rebuilds the map from the category's JSON.
 * Each mutating method edits the map and then saves the whole map, choosing updateUUIC or addUUIC
 * from isInitiated. Every listener in refreshCallbacks hears each refresh outcome, while a save
 * notifies only the listener registered under its toWhom name. Outcomes are reported as the
 * strings "success" or "error".
 */
package com.home.services;

import android.util.Log;

import com.home.Utils.Utils.ResponseCallback;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangement;
import com.home.entities.UUIC.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrangementManager {
    public static ArrangementManager instance;
    private static final String CATEGORY_NAME = "Arrangement";
    private Map<String, Arrangement> arrangements;
    /**
     * Becomes true when a category fetch returns or when a non-empty arrangement is saved, and
     * clearArrangements resets it; while true, saves call updateUUIC, otherwise addUUIC.
     */
    private boolean isInitiated;
    /**
     * Keyed by a caller-chosen name, so registering the same name again replaces the earlier
     * listener.
     */
    private Map<String, ResponseCallback<String>> refreshCallbacks;

    public static ArrangementManager getInstance() {
        if (instance == null) {
            instance = new ArrangementManager();
        }
        return instance;
    }

    private ArrangementManager() {
        arrangements = new HashMap<>();
        isInitiated = false;
        refreshCallbacks = new HashMap<>();
        // The refresh is asynchronous, so getArrangement returns null for every room until the
        // category arrives.
        refreshArrangements();
    }

    public void refreshArrangements() {
        // The one-time callback does nothing, so the outcome reaches only the registered
        // listeners.
        refreshArrangementWithOneTimeCallback(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String object) {
            }

            @Override
            public void onFailure(String object) {
            }
        });
    }

    public void refreshArrangementWithOneTimeCallback(final ResponseCallback<String> callback) {
        // The map is replaced before the fetch, so reads made before the response see no
        // arrangements, and on failure the map stays empty.
        arrangements = new HashMap<>();
        UUICManager.getInstance().getCategory(CATEGORY_NAME, new ResponseCallback<Category>() {
            @Override
            public void onSuccess(Category object) {
                // Set before parsing, so a parse failure still leaves it true and later saves go
                // through updateUUIC.
                isInitiated = true;
                try {
                    JSONObject catObj = new JSONObject(object.getData());
                    // Accepts data either wrapped under the "Arrangement" key or holding the rooms
                    // directly. Both {"Arrangement":{"Kitchen":[...]}} and {"Kitchen":[...]} yield
                    // one entry "Kitchen"; a missing or JSON-null key means the object is used as
                    // is.
                    catObj = catObj.isNull(CATEGORY_NAME) ? catObj : catObj.getJSONObject(CATEGORY_NAME);
                    Iterator<String> i = catObj.keys();
                    while (i.hasNext()) {
                        String key = i.next();
                        // Every value must be a JSON array; a non-array throws into the catch
                        // below, and rooms already put into the map stay there.
                        JSONArray arrangableData = catObj.getJSONArray(key);
                        Arrangement arrangement = new Arrangement(key, arrangableData);
                        arrangements.put(key, arrangement);
                    }
                } catch (Exception e) {
                    // The one-time callback is told first, then each registered listener, and the
                    // method returns before the success path runs.
                    callback.onFailure("error");
                    for (ResponseCallback<String> c : refreshCallbacks.values()) {
                        c.onFailure("error");
                    }
                    Log.i("ArrangementManager", "Error parsing Arrangement");
                    return;
                }
                callback.onSuccess("success");
                for (ResponseCallback<String> c : refreshCallbacks.values()) {
                    c.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Category object) {
                callback.onFailure("error");
                for (ResponseCallback<String> c : refreshCallbacks.values()) {
                    c.onFailure("error");
                }
            }
        });
    }

    public void saveArrangements(final String toWhom) {
        saveArrangements(toWhom, null);
    }

    /**
     * Serializes every room, not only the changed one, into a single Category stored under
     * "Arrangement"; a map with rooms A and B becomes {"A":[...],"B":[...]}.
     */
    private void saveArrangements(final String toWhom, final ResponseCallback<String> extraCallback) {
        JSONObject arrangementJson = new JSONObject();
        try {
            for (Map.Entry<String, Arrangement> entry : arrangements.entrySet()) {
                arrangementJson.put(entry.getKey(), entry.getValue().parseArrangement());
            }
            Map<String, Category> categoryMap = new HashMap<>();
            Category arrangementCategory = new Category(arrangementJson.toString(), false);
            categoryMap.put(CATEGORY_NAME, arrangementCategory);

            if (isInitiated) {
                UUICManager.getInstance().updateUUIC(categoryMap, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        // Only the listener registered under toWhom is notified of a save; other
                        // listeners hear nothing.
                        if (refreshCallbacks.containsKey(toWhom)) {
                            refreshCallbacks.get(toWhom).onSuccess("success");
                        }
                        Log.i("ArrangementsManager", "Successfully updated arrangement UUIC");
                        if (extraCallback != null) extraCallback.onSuccess("success");
                    }

                    @Override
                    public void onFailure(String object) {
                        if (refreshCallbacks.containsKey(toWhom)) {
                            refreshCallbacks.get(toWhom).onFailure("error");
                        }
                        Log.i("ArrangementsManager", "Couldn't update arrangement UUIC");
                        if (extraCallback != null) extraCallback.onFailure("error");
                    }
                });
            } else {
                UUICManager.getInstance().addUUIC(categoryMap, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        if (refreshCallbacks.containsKey(toWhom)) {
                            refreshCallbacks.get(toWhom).onSuccess("success");
                        }
                        Log.i("ArrangementsManager", "Successfully saveed arrangement UUIC");
                        if (extraCallback != null) extraCallback.onSuccess("success");
                    }

                    @Override
                    public void onFailure(String object) {
                        if (refreshCallbacks.containsKey(toWhom)) {
                            refreshCallbacks.get(toWhom).onFailure("error");
                        }
                        Log.i("ArrangementsManager", "Couldn't save arrangement UUIC");
                        if (extraCallback != null) extraCallback.onFailure("error");
                    }
                });
            }
        } catch (JSONException e) {
            // A serialization failure ends the save before any UUICManager call, and the extra
            // callback is told before the listener.
            if (extraCallback != null) extraCallback.onFailure("error");
            if (refreshCallbacks.containsKey(toWhom)) {
                refreshCallbacks.get(toWhom).onFailure("error");
            }
            Log.i("ArrangementsManager", "Couldn't save arrangement UUIC");
        }

    }

    /**
     * Saves from room edits pass the room name as toWhom, so a listener hears about them only when
     * registered under that room name.
     */
    public void registerRefreshCallback(String className, ResponseCallback<String> callback) {
        refreshCallbacks.put(className, callback);
    }

    public void unregisterRefreshCallback(String className) {
        refreshCallbacks.remove(className);
    }

    /**
     * Returns null for an unknown room and for any room before the first refresh has filled the
     * map.
     */
    public synchronized Arrangement getArrangement(String roomName) {
        if (arrangements.containsKey(roomName)) {
            return arrangements.get(roomName);
        }
        return null;
    }

    public void clearArrangements(ResponseCallback<String> callback) {
        // Only the stored category is cleared and the next save goes through addUUIC; the
        // in-memory map is emptied separately by clearCache.
        isInitiated = false;
        UUICManager.getInstance().clearCategoryUUIC(CATEGORY_NAME, callback);
    }

    public void addArrangement(final String roomName, List<ArrangableItem> items, final ResponseCallback<String> callback) {
        // Any arrangement already stored for this room is discarded in favour of this new one.
        Arrangement arrangement = new Arrangement(roomName, items);
        if (arrangements.containsKey(roomName)) {
            arrangements.remove(roomName);
        }
        arrangements.put(roomName, arrangement);
        // A null or empty list is kept in memory only and reported as success at once. A non-empty
        // list is saved, and isInitiated is set right after the save starts, before its result
        // arrives.
        if (items != null && !items.isEmpty()) {
            saveArrangements(roomName, callback);
            isInitiated = true;
        } else {
            callback.onSuccess("success");
        }
    }

    /**
     * For a known room the item is appended and saved with no result callback. Otherwise a
     * one-item arrangement is created through addArrangement, which saves it because its list is
     * non-empty.
     */
    public void addItemToArrangement(String roomName, ArrangableItem item) {
        if (arrangements.containsKey(roomName)) {
            arrangements.get(roomName).addArrangableItem(item);
            saveArrangements(roomName);
        } else {
            List<ArrangableItem> items = new ArrayList<>();
            items.add(item);
            addArrangement(roomName, items, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String object) {
                }

                @Override
                public void onFailure(String object) {
                }
            });
        }
    }

    /**
     * Unknown rooms are ignored and nothing is saved.
     */
    public void removeItemFromArrangement(String roomName, ArrangableItem item) {
        if (arrangements.containsKey(roomName)) {
            arrangements.get(roomName).removeArrangableItem(item);
            saveArrangements(roomName);
        }
    }

    /**
     * The from and to positions are handed to the arrangement unchecked; unknown rooms are
     * ignored.
     */
    public void changeArrangement(String roomName, int from, int to) {
        if (arrangements.containsKey(roomName)) {
            arrangements.get(roomName).changeArrangement(from, to);
            saveArrangements(roomName);
        }
    }

    /**
     * Empties only the in-memory map; the stored category stays until the next save or
     * clearArrangements.
     */
    public synchronized void clearCache() {
        arrangements.clear();
    }

    /**
     * Pushes a success signal to one listener without fetching or saving anything.
     */
    public void notifyArrangementChanged(String toWhom) {
        if (refreshCallbacks.containsKey(toWhom)) {
            refreshCallbacks.get(toWhom).onSuccess("success");
        }
    }
}
