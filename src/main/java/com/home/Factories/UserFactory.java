/*
 * Creates a user of the class named by the JSON "role" field, which must equal a RoleStatus
 * constant exactly, such as "Child". A missing role or an unknown name is caught and returns null,
 * and any role without a case below also leaves the result null.
 */
package com.home.Factories;

import com.home.entities.Users.AdministratorUser;
import com.home.entities.Users.ChildUser;
import com.home.entities.Users.RegularUser;
import com.home.entities.Users.User;

import org.json.JSONObject;

public class UserFactory {
    public static User Create(JSONObject userJSON) {
        User.RoleStatus role = User.RoleStatus.Administrator;

        try{
            role = User.RoleStatus.valueOf(userJSON.getString("role"));
        } catch (Exception e){
            return null;
        }

        User u = null;

        switch (role){
            case Administrator:
                u = new AdministratorUser(userJSON);
                break;
            case Regular:
                u = new RegularUser(userJSON);
                break;
            case Child:
                u = new ChildUser(userJSON);
                break;
        }

        return u;
    }
}
