/*
 * Keeps the app's selected gateway and a list of known gateways, and persists both in the private
 * SharedPreferences file named by PREFS_NAME. A single lazily created instance reads the stored
 * selection in its constructor. Later changes go through setCurrentGateway, which rewrites every
 * per-field key. Known gateways are held as comma-joined name, ID and user strings in an in-memory
 * set that is written back whole on each change and rebuilt into objects by getGateways. Binding,
 * unbinding and deleting go through API with callbacks, while the server's gateway list is
 * collected separately by parseGetMyGateways.
 */
package com.home.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.entities.devices.Gateway;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewaysManager {

    /**
     * Keys of the single-gateway fields inside the PREFS_NAME preferences file; every value is
     * stored as a string, including the demo flag and the expiry number.
     */
    public static final String PREFS_G_ID = "ID";

    private static final String PREFS_G_DEMO_EXPIRE = "expire";

    private static final String PREFS_G_IS_DEMO = "isDemo";

    public static final String PREFS_G_NAME = "name";

    public static final String PREFS_G_LOGGED_IN_USER = "LoggedInUser";

    public static final String PREFS_NAME = "Gateway";

    /**
     * Key of the string set that holds the known gateways, one "name,id,user" entry each.
     */
    public static final String PREFS_GATEWAYS = "Gateways_set";

    /**
     * Never null after construction: when no gateway is stored it holds a placeholder with ID -1.
     */
    private Gateway currentGateway;

    private static GatewaysManager instance;

    protected GatewaysManager() {
        SharedPreferences prefs = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String name = prefs.getString(PREFS_G_NAME,null);
        String id = prefs.getString(PREFS_G_ID,null);
        String isDemo = prefs.getString(PREFS_G_IS_DEMO,null);
        String expire = prefs.getString(PREFS_G_DEMO_EXPIRE,null);
        String loggedInUser =  prefs.getString(PREFS_G_LOGGED_IN_USER,null);

        // Both name and ID must be stored for a gateway to be restored. Otherwise the placeholder
        // is used and the stored gateway set is not read at all, so the set starts empty.
        if(name == null || id == null)
        {
            gateways = new HashSet<>();
            currentGateway = new Gateway(-1, null,null, false,-1);
            return;
        }

        isDemo = isDemo == null ? "false" : isDemo;
        expire = expire == null ? "-1" : expire;

        currentGateway = new Gateway(Integer.valueOf(id), name,loggedInUser, Boolean.valueOf(isDemo), Integer.valueOf(expire));
        // The stored set is copied into a new HashSet because the instance returned by
        // getStringSet must not be modified. If the key is absent, a new set is made and seeded
        // with the restored gateway unless it is a demo one, which also writes the set back
        // through addGateway.
        Set<String> storedGateways = prefs.getStringSet(PREFS_GATEWAYS,null);
        gateways = storedGateways == null ? null : new HashSet<String>(storedGateways);
        if(gateways == null){
            gateways = new HashSet<String>();
            if(!currentGateway.isDemo())
                addGateway(currentGateway);
        }
    }



    /**
     * Creates the instance on first call. The constructor reads preferences at once, so
     * MindoLifeApplication.getAppContext() must already return a context by then.
     */
    public static GatewaysManager getInstance(){
        if(instance == null){
            instance = new GatewaysManager();
        }

        return instance;
    }

    public Gateway getCurrentGateway(){
        return currentGateway;
    }


    private void saveKey_Value(String key, String value){
        SharedPreferences pref = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is on disk before the caller goes on;
        // passing null is how invalidateCurrentGateway clears a key.
        pref.edit().putString(key,value).commit();
    }

    private void saveStringSet(String key, Set<String> set){
        SharedPreferences pref = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit().putStringSet(key,set).commit();
    }

    private void saveName(String name){
        saveKey_Value(PREFS_G_NAME,name);
    }

    private void saveId(String newId){
        saveKey_Value(PREFS_G_ID,newId);
    }

    private void saveLoggedInUser(String loggedInUser){
        saveKey_Value(PREFS_G_LOGGED_IN_USER,loggedInUser);
    }

    private void saveIsDemo(boolean isDemo){
        saveKey_Value(PREFS_G_IS_DEMO,String.valueOf(isDemo));
    }

    private void saveExpireTime(int expire){
        saveKey_Value(PREFS_G_DEMO_EXPIRE,String.valueOf(expire));
    }

    /**
     * Starts the unbind call and returns without waiting. On unbind success it deletes the gateway
     * whose ID is read from the in-memory current gateway at that moment, and it reports the
     * delete's outcome to callback; an unbind failure goes straight to onFailure. The lines after
     * the call clear the stored name, ID and user at once, whatever the server replies. The
     * in-memory currentGateway and the stored demo fields are left as they were, so the delete
     * still finds the old ID.
     */
    public void invalidateCurrentGateway(final Utils.ResponseCallback<String> callback){
        API.unbindGateway(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                API.deleteGateway(GatewaysManager.getInstance().getCurrentGateway().getID(), new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(String response) {
                        callback.onFailure(response);
                    }
                });
            }

            @Override
            public void onFailure(String response) {
                callback.onFailure(response);
            }
        });

        Request.invalidateGateway();
        saveName(null);
        saveId(null);
        saveLoggedInUser(null);
    }

    /**
     * Stores a fresh Gateway built from the argument's fields rather than the argument itself,
     * then writes all five fields to preferences, after Request.invalidateGateway has run. The
     * known-gateway set is not touched here; callers add entries with addGateway.
     */
    public void setCurrentGateway(Gateway gateway){
        Request.invalidateGateway();
        currentGateway = new Gateway(gateway.getID(), gateway.getName(),gateway.getLoggedInUser(), gateway.isDemo(),gateway.getDemoSessionExpiration());

        saveName(currentGateway.getName());
        saveId(String.valueOf(currentGateway.getID()));
        saveLoggedInUser(currentGateway.getLoggedInUser());
        saveIsDemo(currentGateway.isDemo());
        saveExpireTime(currentGateway.getDemoSessionExpiration());
    }

    /**
     * Reads the stored flag instead of currentGateway, so it reflects the last value written by
     * setCurrentGateway; invalidateCurrentGateway does not clear this key.
     */
    public boolean CurrentGatewayIsDemo(){
        SharedPreferences prefs = MindoLifeApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String isDemo = prefs.getString(PREFS_G_IS_DEMO,null);
        if(isDemo == null)
            return false;
        return Boolean.valueOf(isDemo);
    }

    //region ***** My gateways section *****
    private Set<String> gateways;

    /**
     * Filled only by parseGetMyGateways and returned live by getMyGateways; it is kept apart from
     * the persisted set above.
     */
    private List<Gateway> myGateways = new ArrayList<>();

    public List<Gateway> getMyGateways() {
        return myGateways;
    }

    /**
     * Rejects gateways that fail isValid. The entry is built by string concatenation, so a null
     * user becomes the text "null" in the third field. An identical entry is not stored twice
     * because the collection is a set.
     */
    public boolean addGateway(Gateway gateway){
        if(!gateway.isValid())
            return false;

        String gatewayString = gateway.getName() + "," + gateway.getID() + "," + gateway.getLoggedInUser();
        gateways.add(gatewayString);
        saveStringSet(PREFS_GATEWAYS,gateways);
        return true;
    }

    /**
     * Rebuilds Gateway objects from the stored strings on each call and marks the one whose ID
     * equals the current gateway's. For example, "Home,7,alice" gives name Home, ID 7 and user
     * alice, and an entry with only two fields gets a null user.
     */
    public List<Gateway> getGateways(){
        ArrayList<Gateway> gwList = new ArrayList<>();
        for(String s : gateways){
            Gateway g = null;
            String[] split = s.split(",");
            if(split.length == 2) {
                g = new Gateway(Integer.valueOf(split[1]), split[0], null);
            }else {
                g = new Gateway(Integer.valueOf(split[1]), split[0], split[2]);
            }
            if(g.getID() == currentGateway.getID()) g.setSelected(true);
            gwList.add(g);
        }
        return gwList;
    }

    /**
     * Expects {"gateways": {"count": n, "gateway": [...]}}, and the array is read only when count
     * is above zero. Parsed gateways are appended to myGateways without clearing it first, and on
     * a JSONException the ones parsed so far stay.
     */
    public void parseGetMyGateways(JSONObject object){
        try {
            JSONObject response = object.getJSONObject("gateways");
            int count = response.getInt("count");

            if(count > 0 ){
                JSONArray array = response.getJSONArray("gateway");

                for(int i = 0; i < array.length(); i++){
                    Gateway gateway = new Gateway(array.getJSONObject(i));
                    myGateways.add(gateway);
                }
            }
        } catch (JSONException e) {
            Log.w("ParseError", e);
        }

        Log.i("count", myGateways.size() + "");
    }

    /**
     * Refuses the current gateway at once with onFailure and makes no server call. Otherwise the
     * server delete runs first, and only on its success is the entry whose second field equals the
     * ID removed from the set and the set saved.
     */
    public void removeGateway(final int id , final Context context, final Utils.ResponseCallback callback){
        if(currentGateway.getID() == id){
            callback.onFailure("failed");
        }else{
            API.deleteGateway(id, new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    for(String s : gateways){
                        String[] split = s.split(",");
                        if(Integer.valueOf(split[1]) == id){
                            gateways.remove(s);
                            saveStringSet(PREFS_GATEWAYS,gateways);
                            getGateways();
                            callback.onSuccess("");
                            // the set was modified, so iteration must stop here
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(String response) {
                    callback.onFailure("faild");
                }
            });
        }
    }

    //endregion

    public void setCurrentGatewayUserToNull(){
        // Clears the user on the existing object, then passes it to setCurrentGateway, which
        // copies it into a new instance and persists every field.
        currentGateway.setLoggedInUserToNull();

        setCurrentGateway(currentGateway);
    }

    public void unbindGateway(Utils.ResponseCallback<String> callback){
        API.unbindGateway(callback);
    }

    public void bindGateway(Utils.ResponseCallback<String> callback){
        API.bindGateway(callback);
    }

    /**
     * Only the user changes; ID, name and demo fields are carried over and persisted through
     * setCurrentGateway, while the known-gateway set keeps its old entry.
     */
    public void addUserToCurrentGateway(String loggedInUser){
        Gateway gateway = new Gateway(currentGateway.getID(), currentGateway.getName(),loggedInUser, currentGateway.isDemo(),currentGateway.getDemoSessionExpiration());
        setCurrentGateway(gateway);
    }

}
