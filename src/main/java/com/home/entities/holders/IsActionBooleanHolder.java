/*
 * Passes one Boolean between parts of the app through a lazily created shared instance. retrieve
 * returns the saved value once and clears it, so null means no value is waiting.
 */
package com.home.entities.holders;

public class IsActionBooleanHolder {
    protected static IsActionBooleanHolder instance;
    protected Boolean ref;
    protected IsActionBooleanHolder(){
    }
    public static IsActionBooleanHolder getInstance(){
        if(instance==null){
            instance = new IsActionBooleanHolder();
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
