/*
 * Models a window shutter's state as a bit string: position 0 is the lock flag, positions 1 and 2
 * hold a mechanical status, and positions 3 to 7 hold a percentage. Depending on whether the
 * shutter is calibratable, the first and main feature is either a status-only feature or a
 * combined percentage-and-status feature, and a lock feature always comes second. Feature
 * callbacks write the new value into the bits and then report the old and new state through the
 * change-state callback held by State.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.LockFeature;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.interfaces.BooleanChangeCallback;
import com.home.entities.interfaces.ChangeFeatureCallback;
import com.home.entities.interfaces.MechanicalChangeCallback;

import java.util.ArrayList;
import java.util.List;

public class ShutterState extends BitState {
    private static final int locked = 0;
    private static final int mechanical_start = 1;
    private static final int mechanical_end = 2;
    private static final int percentage_start = 3;
    private static final int percentage_end = 7;

    /**
     * Decides which main feature setFeatures builds; the constructor assigns it before calling
     * setFeatures, so the choice is known when the features are created.
     */
    protected boolean isCalibratable;

    /**
     * Filler strings passed to parseString to clear a field: two characters for the two status
     * positions and five for the five percentage positions.
     */
    public static final String nullState="**";
    public static final String nullInt="*****";


    public ShutterState(String state, boolean isCalibratable) {
        super(state);
        this.isCalibratable = isCalibratable;
        setFeatures();
    }

    public BitType isLocked() {
        return getBit(locked);
    }
    public void setLocked(BitType value) {
        setBit(value, locked);
    }

    public MechanicalStatus getMechanicalStatus(){
        int val = getBitsAsInt(mechanical_start,mechanical_end);
        // Any value outside 0 to 2, including -1 for an unset field, maps to Percentage; for
        // example -1 becomes ordinal 3, which is values()[3].
        if(val<0||val>2)
            val=MechanicalStatus.Percentage.ordinal();
        return MechanicalStatus.values()[val];
    }

    public Integer getMechanicalIntRange(){
        int val = getBitsAsInt(percentage_start,percentage_end);
        return val == -1? null:val;
    }

    public void setMechanicalStatus(MechanicalStatus status){
        if(status==null){
            this.parseString(mechanical_start,mechanical_end,nullState);
            return;
        }
        this.setIntToBits(mechanical_start,mechanical_end,status.ordinal());
    }
    public void setMechanicalIntRange(Integer val){
        if(val==null){
            // Clearing the percentage also clears the status field, so both fields are emptied
            // together.
            this.parseString(mechanical_start,mechanical_end,nullState);
            this.parseString(percentage_start,percentage_end,nullInt);
            return;
        }
        // Writing a percentage also forces the status field to Percentage (ordinal 3), so the two
        // fields agree.
        this.setIntToBits(mechanical_start,mechanical_end,MechanicalStatus.Percentage.ordinal());
        this.setIntToBits(percentage_start,percentage_end,val);
    }

    /**
     * Declaration order matters: ordinals 0 to 3 are the numbers stored in the two status bits, so
     * reordering changes how existing states decode.
     */
    public enum MechanicalStatus{
        Stop,
        Up,
        Down,
        Percentage
    }

    @Override
    public void setFeatures() {
        List<Feature> features=new ArrayList<>();
        // When isCalibratable is false this is a status-only feature; when true, one feature
        // carries both the percentage and the status, with a separate callback for each.
        if(!isCalibratable)
            features.add(new MechanicalFeature(1,this.getMechanicalStatus(), new MechanicalChangeCallback() {
                @Override
                public void doJob(MechanicalStatus param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                    setMechanicalStatusCallback(param,oldState,newState);
                }
            }));
        else
            features.add(new MechanicalIntRangeFeature(1,this.getMechanicalIntRange(),this.getMechanicalStatus(), new ChangeFeatureCallback<Integer>() {
                @Override
                public void doJob(Integer param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                    setMechanicalIntRangeCallback(param,oldState,newState);
                }
            }, new MechanicalChangeCallback() {
                @Override
                public void doJob(MechanicalStatus param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                    setMechanicalStatusCallback(param,oldState,newState);
                }
            }));
        features.add(new LockFeature(2,this.isLocked(), new BooleanChangeCallback() {
            @Override
            public void doJob(BitType bit, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
                setLockedCallback(bit,oldState,newState);
            }
        }));
        // The mechanical feature, added first in both branches, becomes the main feature.
        setFeatures(features, features.get(0));
    }



    private void setLockedCallback(BitType bit, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
        setLocked(bit);
        changeStateCallback.changeState(oldState,newState);
    }

    private void setMechanicalStatusCallback(MechanicalStatus param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
        setMechanicalStatus(param);
        changeStateCallback.changeState(oldState,newState);
    }
    private void setMechanicalIntRangeCallback(Integer param, Utils.ResponseCallback<String> oldState, Utils.ResponseCallback<String> newState) {
        setMechanicalIntRange(param);
        // The percentage is always written, but the change is reported only when the main feature
        // is not a MechanicalIntRangeFeature or its isMechnical returns false; otherwise the bits
        // change without a notification.
        if(!(mainFeature instanceof MechanicalIntRangeFeature))
            changeStateCallback.changeState(oldState,newState);
        else if(!((MechanicalIntRangeFeature)mainFeature).isMechnical())
            changeStateCallback.changeState(oldState,newState);
    }

    @Override
    public int NumOfWritableFeatures() {
        return 2;
    }

}
