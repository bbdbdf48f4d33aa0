/*
 * Holds a notification user's id and phone name, both set once by the constructor.
 */
package com.home.entities;

/**
 * for holding notification user data
 */
public class NotificationUser {
    private int id;
    private String phoneName;
    private String nickname;

    //ctor
    public NotificationUser(int id, String name) {
        try {
            this.id = id;
            // new String(null) throws, and the exception is swallowed, so phoneName stays null
            // while id keeps its value.
            this.phoneName = new String(name);
        } catch (Exception e) {
        }
    }


    public int getId() {
        return this.id;
    }

    public String getPhoneName() {
        return this.phoneName;
    }
}
