/*
 * Reads and writes a range of an eight-position BitState set by a StatePartition's start and end,
 * as an unsigned number whose start position is least significant.
 */
package com.home.entities.States;

import com.home.Utils.enums.StatePartition;

public class DoubleOnOffSwitchState extends BitState {

    public DoubleOnOffSwitchState(String strState) {
        super(strState);
    }

    public int getState (StatePartition part){
        // Returns -1 when the part holds a marker or its range fails the width check.
        return getBitsAsInt(part.getStart(),part.getEnd());
    }

    public void setState (int value , StatePartition part){
        setIntToBits(part.getStart(), part.getEnd(), value);
    }

    @Override
    public void setFeatures() {
    }
}
