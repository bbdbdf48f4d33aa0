/*
 * Wraps the user-related API calls and keeps two pieces of state: the user list from the last
 * getUsers call and the logged-in user set by isLoggedInUser. Most methods only pass the API
 * result straight to the caller's callback. isLoggedInUser also updates the current gateway's
 * user, and on any failure sends the app to LoginActivity.
 */
package com.home.services;

import android.content.Intent;
import android.util.Log;

import com.home.Factories.UserFactory;
import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Users.RegularUser;
import com.home.entities.Users.User;
import com.home.smarthome.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersManager {

    protected UsersManager() {
    }

    public static UsersManager instance = null;
    /**
     * Creates the shared instance on first call and returns that same instance afterwards.
     */
    public static UsersManager getInstance() {
        if (instance == null)
            instance = new UsersManager();
        return instance;
    }
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Placeholder with id -1 and empty fields, so getLogInUser returns this rather than null until
     * isLoggedInUser succeeds.
     */
    private User logInUser = new RegularUser(-1,"","","",User.RoleStatus.Regular);


    public void getUsers(final Utils.ResponseCallback<String> callback){
        // The list is replaced before the request, so until the response arrives (or after a
        // failure) getUsersArray returns an empty list.
        this.users = new ArrayList<>();
        API.getUsers(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONArray jsonArray;
                try {
                    JSONObject json_response = new JSONObject(response);
                    // Users are expected under "users" then "user" as an array; each entry is
                    // built by UserFactory.
                    jsonArray = json_response.getJSONObject("users").getJSONArray("user");
                    for (int i=0; i <jsonArray.length();i++) {
                        User user = UserFactory.Create(jsonArray.getJSONObject(i));
                        users.add(user);
                    }
                    Log.i("WebServices", users.toString());
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    // A parse error still reports success, so the list may hold only the users
                    // parsed before the error, or none at all.
                    callback.onSuccess(response);
                    Log.i("WebServices", e.toString());
                }
            }
            @Override
            public void onFailure(String response) {
                callback.onFailure(response);
            }
        });
    }

    public void changePassword(String userName, String newPassword, String oldPassword, final Utils.ResponseCallback<String> callback){
        API.changePassword(userName, newPassword, oldPassword, new Utils.ResponseCallback<String>() {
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

    public void changeDisplayName(String userName, String displayName, final Utils.ResponseCallback<String> callback){
        API.changeDisplayName(userName, displayName, new Utils.ResponseCallback<String>() {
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

    public void changeRole(String userName, String role, final Utils.ResponseCallback<String> callback){
        API.changeRole(userName, role, new Utils.ResponseCallback<String>() {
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

    /**
     * On success, stores the user built from "loggedInUser" and hands its JSON to the current
     * gateway. A missing or malformed entry is handled like a failed request.
     */
    public void isLoggedInUser(final Utils.ResponseCallback<String> callback){
        API.isLoggedInUser(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject loggedUser = jsonResponse.getJSONObject("loggedInUser");
                    logInUser = UserFactory.Create(loggedUser);
                    GatewaysManager.getInstance().addUserToCurrentGateway(loggedUser.toString());
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    // The gateway's user is cleared and LoginActivity is started from the
                    // application context, which needs FLAG_ACTIVITY_NEW_TASK because that context
                    // is not an Activity.
                    GatewaysManager.getInstance().setCurrentGatewayUserToNull();
                    Intent i = new Intent(MindoLifeApplication.getAppContext(), LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MindoLifeApplication.getAppContext().startActivity(i);
                    callback.onFailure(response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                GatewaysManager.getInstance().setCurrentGatewayUserToNull();
                Intent i = new Intent(MindoLifeApplication.getAppContext(), LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MindoLifeApplication.getAppContext().startActivity(i);
                callback.onFailure(response);
            }
        });
    }

    public void addUser(String userName,String password,String displayName,String role ,final Utils.ResponseCallback<String> callback){
        API.addUser(userName,password,displayName,role, new Utils.ResponseCallback<String>() {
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


    /**
     * Returns the live list field, so the caller sees it refilled when getUsers runs again.
     */
    public ArrayList<User> getUsersArray(){return users;}
    /**
     * Returns the stored user: the placeholder until a login check succeeds, then whatever
     * UserFactory built.
     */
    public User getLogInUser(){
        if (logInUser !=null) return logInUser;
        return null;}
}
