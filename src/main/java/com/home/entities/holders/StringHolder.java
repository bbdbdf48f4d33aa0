/*
 * Passes one String between parts of the app through a lazily created shared instance. retrieve
 * returns the saved string once and clears it, so later calls return null until save runs again.
 */
package com.home.entities.holders;

public class StringHolder {
    protected static StringHolder instance;
    protected String ref;

    protected StringHolder(){
    }

    public static StringHolder getInstance(){
        if(instance == null){
            instance = new StringHolder();
        }

        return instance;
    }

    public void save(String ref){
        this.ref = ref;
    }

    public String retrieve(){
        if(ref==null){
            return null;
        }
        String temp = ref;
        ref = null;
        return temp;
    }

}
