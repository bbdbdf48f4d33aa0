/*
 * Models a thermostat's state as a bit string with a lock flag at position 0 and a temperature in
 * positions 1 to 7, stored offset by diff. A single temperature feature, which is also the main
 * one, writes changes back through setTemperature and then reports them through the change-state
 * callback.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.TemperatureFeature;
import com.home.entities.interfaces.ChangeFeatureCallback;

import java.util.ArrayList;

public class ThermostatState extends BitState {
    public static final int locked = 0;
    public static final int temperatureStartBit = 1;
    public static final int temperatureEndBit = 7;
    /**
     * Added before storing and subtracted after reading: 22 is stored as 62 and read back as 22,
     * and -5 is stored as 35.
     */
    public static final int diff=40;

    public ThermostatState(String state) {
        super(state);
        setFeatures();
    }


    public BitType isLocked(){
        return getBit(locked);
    }
    public void setLocked(BitType value){
        setBit(value,locked);
    }


    public Integer getTemperature(){
        // A read of -1 means no stored temperature and yields null before the offset is applied.
        return getBitsAsInt(temperatureStartBit,temperatureEndBit)==-1?null:getBitsAsInt(temperatureStartBit,temperatureEndBit)-diff;
    }
    public void setTemperature(Integer val){
        if(val==null){
            // null goes through without the offset, because adding diff to a null Integer would
            // throw NullPointerException on unboxing.
            setIntToBits(temperatureStartBit,temperatureEndBit,val);
            return;
        }

        setIntToBits(temperatureStartBit,temperatureEndBit,val+diff);
    }

    @Override
    public void setFeatures() {
        ArrayList<Feature> features = new ArrayList<>();
        Integer temp = this.getTemperature()==null?null:this.getTemperature();
        features.add(new TemperatureFeature(1,temp, new ChangeFeatureCallback<Integer>() {
            @Override
            public void doJob(Integer param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                setTemperatureCallback(param,oldState,newState);
            }
        }));
        setFeatures(features, features.get(0));
    }

    private void setTemperatureCallback(Integer param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
        setTemperature(param);
        // changeStateCallback must already be set, or this call throws NullPointerException.
        changeStateCallback.changeState(oldState,newState);
    }


    @Override
    public int NumOfWritableFeatures() {
        return 1;
    }
}
