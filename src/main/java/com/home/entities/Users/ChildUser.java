/*
 * Child user. The JSON constructor parses the common User fields, which set no role, and then sets
 * the role to Child.
 */
package com.home.entities.Users;

import org.json.JSONObject;

public class ChildUser extends User
{
    public ChildUser(int id,  String displayName, String userName, String lastLogin, RoleStatus roleStatus){
        super(id, displayName, userName, lastLogin, roleStatus);
    }

    public ChildUser(JSONObject userJson)
    {
        super(userJson);
        roleStatus = RoleStatus.Child;

    }
}
