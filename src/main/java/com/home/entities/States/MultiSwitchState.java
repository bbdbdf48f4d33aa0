/*
 * Mirrors one switch inside a multi-switch device. It takes its length from an example state,
 * keeps lock and unlock policies, and exposes its own on and lock features. Setting one of these
 * features writes the bit here and then forwards the same value and callbacks to an external
 * OnFeature or LockFeature supplied by the caller, instead of calling changeStateCallback.
 * rebindFeatures lets the caller swap those external features and reload the bits from another
 * state.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.OnFeature;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.interfaces.BooleanChangeCallback;

import java.util.ArrayList;
import java.util.List;

public class MultiSwitchState extends BitState {

    private static final int MAX_NUMBER_OF_BITS = 8;
    private static final int NUMBER_OF_BITS = 4;
    private static final int locked = 0;
    private static final int on = 1;
    private static final int toggle = 2;
    private static final int reserved = 3;

    AdministrativePolicy lock;
    AdministrativePolicy unlock;


    OnFeature externalOnFeature;
    LockFeature externalLockFeature;

    public MultiSwitchState(String strState, BitState example, AdministrativePolicy lock, AdministrativePolicy unlock,
                            OnFeature onFeature, LockFeature lockFeature) {
        // Only the example's length is used; the bits come from strState, read as a decimal number
        // or, if parseInt rejects it, as a symbol pattern.
        super(strState,example.length);
        this.lock          = lock;
        this.unlock        = unlock;
        externalOnFeature   = onFeature;
        externalLockFeature = lockFeature;
        setFeatures();
    }

    public MultiSwitchState(MultiSwitchState MultiSwitchState) {
        // Policies and external features are shared by reference with the source, so both objects
        // forward to the same external features, while the bits are copied symbol by symbol.
        super(MultiSwitchState);
        this.lock = MultiSwitchState.lock;
        this.unlock = MultiSwitchState.unlock;
        externalOnFeature = MultiSwitchState.externalOnFeature;
        externalLockFeature = MultiSwitchState.externalLockFeature;
        setFeatures();
    }


    public BitType isLocked (){
        return getBit(locked);
    }

    public BitType isOn (){
        return getBit(on);
    }

    public void setLocked (BitType value){
        setBit(value,locked);
    }

    public void setOn (BitType value){
        setBit(value,on);
    }

    @Override
    public void setFeatures() {
        List<Feature> stateFeatures = new ArrayList<>();

        // The on and lock symbols are read once, at build time, which is why rebindFeatures
        // rebuilds the list after reloading the bits.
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
        super.setFeatures(stateFeatures,stateFeatures.get(0));

    }

    private void setLockedCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setLocked(value);
        // The external feature receives the same value and callbacks, so any reporting to server
        // or broadcast goes through it.
        externalLockFeature.setValue(value,serverCallback,broadCastCallback);
    }

    private void setOnCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setOn(value);
        // The local bit is set first, so this state already holds the value when the external
        // feature is called.
        externalOnFeature.setValue(value,serverCallback,broadCastCallback);
    }

    public void rebindFeatures(BitState example, OnFeature onFeature, LockFeature lockFeature){
        externalOnFeature = onFeature;
        externalLockFeature = lockFeature;
        // Bits are reloaded before setFeatures so the new features capture fresh symbols; the
        // length stays as constructed, and an example string longer than it but no longer than
        // eight characters fills only the leading positions.
        resetState(example.getStrState());
        setFeatures();
    }

    @Override
    public int NumOfWritableFeatures() {
        // Matches the on and lock features built in setFeatures.
        return 2;
    }
}
