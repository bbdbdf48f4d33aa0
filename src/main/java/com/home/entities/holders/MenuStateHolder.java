/*
 * Passes one Boolean through a lazily created shared instance. The value starts as false, so a
 * retrieve before any save returns false; each retrieve then clears it, and later calls return
 * null until save runs again.
 */
package com.home.entities.holders;

public class MenuStateHolder {
    protected static MenuStateHolder instance;
    protected Boolean ref = false;

    protected MenuStateHolder(){
    }

    public static MenuStateHolder getInstance(){
        if(instance==null){
            instance = new MenuStateHolder();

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
