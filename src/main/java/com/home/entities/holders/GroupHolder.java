/*
 * Keeps one Group in a lazily created shared instance so it can be passed between parts of the
 * app. retrieve does not clear it; only reset or another save replaces it.
 */
package com.home.entities.holders;

import com.home.entities.Group;

public class GroupHolder {
    protected static GroupHolder instance;
    protected Group ref;

    protected GroupHolder(){
    }

    public static GroupHolder getInstance(){
        if(instance == null) {
            instance = new GroupHolder();
        }

        return instance;
    }

    public void save(Group ref){
        this.ref = ref;
    }

    public void reset(){
        this.ref = null;
    }

    public Group retrieve(){
        if(ref==null){
            return null;
        }
        return ref;
    }
}
