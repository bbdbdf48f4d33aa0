/*
 * Base user record holding id, names, last login and role, filled from arguments or from a JSON
 * object. delete asks the API to remove the user by id. Subclasses set the role after the JSON
 * parse.
 */
package com.home.entities.Users;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.API;

import org.json.JSONObject;

public class User
{
    public enum RoleStatus {
        Administrator, Regular, Child;
        /**
         * Looks up display text keyed by the lower-case constant name, e.g. Child uses "child".
         */
        public String enumName() {
            return StringHolder.getInstance().getString(this.name().toLowerCase());
        }
    }

    protected int id;
    protected String displayName;
    protected String userName;
    protected String lastLogin;
    protected RoleStatus roleStatus;

    public User(int id,  String displayName, String userName, String lastLogin, RoleStatus roleStatus)
    {
        this.id = id;
        this.displayName = displayName;
        this.userName = userName;
        this.lastLogin = lastLogin;
        this.roleStatus = roleStatus;
    }

    public User(JSONObject userJson)
    {
        try
        {
            // Fields are read in this order and the first failure stops the rest: a missing
            // "lastLogin" leaves lastLogin and userName null while id and displayName are set. The
            // error is only logged.
            id = Integer.parseInt(userJson.getString("userId"));
            displayName = userJson.getString("displayName");
            lastLogin = userJson.getString("lastLogin");
            userName = userJson.getString("username");
        }
        catch (Exception e) {
            Log.w("user",e);
        }
    }

    public int getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getUserName()
    {
        return userName;
    }

    public RoleStatus getRoleStatus()
    {
        return roleStatus;
    }

    public void delete(final Utils.ResponseCallback<String> callback)
    {
        // The API's own response and error text are dropped; the caller always gets "Success" or
        // "Error".
        API.removeUser(id+"",new Utils.ResponseCallback<String>(){
            @Override
            public void onSuccess(String response) {
               callback.onSuccess("Success");
            }

            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure("Error");
            }
        });

    }

}
