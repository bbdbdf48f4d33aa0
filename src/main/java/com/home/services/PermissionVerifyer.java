/*
 * Answers role checks on the user UsersManager reports as logged in; both checks need that user to
 * be set.
 */
package com.home.services;

import com.home.entities.Users.User;

public class PermissionVerifyer {
    public static PermissionVerifyer instance;

    protected PermissionVerifyer(){

    }

    public static PermissionVerifyer getInstance(){
        if (instance==null){
            instance = new PermissionVerifyer();
        }
        return instance;
    }

    /**
     * The array lists the denied roles, currently only Child; adding a role to it denies that role
     * too.
     */
    public boolean verifyPermissions(){
        for(User.RoleStatus roleStatus: new User.RoleStatus[]{User.RoleStatus.Child}){
            if (UsersManager.getInstance().getLogInUser().getRoleStatus().equals(roleStatus)){
                return false;
            }
        }
        return true;
    }


    /**
     * True only for the Administrator role.
     */
    public boolean verifyAdministrator(){
        User.RoleStatus roleStatus = UsersManager.getInstance().getLogInUser().getRoleStatus();
        return roleStatus.equals(User.RoleStatus.Administrator);
    }
}
