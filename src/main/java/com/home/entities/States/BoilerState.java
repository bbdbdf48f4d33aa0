/*
 * Reads and writes a boiler's lock, on and toggle flags, kept at positions 0, 1 and 2 of an
 * eight-position BitState, and exposes them as three features. Each feature is built with the
 * flag's symbol as it stands when setFeatures runs. Its callback writes the new symbol into the
 * flag and then reports through changeStateCallback with the server and broadcast callbacks it was
 * given.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.Features.ToggleFeature;
import com.home.entities.interfaces.BooleanChangeCallback;

import java.util.ArrayList;
import java.util.List;

public class BoilerState extends BitState {

    private static final int locked = 0;
    private static final int on = 1;
    private static final int toggle = 2;

    @Override
    public void setFeatures() {
        List<Feature> stateFeatures = new ArrayList<>();

        // isOn() is read once, here, and the symbol is passed by value, so the feature holds the
        // flag as it was when the list was built.
        stateFeatures.add(new OnFeature(on, isOn(),new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setOnCallback(value,serverCallback,broadCastCallback);
            }
        }));

        stateFeatures.add(new LockFeature(toggle, isLocked(), new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setLockedCallback(value, serverCallback,broadCastCallback);
            }
        }));

        stateFeatures.add(new ToggleFeature(3, isToggle(),new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setToggleCallback(value,serverCallback,broadCastCallback);
            }
        }));

        // The on feature, first in the list, is also passed on its own as the second argument.
        super.setFeatures(stateFeatures,stateFeatures.get(0));

    }


    //Ctor
    public BoilerState(String strState) {
        super(strState);
        // Has to follow super, because the features read bits that super has just parsed; text
        // parseInt rejects leaves all zero bits.
        setFeatures();
    }

    public BitType isLocked() {
        return getBit(locked);

    }

    public BitType isOn() {
        return getBit(on);
    }

    public BitType isToggle() {
        return getBit(toggle);
    }


    public void setLocked(BitType value) {
        setBit(value, locked);
    }

    public void setOn(BitType value) {
        setBit(value, on);
    }

    public void setToggle(BitType value) {
        setBit(value, toggle);
    }

    private void setLockedCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setLocked(value);
        // The flag is written before changeState runs, so this state already holds the new value
        // when the callbacks are handed on.
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setToggleCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setToggle(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setOnCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setOn(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }


    @Override
    public int NumOfWritableFeatures() {
        // Overrides the BitState default of 0.
        return 1;
    }

}
