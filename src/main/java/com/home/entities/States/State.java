/*
 * Base for device states: keeps the raw state string together with the features built from it, the
 * main feature and a change-state callback that subclass feature callbacks call after writing a
 * new value. Subclasses supply validity checks, sub-range handling and setFeatures, which fills
 * the list through the protected setFeatures.
 */
package com.home.entities.States;

import com.home.entities.Features.Feature;
import com.home.entities.interfaces.ChangeStateStateCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class State {


    private String state;

    public State(State state) {
        // Throws NullPointerException if the source's string is null, since new String cannot take
        // a null String.
        this.state = new String(state.getState());
    }

    //C'tor
    public State(String state){
        setState(state);
    }

    public abstract boolean isValid();

    public abstract void setToNull(int startingIndex,int endingIndex);

    public abstract String getSubState(int startingIndex,int endingIndex);

    public void setState(String state) {
        // A null state is stored as null; only non-null strings are copied.
        if(state ==null){
            this.state =(state);
            return;
        }
        this.state = new String(state);}

    public void resetState(String state) {
        setState(state); }

    //Members:
    //Features Members:
    protected ArrayList<Feature> features = new ArrayList<>();
    protected Feature mainFeature;
    ChangeStateStateCallback changeStateCallback = null;

    //Getters:
    public Feature getMainFeature() {
        return mainFeature;
    }

    protected void setFeatures(List<Feature> features, Feature main){
        // Replaces the list's contents in place rather than the list itself, so a list obtained
        // earlier from getFeatures shows the new features; main is not checked to be one of them.
        this.features.clear();
        this.mainFeature=main;
        for(Feature feature:features)
            this.features.add(feature);
    }
    public abstract void setFeatures();
    public void setChangeStateCallback(ChangeStateStateCallback changeStateCallback){
        this.changeStateCallback = changeStateCallback;
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    public abstract int NumOfWritableFeatures();

    public String getState() {
        return state;
    }
    public String getStrState(int starting,int ending){
        return this.state;
    }
    public String getStrState(){
        return this.state;
    }
}
