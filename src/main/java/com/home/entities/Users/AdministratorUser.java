/*
 * Administrator user. The JSON constructor reuses the RegularUser parsing and then overrides the
 * Regular role it sets with Administrator.
 */
package com.home.entities.Users;

import org.json.JSONObject;

public class AdministratorUser extends RegularUser
{
    public AdministratorUser(int id, String displayName, String userName, String lastLogin, RoleStatus roleStatus)
    {
        super(id, displayName, userName, lastLogin, roleStatus);
    }

    public AdministratorUser(JSONObject userJson)
    {
        super(userJson);
        roleStatus = RoleStatus.Administrator;
    }
}
