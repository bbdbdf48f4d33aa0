/*
 * Keeps the per-category UUIC data of this client in a static in-memory map backed by a persisted
 * store in CacheManager, and talks to the API to read, add, update and clear it. Reads go through
 * three tiers in order: the memory map, then the persisted entries listed in a comma-separated
 * index string, then the network. Each async method has a synchronous twin that blocks on a
 * CountDownLatch until the async callback fires. Successful writes and fetches go through
 * updateCache, which keeps the memory map, the per-category stored entries and the index string in
 * step, while clearCache and clearCategoryCache remove them again.
 */
package com.home.services;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.entities.UUIC.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UUICManager {
    /**
     * Only the ordinal is sent to the API, so the order here fixes the values sent: ALL_CLIENTS is
     * 0, THIS_DEVICE is 1 and CATEGORY is 2. Reordering the constants changes what every request
     * asks for.
     */
    private enum RequestMode {
        ALL_CLIENTS, THIS_DEVICE, CATEGORY
    }

    /**
     * Store key of the index string, which holds the cached category names joined by commas (for
     * example "lights,alarm"); each name is also the store key of that category's own entry.
     */
    public final static String UUIC = "UUICCategories";

    protected UUICManager() {}
    public static UUICManager instance = null;
    /**
     * Creates the shared instance on first call and returns that same instance afterwards; the
     * protected constructor keeps other classes outside the package and subclasses from building
     * their own.
     */
    public static UUICManager getInstance() {
        if (instance == null)
            instance = new UUICManager();
        return instance;
    }

    /**
     * Holds the last callback passed to loadUUIC; it is static, so a later call replaces it for
     * every instance.
     */
    private static Utils.ResponseCallback<String> registeredCallback;
    /**
     * Static so all instances share one map; null means nothing has been loaded yet, and
     * updateCache needs it to be non-null.
     */
    private static Map<String, Category> cachedUUIC;
    /**
     * True until the map is filled from the store or the network, and set back to true by
     * clearCache, so getLocalUUIC skips the memory map while it holds stale or emptied data.
     */
    private boolean isCacheCleared = true;

    /**
     *  Loads this client's UUIC into the cache; when nothing was cached, fetches all clients' UUIC.
     */
    public void loadUUIC(final Utils.ResponseCallback<String> callback) {
        registerCallback(callback);
        // Setting the map to null makes getLocalUUIC skip its memory tier and reload from the
        // store or the network.
        UUICManager.cachedUUIC = null;
        this.getLocalUUIC(new Utils.ResponseCallback<Map<String, Category>>() {
            @Override
            public void onSuccess(Map<String, Category> response) {
                // getLocalUUIC assigns cachedUUIC on each of its success paths; only when it is
                // still null here does this start with an empty map and fall back to the
                // all-clients request.
                if (cachedUUIC == null) {
                    cachedUUIC = new HashMap<>();
                    getAllClientsUUIC(new Utils.ResponseCallback<List<Map<String, Object>>>() {
                        @Override
                        public void onSuccess(List<Map<String, Object>> response) {
                            callback.onSuccess("success");
                        }
                        @Override
                        public void onFailure(List<Map<String, Object>> response) {
                            callback.onFailure("error");
                        }
                    });
                } else callback.onSuccess("success");
            }
            @Override
            public void onFailure(Map<String, Category> response) {
                // The map is left empty rather than null so later updateCache and clear calls can
                // use it.
                cachedUUIC = new HashMap<>();
                callback.onFailure("error");
            }
        });
    }

    /**
     * Single function of one category, synchronous using.
     */
    public Category getCategory(String categoryName) {
        // Blocks the calling thread until the async getCategory reports, so it must not run on the
        // thread that delivers that callback.
        final CountDownLatch latch = new CountDownLatch(1);
        // Filled by copying data and isShared from the response; on failure it stays empty, isNull
        // reports that, and null is returned instead.
        final Category category = new Category();
        this.getCategory(categoryName, new Utils.ResponseCallback<Category>() {
            @Override
            public void onSuccess(Category response) {
                category.setData(response.getData());
                category.setIsShared(response.isShared());
                latch.countDown();
            }

            @Override
            public void onFailure(Category response) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {}
        return (category.isNull()) ? null : category;
    }
    /**
     * Answers from the memory map first, then from the persisted entry, and only then asks the API
     * in CATEGORY mode; only the network path writes to the cache.
     */
    public void getCategory(final String categoryName, final Utils.ResponseCallback<Category> callback) {
        if (cachedUUIC != null && cachedUUIC.containsKey(categoryName)) {
            callback.onSuccess(cachedUUIC.get(categoryName));
            return;
        }
        Category retrievedUUIC = CacheManager.getInstance().getStoredCacheableOrDefault(categoryName, Category.class, null);
        if (retrievedUUIC != null) {
            callback.onSuccess(retrievedUUIC);
            // After a store hit the synchronous getLocalUUIC refills the memory map from the
            // store, so the next lookup is served from memory; this blocks until that load
            // reports.
            getLocalUUIC();
            return;
        }
        API.getUUIC(RequestMode.CATEGORY.ordinal(), categoryName, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json_response = new JSONObject(response);
                    JSONObject json;
                    String name = "";
                    json = new JSONObject();
                    Iterator<?> keys = json_response.keys();
                    Category category = new Category();
                    // The response holds one entry named after the category plus an "isShared"
                    // flag, for example {"lights":"...","isShared":true}, which gives name
                    // "lights" and shared true. Each other key overwrites data and name, so when
                    // there are several, the last one iterated wins.
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (!key.equals("isShared")) {
                            category.setData(json_response.getString(key));
                            name = key;
                        }
                        else {
                            category.setIsShared(json_response.getBoolean(key));
                        }
                    }
                    // A response with no usable data counts as a failure and nothing is cached.
                    if (category.isNull()) {
                        callback.onFailure(null);
                    }
                    else {
                        // Wrapped in a one-entry map because updateCache takes a map and also
                        // rewrites the index string.
                        Map<String, Category> map = new HashMap<>();
                        map.put(name, category);
                        updateCache(map);
                        callback.onSuccess(category);
                        Log.i("getUUIC", "successfully received a category UUIC: " + json_response);
                    }
                } catch (JSONException e) {
                    callback.onFailure(null);
                    Log.i("UUICManager", "Couldn't get UUIC data");
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(null);
                Log.i("UUICManager", "Couldn't get UUIC data");
            }
        });
    }

    /**
     * @return this client's UUIC map, synchronous using.
     */
    public Map<String, Category> getLocalUUIC() {
        // Copies the result into a new map and returns null for both a failed request and an empty
        // result, so callers cannot tell the two apart.
        final CountDownLatch latch = new CountDownLatch(1);
        final Map<String, Category> deviceUUIC = new HashMap<>();
        this.getLocalUUIC(new Utils.ResponseCallback<Map<String, Category>>() {
            @Override
            public void onSuccess(Map<String, Category> response) {
                for (String key : response.keySet()) {
                    deviceUUIC.put(key, response.get(key));
                }
                latch.countDown();
            }
            @Override
            public void onFailure(Map<String, Category> response) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {}
        return (deviceUUIC.size() > 0) ? deviceUUIC : null;
    }

    /**
     * Memory is used only when it is loaded and not marked cleared. Otherwise the index string
     * lists the names to reload from the store, and names whose entry is missing are skipped. With
     * no index stored, the map comes from the API in THIS_DEVICE mode.
     */
    public void getLocalUUIC(final Utils.ResponseCallback<Map<String, Category>> callback) {
        if (cachedUUIC != null && !isCacheCleared) {
            callback.onSuccess(cachedUUIC);
            return;
        }
        String storedCategories = CacheManager.getInstance().getStoredStringOrNull(UUIC);
        if (storedCategories != null) {
            isCacheCleared = false;
            cachedUUIC = new HashMap<>();
            for (String category : storedCategories.split(",")) {
                Category storedCategory = CacheManager.getInstance().getStoredCacheableOrDefault(category, Category.class, null);
                if (storedCategory != null) cachedUUIC.put(category, storedCategory);
            }
            callback.onSuccess(cachedUUIC);
            return;
        }
        API.getUUIC(RequestMode.THIS_DEVICE.ordinal(), null, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json_response = new JSONObject(response);
                    JSONObject json;
                    isCacheCleared = false;
                    Map<String, Category> map = new HashMap<>();
                    Iterator<?> keys = json_response.keys();
                    // Each top-level key is a category name mapped to an object such as
                    // {"data":"...","isShared":false}; any key other than "data" is read as the
                    // boolean flag, so a non-boolean extra key raises JSONException and fails the
                    // whole load.
                    while(keys.hasNext()) {
                        String name = (String) keys.next();
                        json = json_response.getJSONObject(name);
                        Iterator<?> keys1 =  json.keys();
                        Category category = new Category();
                        while (keys1.hasNext()) {
                            String key1 = (String) keys1.next();
                            if(key1.equals("data")) {
                                category.setData(json.getString(key1));
                            }
                            else {
                                category.setIsShared(json.getBoolean(key1));
                            }
                        }
                        // Categories without data are dropped, so they appear neither in the
                        // result nor in the cache.
                        if (!category.isNull()) {
                            map.put(name, category);
                        }
                    }
                    // The memory map gets a copy before updateCache runs. updateCache then finds
                    // every key already present, deletes each stored entry and writes it again, so
                    // the store and the index end up matching the response.
                    cachedUUIC = new HashMap<>(map);
                    updateCache(map);
                    callback.onSuccess(map);
                    Log.i("getUUIC", "successfully received this client's UUIC: " + json_response);
                } catch (JSONException e) {
                    callback.onFailure(null);
                    Log.i("UUICManager", "Couldn't get UUIC data");
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(null);
                Log.i("UUICManager", "Couldn't get UUIC data");
            }
        });
    }

    /**
     * Receives all users UUIC, synchronous using.
     */
    public List<Map<String, Object>> getAllClientsUUIC() {
        final CountDownLatch latch = new CountDownLatch(1);
        final List<Map<String, Object>> clientsUUIC = new ArrayList<>();
        this.getAllClientsUUIC(new Utils.ResponseCallback<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> response) {
                // Turns each flat client map into {"clientName": name, "categories": all other
                // entries}, so callers get the name apart from the Category values.
                for (Map<String, Object> client : response) {
                    Map<String, Object> clientMap = new HashMap<>();
                    clientMap.put("clientName", client.get("clientName"));
                    Map<String, Object> categories = new HashMap<>(client);
                    categories.remove("clientName");
                    clientMap.put("categories", categories);
                    clientsUUIC.add(clientMap);
                }
                latch.countDown();
            }
            @Override
            public void onFailure(List<Map<String, Object>> response) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {}
        return (clientsUUIC.size() > 0) ? clientsUUIC : null;
    }
    /**
     * Always goes to the API in ALL_CLIENTS mode and never reads or writes the cache. The response
     * must hold a "response" array of objects, each with "clientName" and a "categories" object; a
     * missing key in any client makes the whole call fail.
     */
    public void getAllClientsUUIC(final Utils.ResponseCallback<List<Map<String,Object>>> callback) {
        API.getUUIC(RequestMode.ALL_CLIENTS.ordinal(), null, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json_response = new JSONObject(response);
                    JSONArray jsonArray = json_response.getJSONArray("response");
                    List<Map<String, Object>> allClientsUUIC = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject clientJSON = jsonArray.getJSONObject(i);
                        String clientName = clientJSON.getString("clientName");
                        JSONObject json = clientJSON.getJSONObject("categories");
                        // Each client becomes one flat map: "clientName" holds the name, and every
                        // other key is a category name mapped to its Category.
                        Map<String, Object> clientUUIC = new HashMap<>();
                        clientUUIC.put("clientName", clientName);
                        JSONObject j;
                        Iterator<?> keys = json.keys();
                        while(keys.hasNext()) {
                            String name = (String) keys.next();
                            j = json.getJSONObject(name);
                            Iterator<?> keys1 = j.keys();
                            Category category = new Category();
                            while (keys1.hasNext()) {
                                String key1 = (String) keys1.next();
                                if(key1.equals("data")) {
                                    category.setData(j.getString(key1));
                                }
                                else {
                                    category.setIsShared(j.getBoolean(key1));
                                }
                            }
                            if (!category.isNull()) clientUUIC.put(name, category);
                        }
                        allClientsUUIC.add(clientUUIC);
                    }
                    callback.onSuccess(allClientsUUIC);
                    Log.i("getUUIC", "successfully received all clients UUIC." + json_response);
                } catch (JSONException e) {
                    callback.onFailure(null);
                    Log.i("UUICManager", "Couldn't get UUIC data");
                }
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(null);
                Log.i("UUICManager", "Couldn't get UUIC data");
            }
        });
    }

    /**
     * Each category's data string is parsed into a JSON object before sending. If parsing fails,
     * that category is logged and left out of the request, and the request is still sent with the
     * others.
     */
    public void addUUIC(final Map<String, Category> uuicToAdd, final Utils.ResponseCallback<String> callback) {
        JSONObject uuicToAddJson = new JSONObject();
        for (String category : uuicToAdd.keySet()) {
            try {
                uuicToAddJson.put(category, new JSONObject()
                        .put("data", new JSONObject(uuicToAdd.get(category).getData()))
                        .put("isShared", uuicToAdd.get(category).isShared()));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("addUUIC", "Couldn't add category " + category);
            }
        }
        // addUUIC passes true here and updateUUIC passes false; on success both write the whole
        // input map to the cache, which needs cachedUUIC to be loaded.
        API.setUUIC(uuicToAddJson.toString(), true, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                updateCache(uuicToAdd);
                callback.onSuccess(response);
                Log.i("UUICManager", "Added UUIC data successfully");
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(response);
                Log.i("UUICManager", "Couldn't add UUIC data");
            }
        });
    }

    /**
     * Unlike addUUIC, sends each data value as the raw string without parsing it as JSON.
     */
    public void updateUUIC(final Map<String, Category> uuicToAdd, final Utils.ResponseCallback<String> callback) {
        JSONObject uuicToAddJson = new JSONObject();
        for (String category : uuicToAdd.keySet()) {
            try {
                uuicToAddJson.put(category, new JSONObject()
                        .put("data", uuicToAdd.get(category).getData())
                        .put("isShared", uuicToAdd.get(category).isShared())
                );
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("addUUIC", "Couldn't update category " + category);
            }
        }
        API.setUUIC(uuicToAddJson.toString(), false, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                updateCache(uuicToAdd);
                callback.onSuccess(response);
                Log.i("UUICManager", "Added UUIC data successfully");
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(response);
                Log.i("UUICManager", "Couldn't add UUIC data");
            }
        });
    }

    /**
     * Local cache entries are removed only after the server confirms the clear, so a failed
     * request leaves the cache as it was.
     */
    public void clearCategoryUUIC(final String categoryName, final Utils.ResponseCallback<String> callback) {
        API.clearUUIC(RequestMode.CATEGORY.ordinal(), categoryName, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                clearCategoryCache(categoryName);
                callback.onSuccess(response);
                Log.i("UUICManager", "Cleared UUIC data successfully");
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(response);
                Log.i("UUICManager", "Couldn't clear UUIC data");
            }
        });
    }

    /**
     * On success clearCache wipes the whole local cache, including the favorites and arrangement
     * caches.
     */
    public void clearUUIC(final Utils.ResponseCallback<String> callback) {
        API.clearUUIC(RequestMode.THIS_DEVICE.ordinal(), null, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                clearCache();
                callback.onSuccess(response);
                Log.i("UUICManager", "Cleared UUIC data successfully");
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(response);
                Log.i("UUICManager", "Couldn't clear UUIC data");
            }
        });
    }

    /// Caching methods
    private void updateCache(Map<String, Category> uuicToAdd) {
        for (String key : uuicToAdd.keySet()) {
            if (cachedUUIC.containsKey(key)) {
                cachedUUIC.remove(key);
                CacheManager.getInstance().clearStoredCache(key);
            }
            cachedUUIC.put(key, uuicToAdd.get(key));
            CacheManager.getInstance().editStoredCacheable(key, Category.class, uuicToAdd.get(key));
            CacheManager.getInstance().editStoredString(UUIC, generateUUICString());
        }
    }
    /**
     * A null name does nothing. The stored entry is deleted and the index string rewritten from
     * the memory map before the name is removed from that map.
     */
    private void clearCategoryCache(String categoryName) {
        if (categoryName != null) {
            CacheManager.getInstance().clearStoredCache(categoryName);
            CacheManager.getInstance().editStoredString(UUIC, generateUUICString());
            if (cachedUUIC.containsKey(categoryName)) cachedUUIC.remove(categoryName);
        }
    }
    /**
     * The index is read before it is deleted, because it is the only list of per-category store
     * keys to clear. Marking the cache cleared makes the next getLocalUUIC skip the now-empty
     * memory map.
     */
    public void clearCache() {
        cachedUUIC = new HashMap<>();
        isCacheCleared = true;
        String categories = CacheManager.getInstance().getStoredStringOrDefault(UUIC, "");
        CacheManager.getInstance().clearStoredCache(UUIC);
        for (String category : categories.split(",")) {
            CacheManager.getInstance().clearStoredCache(category);
        }
        FavoritesManager.getInstance().clearCache();
        ArrangementManager.getInstance().clearCache();
    }
    private void registerCallback(Utils.ResponseCallback<String> callback) {
        registeredCallback = callback;
    }
    /**
     * Builds ",a,b" from keys a and b and drops the leading comma to give "a,b"; an empty map
     * gives "". Order follows HashMap iteration.
     */
    private String generateUUICString() {
        String UUICstring = "";
        for (String key : cachedUUIC.keySet()) {
            UUICstring += "," + key;
        }
        return UUICstring.isEmpty() ? "" : UUICstring.substring(1);
    }
}
