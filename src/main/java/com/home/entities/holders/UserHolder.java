package com.home.entities.holders;

import com.home.entities.Users.User;

/**
 * A singleton utility class like {@link ConditionsHolder} but for a User object, which is cleared once retrieved.
 */
public class UserHolder {
    protected static UserHolder instance;
    protected User ref;

    protected UserHolder(){
    }

    public static UserHolder getInstance(){
        if(instance == null) {
            instance = new UserHolder();
        }

        return instance;
    }

    /**
     * Overwrites any user not yet retrieved. There is one slot shared by every caller of
     * getInstance.
     */
    public void save(User user){
        this.ref = user;
    }

    public User retrieve(){
        if(ref==null){
            return null;
        }
        User temp = ref;
        ref = null;
        return temp;
    }

}
