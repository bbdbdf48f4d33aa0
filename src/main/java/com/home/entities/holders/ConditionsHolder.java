/*
 * Lets one part of the app hand two sparse arrays, one of Integer arrays and one of DeviceType
 * values, to another through a lazily created shared instance. save stores both references
 * together, but each retrieve method returns and clears only its own field, so the arrays can be
 * taken at different times.
 */
package com.home.entities.holders;

import android.util.SparseArray;

import com.home.Utils.enums.DeviceType;

public class ConditionsHolder {
    protected static ConditionsHolder instance;
    protected SparseArray<Integer[]> ref;
    protected SparseArray<DeviceType> types;

    protected ConditionsHolder(){
    }

    public static ConditionsHolder getInstance(){
        if(instance == null) {
            instance = new ConditionsHolder();
        }

        return instance;
    }

    public void save(SparseArray<Integer[]> ref, SparseArray<DeviceType> type){
        this.ref = ref;
        this.types = type;
    }

    public SparseArray<Integer[]> retrieveConditions(){
        if(ref==null){
            return null;
        }
        // Clearing the field after the read means each saved array is handed out once; a second
        // call returns null until save runs again.
        SparseArray<Integer[]> temp = ref;
        ref = null;
        return temp;
    }

    public SparseArray<DeviceType> retrieveTypes(){
        if(types==null){
            return null;
        }
        SparseArray<DeviceType> temp = types;
        types = null;
        return temp;
    }


}
