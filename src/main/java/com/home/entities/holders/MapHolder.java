/*
 * Hands a map from String keys to Integer arrays from a saver to a reader through a lazily created
 * shared instance. retrieve returns the map once and clears it, but returns null and keeps the map
 * while the read flag is set.
 */
package com.home.entities.holders;

import java.util.Map;

public class MapHolder {
    protected static MapHolder instance;
    protected Map<String,Integer[]> ref;
    protected boolean read = false;

    protected MapHolder(){
    }

    public static MapHolder getInstance(){
        if(instance == null) {
            instance = new MapHolder();
        }
        return instance;
    }

    public void save(Map<String,Integer[]> map){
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

    public Map<String,Integer[]> retrieve(){
        if(ref==null || read){
            return null;
        }
        Map<String, Integer[]> temp = ref;
        ref = null;
        return temp;

    }
}
