/*
 * Passes one Policy from where it is saved to where it is read, through a lazily created shared
 * instance. retrieve returns it once and clears the field, so a second retrieve gets null until
 * the next save.
 */
package com.home.entities.holders;

import com.home.entities.Policy.policies.Policy;

public class PolicyHolder {
    protected static PolicyHolder instance;
    protected Policy ref;

    protected PolicyHolder(){
    }

    public static PolicyHolder getInstance(){
        if(instance == null) {
            instance = new PolicyHolder();
        }

        return instance;
    }

    public void save(Policy policy){
        this.ref = policy;
    }
    public Policy retrieve(){
        if(ref==null){
            return null;
        }
        Policy temp = ref;
        ref = null;
        return temp;
    }

}
