/*
 * Holds a device's identity, partition, signal, connectivity, calibration data, logs and a State
 * object, and forwards user actions to injected callbacks. A state change reaches changeState
 * here, which passes the current state value and this partition to the outer ChangeStateCallback.
 * The device therefore links a State to the outer callback. Name, Signal and ConnectivityRate are
 * rebuilt as new objects on construction and update, while state, logs and callbacks are shared by
 * reference. The edit-mode and policy flags start false and are not touched by the copy
 * constructor or update.
 */
package com.home.entities.LogicalDevicies;

import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.Features.Feature;
import com.home.entities.Features.ToggleFeature;
import com.home.entities.RMSLog;
import com.home.entities.Signal;
import com.home.entities.States.State;
import com.home.entities.interfaces.ChangeStateCallback;
import com.home.entities.interfaces.ChangeStateStateCallback;
import com.home.entities.interfaces.SetNameCallback;

import java.util.ArrayList;

public abstract class LogicalDevice implements ChangeStateStateCallback {
    protected int id;
    protected StatePartition partition;
    protected String name;
    protected Signal signal;
    protected Boolean isCalibratable;
    protected Boolean isCalibrated;
    protected double calibrationLength;
    protected ConnectivityRate connectivityRate;
    protected State state;
    protected DeviceType type;
    protected ActionLog actionLog;
    protected RMSLog rmsLog;
    protected ChangeStateCallback callback;
    protected SetNameCallback setNameCallback;
    /**
     * Local flags that only the mark and edit-mode methods change, so a fresh copy starts with
     * both false.
     */
    protected boolean inEditMode = false;
    protected boolean isPartOfPolicy = false;

    public LogicalDevice(DeviceType type, int id, boolean isCalibratable, boolean isCalibrated, double calibrationLength, ActionLog actionLog, RMSLog rmsLog, StatePartition partition, String name, Signal signal, ConnectivityRate connectivityRate, State state, ChangeStateCallback callback, SetNameCallback setNameCallback) {
        this.id = id;
        this.partition = partition;
        // A null name throws NullPointerException here, because the String copy constructor
        // dereferences its argument.
        this.name = new String(name);
        this.isCalibratable = isCalibratable;
        this.isCalibrated = isCalibrated;
        this.calibrationLength = calibrationLength;
        // Signal and ConnectivityRate go through their copy constructors, so this device holds
        // objects separate from the caller's instances.
        this.signal = new Signal(signal);
        this.connectivityRate = new ConnectivityRate(connectivityRate);
        this.state = state;
        this.actionLog = actionLog;
        this.rmsLog = rmsLog;
        this.callback = callback;
        this.setNameCallback = setNameCallback;
        this.type = type;
        // The null check lets a subclass pass no state. The copy constructor and update have no
        // such check and require the source's state to be non-null.
        if (state != null)
            this.state.setChangeStateCallback(this);
    }

    /**
     * Shares state, logs and callbacks with other, then points the shared state's change callback
     * at this new device. From then on, state changes are forwarded through this copy.
     */
    public LogicalDevice(LogicalDevice other) {
        this.id = other.id;
        this.partition = other.partition;
        this.name = new String(other.name);
        this.signal = new Signal(other.signal);
        this.isCalibratable = other.isCalibratable;
        this.isCalibrated = other.isCalibrated;
        this.calibrationLength = other.calibrationLength;
        this.connectivityRate = new ConnectivityRate(other.connectivityRate);
        this.state = other.state;
        this.actionLog = other.actionLog;
        this.rmsLog = other.rmsLog;
        this.callback = other.callback;
        this.setNameCallback = other.setNameCallback;
        this.type = other.type;
        this.state.setChangeStateCallback(this);
    }

    public void updateActionLog(ActionLog actionLog) {
        this.actionLog = actionLog;
    }


    /**
     * Copies everything the copy constructor does. This device's inEditMode and isPartOfPolicy are
     * kept, and the adopted state now calls back to this device.
     */
    public void update(LogicalDevice other) {
        this.id = other.id;
        this.partition = other.partition;
        this.name = new String(other.name);
        this.signal = new Signal(other.signal);
        this.isCalibratable = other.isCalibratable;
        this.isCalibrated = other.isCalibrated;
        this.calibrationLength = other.calibrationLength;
        this.connectivityRate = new ConnectivityRate(other.connectivityRate);
        this.state = other.state;
        this.actionLog = other.actionLog;
        this.rmsLog = other.rmsLog;
        this.callback = other.callback;
        this.setNameCallback = other.setNameCallback;
        this.type = other.type;
        // Must come after the state assignment so that the callback is set on the newly adopted
        // state and not on the old one.
        this.state.setChangeStateCallback(this);

    }
    public boolean hasRMS()
    {
        // Requires a non-null rmsLog; LogicalNotification and LogicalTimer always supply a fresh
        // RMSLog.
        return !rmsLog.isEmpty();
    }
    public void markAsRelatedToPolicies() {
        isPartOfPolicy = true;
    }
    public void markAsNotRelatedToPolicies() {
        isPartOfPolicy = false;
    }

    public boolean isPartOfPolicy() {
        return isPartOfPolicy;
    }

    public void setToEditMode() {
        this.inEditMode = true;
    }

    public void cancelEditMode() {
        this.inEditMode = false;
    }


    public int getStrength() {
        return signal.getStrength();
    }

    public boolean isInEditMode() {
        return this.inEditMode;
    }

    public String getName() {
        return name;
    }

    public boolean isCalibratable() {
        return isCalibratable;
    }

    public boolean isCalibrated() {
        return isCalibrated;
    }

    public double getCalibrationLength() {
        return calibrationLength;
    }

    public DeviceType getType() {
        return type;
    }

    /**
     * Returns the first ToggleFeature in the state's feature order, or null when there is none.
     * For example, features [other, toggle A, toggle B] yield toggle A.
     */
    public ToggleFeature getToggleFeature() {

        for (Feature feature : getFeatures()) {
            if (feature instanceof ToggleFeature)
                return ((ToggleFeature) feature);
        }

        return null;
    }

    public ActionLog getActionLog() {
        // Runs the feature-change analysis lazily on read; once isAnalyzed reports true, later
        // calls return the log unchanged. A null log, as LogicalNotification and LogicalTimer
        // pass, is returned as null.
        if (this.actionLog != null) {
            if (!actionLog.isAnalyzed()) {
                this.actionLog.analyzeFeatureChanges();

            }
        }

        return this.actionLog;

    }

    /**
     * Stores a copy of the name locally first, then reports the given string with the partition's
     * sub id to setNameCallback. With a null setNameCallback, as LogicalTimer passes, the local
     * name is already changed before NullPointerException is thrown.
     */
    public void setName(String name) {

        this.name = new String(name);
        setNameCallback.changeName(this.getStatePartition().getSubId(), name);
    }


    /**
     * Invoked by the state through ChangeStateStateCallback after a constructor or update
     * registers this device. It sends the state's current value, this partition, and both response
     * callbacks to the outer ChangeStateCallback.
     */
    @Override
    public void changeState(Utils.ResponseCallback<String> callbackSuccess, Utils.ResponseCallback<String> callbackFailure) {
        callback.changeState(this.state.getState(), this.partition, callbackSuccess, callbackFailure);
    }

    public Signal.Strength getSignal() {
        return signal.getSignal();
    }

    public ConnectivityRate.Status getStatus() {
        return connectivityRate.getStatus();
    }

    public Feature getMainFeature() {
        return state.getMainFeature();
    }

    /**
     * Resets the value before rebuilding features, so the features reflect the new state string.
     */
    public void resetState(String state) {
        this.state.resetState(state);
        this.state.setFeatures();
    }


    /**
     * Unlike the other methods that read through state, this one returns 0 instead of throwing
     * when state is null.
     */
    public int NumOfWritableFeatures() {
        if (this.state == null)
            return 0;
        return state.NumOfWritableFeatures();
    }

    public ChangeStateCallback getCallback() {
        return callback;
    }

    public String getStrState() {
        return state.getStrState();
    }

    public State getState() {
        return state;
    }

    public boolean isValid() {
        return state.isValid();
    }

    public int getId() {
        return id;
    }

    public StatePartition getStatePartition() {
        return partition;
    }

    public ArrayList<Feature> getFeatures() {
        return state.getFeatures();
    }

    public ConnectivityRate getConnecctivityRate() {
        return connectivityRate;
    }

    public SetNameCallback getSetNameCallback() {
        return setNameCallback;
    }
}
