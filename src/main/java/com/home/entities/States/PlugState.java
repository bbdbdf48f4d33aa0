/*
 * Represents a plug as an eight-position BitState whose position 0 is the lock flag and position 1
 * the on flag, and exposes both as features. The constructor parses strState, taking decimal text
 * or all zeros if parseInt rejects it, and then builds the features from the parsed flags. A
 * feature's callback writes its flag and then calls changeStateCallback with the server and
 * broadcast callbacks.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.interfaces.BooleanChangeCallback;

import java.util.ArrayList;
import java.util.List;

public class PlugState extends BitState {

    private static final int locked = 0;
    private static final int on = 1;

    //Ctor
    public PlugState(String strState) {
        super(strState);
        setFeatures();
    }


    public BitType isLocked() {
        return getBit(locked);
    }

    public BitType isOn() {
        return getBit(on);
    }

    public void setLocked(BitType value) {
        setBit(value, locked);
    }

    public void setOn(BitType value) {
        setBit(value, on);
    }

    @Override
    public void setFeatures() {
        List<Feature> stateFeatures = new ArrayList<>();

        // isOn() and isLocked() are read once while the list is built, so each feature starts from
        // the symbols parsed by the constructor.
        stateFeatures.add(new OnFeature(on, isOn(),new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setOnCallback(value,serverCallback,broadCastCallback);
            }
        }));

        stateFeatures.add(new LockFeature(2, isLocked(), new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setLockedCallback(value, serverCallback,broadCastCallback);
            }
        }));
        // The on feature, listed first, is also passed on its own as the second argument.
        super.setFeatures(stateFeatures,stateFeatures.get(0));

    }

    private void setLockedCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setLocked(value);
        // The bit is set before notifying, so the change is already in this state when changeState
        // runs.
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setOnCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setOn(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    @Override
    public int NumOfWritableFeatures() {
        // Matches the on and lock features built in setFeatures.
        return 2;
    }

}
