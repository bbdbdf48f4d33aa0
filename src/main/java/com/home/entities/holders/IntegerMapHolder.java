/*
 * Hands a map of Integer keys to Integer values from a saver to a reader through a lazily created
 * shared instance. retrieve returns the map once and clears it, but returns null and keeps the map
 * while the read flag is set.
 */
package com.home.entities.holders;

import java.util.Map;

public class IntegerMapHolder {
    protected static IntegerMapHolder instance;
    protected Map<Integer, Integer> ref;
    protected boolean read = false;

    protected IntegerMapHolder(){

    }


    public static IntegerMapHolder getInstance(){
        if(instance == null) {
            instance = new IntegerMapHolder();
        }
        return instance;
    }

    public void save(Map<Integer, Integer> map){
        this.ref = map;
    }
    public void markAsRead(){
        read = true;
        retrieve();
    }
        /**
         * Only this call clears the flag; until then every retrieve returns null, even after a new
         * save.
         */
        public void markAsUnread(){
        read = false;
    }
    public Map<Integer, Integer> retrieve(){
        if(ref==null || read){
            return null;
        }
        Map<Integer, Integer> temp = ref;
        ref = null;
        return temp;
    }
}
