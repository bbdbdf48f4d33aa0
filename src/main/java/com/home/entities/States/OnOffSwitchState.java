/*
 * Models an on/off switch as a BitState of four positions, or eight when extendedLength is true,
 * with lock, on and toggle flags at positions 0, 1 and 2. It builds on, lock and toggle features
 * from the current flag symbols. Each feature's callback writes its flag and then notifies through
 * changeStateCallback.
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

public class OnOffSwitchState extends BitState {

    private static final int MAX_NUMBER_OF_BITS = 8;
    private static final int NUMBER_OF_BITS = 4;
    private static final int locked = 0;
    private static final int on = 1;
    private static final int toggle = 2;
    private static final int reserved = 3;

    public OnOffSwitchState(String strState, boolean extendedLength){
        // Numeric text is read as a decimal value and other text as a symbol pattern: "5" over
        // four positions gives 1,0,1,0, so locked and toggle are trueBit and on is falseBit; a
        // value above 15 does not fit four positions and is ignored.
        super(strState, extendedLength? MAX_NUMBER_OF_BITS : NUMBER_OF_BITS);
        // Runs after super so the features capture the parsed flags.
        setFeatures();
    }

    public BitType isLocked (){
        return getBit(locked);
    }

    public BitType isOn (){
        return getBit(on);
    }
    public BitType isToggle (){
        return getBit(toggle);
    }


    public void setLocked (BitType value){
        setBit(value,locked);
    }

    public void setOn (BitType value){
        setBit(value,on);
    }

    public void setToggle (BitType value){
        setBit(value,toggle);
    }

    @Override
    public void setFeatures() {
        List<Feature> stateFeatures = new ArrayList<>();

        // Each feature gets its flag's symbol as it stands now; calling setOn, setLocked or
        // setToggle directly later does not rebuild this list.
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

        stateFeatures.add(new ToggleFeature(reserved, isToggle(), new BooleanChangeCallback() {
            @Override
            public void doJob(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
                setToggleCallback(value,serverCallback,broadCastCallback);
            }
        }));
        // The on feature, listed first, is also passed on its own as the second argument.
        super.setFeatures(stateFeatures,stateFeatures.get(0));

    }

    private void setLockedCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setLocked(value);
        // The flag is updated before changeState is called with the caller's callbacks.
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setOnCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setOn(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setToggleCallback(BitType value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setToggle(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }
    @Override
    public int NumOfWritableFeatures(){
        // Matches the three features built in setFeatures.
        return 3;
    }
}
