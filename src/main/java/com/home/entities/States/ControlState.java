/*
 * Reads an eight-position BitState as a control with lock, dimming and toggle flags at positions 0
 * to 2 and a 5-bit dimming level in positions 3 to 7. Flag symbols are translated to and from a
 * nullable Boolean. The private callbacks each write one field and then call changeStateCallback,
 * while setFeatures registers no features.
 */
package com.home.entities.States;

import com.home.Utils.Utils;
import com.home.entities.BitType;

public class ControlState extends BitState {


    private static final int locked = 0;
    private static final int dimming = 1;
    private static final int toggle = 2;
    private static final int dimming_startBit = 3;
    private static final int dimming_endBit = 7;

    public ControlState(String strState) {
        super(strState);
        setFeatures();
    }

    public Boolean isLocked() {
        BitType lockState = getBit(locked);
        // dontCare and not read as null, trueBit as true, and every other symbol, including
        // plusBit and minusBit, as false.
        if (lockState == BitType.dontCare || getBit(locked) == BitType.not)
            return null;
        return (lockState == BitType.trueBit);
    }

    public Boolean isDimming() {
        BitType dimming = getBit(ControlState.dimming);
        if (dimming == BitType.dontCare || dimming == BitType.not)
            return null;
        return (dimming == BitType.trueBit);
    }

    public Boolean isToggle() {
        BitType toggleBit = getBit(toggle);
        if (toggleBit == BitType.dontCare || toggleBit == BitType.not)
            return null;
        return (toggleBit == BitType.trueBit);
    }

    public Integer getDimmingValue() {
        // Positions 3..7 are read least significant first, giving 0 to 31, or -1 if any of them
        // holds a marker or dontCare.
        return getBitsAsInt(dimming_startBit,dimming_endBit);
    }

    public void setLocked(Boolean value) {
        // null maps to dontCare, so isLocked returns null after setLocked(null).
        BitType lockValue = value == null? BitType.dontCare :(value? BitType.trueBit : BitType.falseBit);
        setBit(lockValue,locked);
    }

    public void setDimming(Boolean value) {
        BitType dimmingValue = value == null? BitType.dontCare :(value? BitType.trueBit : BitType.falseBit);
        setBit(dimmingValue,dimming);
    }

    public void setToggle(Boolean value) {
        BitType toggleValue = value == null? BitType.dontCare :(value? BitType.trueBit : BitType.falseBit);
        setBit(toggleValue,toggle);
    }

    public void setDimmingValue(int value) {
        // Values outside 0..31 are ignored by setIntToBits; for example 40 leaves the dimming bits
        // as they were.
        setIntToBits(dimming_startBit,dimming_endBit,value);
    }

    private void setLockedCallback(Boolean value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setLocked(value);
        // The field is written first, then changeState receives both callbacks.
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setDimmingCallback(Boolean value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setDimming(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);

    }

    private void setToggleCallback(Boolean value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setToggle(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    private void setDimmingValueCallback(int value, Utils.ResponseCallback<String> serverCallback, Utils.ResponseCallback<String> broadCastCallback) {
        setDimmingValue(value);
        changeStateCallback.changeState(serverCallback,broadCastCallback);
    }

    @Override
    public void setFeatures() {
    }


    @Override
    public int NumOfWritableFeatures() {
        // No features are registered, so none are writable.
        return 0;
    }

}
