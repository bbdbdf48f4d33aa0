/*
 * Regular user. The JSON constructor parses the common User fields and then sets the role to
 * Regular, since User's JSON parsing sets none.
 */
package com.home.entities.Users;

import org.json.JSONObject;

public class RegularUser extends User
{
    public RegularUser(int id, String displayName, String userName, String lastLogin, RoleStatus roleStatus)
    {
        super(id, displayName, userName, lastLogin, roleStatus);
    }

    public RegularUser(JSONObject userJson)
    {
        super(userJson);
        roleStatus = RoleStatus.Regular;

    }
}
