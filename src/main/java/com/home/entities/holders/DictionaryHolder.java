/*
 * Hands a sparse array of Integer arrays from a saver to a reader through a lazily created shared
 * instance. retrieve returns the array once and clears it, but returns null and keeps the array
 * while the read flag is set.
 */
package com.home.entities.holders;

import android.util.SparseArray;

public class DictionaryHolder {
    protected static DictionaryHolder instance;
    protected SparseArray<Integer[]> ref;
    protected boolean read = false;

    protected DictionaryHolder(){
    }

    public static DictionaryHolder getInstance(){
        if(instance == null) {
            instance = new DictionaryHolder();
        }

        return instance;
    }

    public void save(SparseArray<Integer[]> ref){
        this.ref = ref;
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
    public SparseArray<Integer[]> retrieve(){
        if(ref==null || read){
            return null;
        }
        SparseArray<Integer[]> temp = ref;
        ref = null;
        return temp;
    }

}
