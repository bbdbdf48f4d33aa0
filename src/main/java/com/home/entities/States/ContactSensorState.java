/*
 * Wraps an eight-position BitState for a contact sensor, with a lock flag at position 0 and a
 * motion flag at position 1, and exposes the motion flag as its single feature. Setting that
 * feature writes the new symbol into position 1 and then notifies through changeStateCallback.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.ContactFeature;
import com.home.entities.Features.Feature;
import com.home.entities.interfaces.BooleanChangeCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactSensorState extends BitState {

    private static final int locked = 0;
    private static final int motion = 1;
    private static final int sensitivityLevelStart = 2;
    private static final int sensitivityLevelEnd = 7;

    public ContactSensorState(String strState) {
        super(strState);
        try {
            // Any exception from building the feature is swallowed, so construction completes even
            // when setFeatures fails.
            setFeatures();
        } catch (Exception e) {

        }
    }

    public BitType isLocked() {
        return getBit(locked);
    }

    public BitType isMotionDetected() {
        return getBit(motion);
    }

    public void setLocked(BitType value) {
        setBit(value, locked);
    }

    public void setMotionDetected(BitType value) {
        setBit(value, motion);
    }

    @Override
    public void setFeatures() {
        List<Feature> stateFeatures = new ArrayList<>();
        // isMotionDetected() is read once here, so the feature starts from the motion symbol
        // parsed by the constructor.
        stateFeatures.add(new ContactFeature(1, isMotionDetected(), new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setMotionDetectedCallback(value,serverCallback,broadCastCallback);
            }
        }));
        // The motion feature is both the only list entry and the second argument.
        super.setFeatures(stateFeatures,stateFeatures.get(0));

    }

    private void setMotionDetectedCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setMotionDetected(value);
        // Position 1 is updated before changeState is called with the caller's callbacks.
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    @Override
    public int NumOfWritableFeatures() {
        // Matches the one feature built in setFeatures.
        return 1;
    }

}
