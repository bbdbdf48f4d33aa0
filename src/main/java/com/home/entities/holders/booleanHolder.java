/*
 * Passes one Boolean between parts of the app through a lazily created shared instance. retrieve
 * returns the saved value once and clears it, so later calls return null until save runs again.
 */
package com.home.entities.holders;

public class booleanHolder {
    protected static booleanHolder instance;
    protected Boolean ref;

    protected booleanHolder(){
    }

    public static booleanHolder getInstance(){
        if(instance == null){
            instance = new booleanHolder();
        }

        return instance;
    }

    public void save(Boolean ref){
        this.ref = ref;
    }

    public Boolean retrieve(){
        if(ref==null){
            return null;
        }
        Boolean temp = ref;
        ref = null;
        return temp;
    }
}
