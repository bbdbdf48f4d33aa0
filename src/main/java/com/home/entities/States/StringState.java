/*
 * Wraps a free-form string state with no features: it always reports valid, returns the whole
 * string for any sub-range, and clearing any range nulls the entire value.
 */
package com.home.entities.States;

public class StringState extends State {
    public StringState(String state) {
        super(state);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setToNull(int startingIndex, int endingIndex) {
        setState(null);
    }

    @Override
    public String getSubState(int startingIndex, int endingIndex) {
        return getState();
    }


    @Override
    public void setFeatures() {

    }

    @Override
    public int NumOfWritableFeatures() {
        return 0;
    }
}
