/*
 * Models a motion sensor's state as a bit string: position 0 is the lock flag, position 1 the
 * motion flag, and positions 2 to 7 the sensitivity level. The constructor builds two features
 * from the current bits, with motion as the main feature and sensitivity second. Each feature's
 * callback writes the new value back into the bits and then passes the old and new state to the
 * shared change-state callback.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.MotionFeature;
import com.home.entities.Features.SensitivityFeature;
import com.home.entities.interfaces.BooleanChangeCallback;
import com.home.entities.interfaces.ChangeFeatureCallback;

import java.util.ArrayList;
import java.util.List;

public class SensorState extends BitState {
    private static final int locked = 0;
    private static final int motion = 1;
    private static final int sensitivityLevelStart = 2;
    private static final int sensitivityLevelEnd = 7;

    public SensorState(String state) {
        super(state);
        try {
            // Any exception from building the features is caught and ignored, so construction
            // always completes; if it fails before the features are stored, the feature list stays
            // empty and the main feature stays null.
            setFeatures();
        }catch (Exception exc){}

    }

    public BitType isLocked(){
        return getBit(locked);
    }

    public BitType isMotionDetected(){
        return getBit(motion);
    }

    public Integer getSensetivityLevel(){
        // A read of -1 is taken as no stored level and becomes null.
        if(getBitsAsInt(sensitivityLevelStart,sensitivityLevelEnd)== -1){
            return null;
        }
        return getBitsAsInt(sensitivityLevelStart,sensitivityLevelEnd);
    }

    public void setLocked(BitType value){
        setBit(value,locked);
    }

    public void setMotionDetected(BitType value){
        setBit(value,motion);
    }

    public void setSensetivityLevel(Integer value){
       setIntToBits(sensitivityLevelStart,sensitivityLevelEnd,value);
    }

    @Override
    public void setFeatures() {
        List<Feature> features = new ArrayList<>();
        // Features receive the values read at this moment; the setters above do not rebuild them.
        features.add(new MotionFeature(1,this.isMotionDetected(), new BooleanChangeCallback() {
            @Override
            public void doJob(BitType bit, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                setMotionDetectedCallback(bit,oldState,newState);
            }
        }));
        features.add(new SensitivityFeature(2,this.getSensetivityLevel(), new ChangeFeatureCallback<Integer>() {
            @Override
            public void doJob(Integer param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                setSensitivityLevelCallback(param,oldState,newState);
            }
        }));

        setFeatures(features, features.get(0));
    }

    private void setSensitivityLevelCallback(Integer param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
        setSensetivityLevel(param);
        // changeStateCallback starts as null, so it must be set through setChangeStateCallback
        // before any feature fires, or this call throws NullPointerException.
        changeStateCallback.changeState(oldState,newState);
    }

    private void setMotionDetectedCallback(BitType bit, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
        setMotionDetected(bit);
        changeStateCallback.changeState(oldState,newState);
    }


    @Override
    public int NumOfWritableFeatures() {
        return 1;
    }
}
