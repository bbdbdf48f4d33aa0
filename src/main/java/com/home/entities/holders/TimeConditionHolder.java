package com.home.entities.holders;

import com.home.entities.Policy.policyConditions.TimeCondition;

/**
 * Passes one TimeCondition between parts of the app through a lazily created shared instance. save
 * overwrites any value not yet taken.
 */
public class TimeConditionHolder {
    protected static TimeConditionHolder instance;
    protected TimeCondition ref;

    protected TimeConditionHolder(){
    }

    public static TimeConditionHolder getInstance(){
        if(instance == null) {
            instance = new TimeConditionHolder();
        }
        return instance;
    }

    public void save(TimeCondition ref){
        this.ref = ref;
    }

    /**
     * Returns the saved condition and clears the field, so only the first reader after a save
     * receives it; later calls return null.
     */
    public TimeCondition retrieve(){
        if(ref==null){
            return null;
        }
        TimeCondition temp = ref;
        ref = null;
        return temp;
    }


}
