/*
 * Holds a MechanicalStatus for a moving device and forwards each change through setFeature to an
 * optional callback, with the caller's success and failure handlers. Stop is the default and null
 * is the cleared state. Percentage is treated like null by isNull and also shows as "disabled";
 * comparisons go by display string, so they cannot tell the two apart.
 */
package com.home.entities.Features;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.States.ShutterState.MechanicalStatus;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.interfaces.ChangeFeatureCallback;
import com.home.entities.interfaces.MechanicalChangeCallback;

public class MechanicalFeature extends Feature {

    protected MechanicalStatus state;
    /**
     * Stores a MechanicalChangeCallback when one is given to the second constructor. It is null
     * after the first constructor, and then changes are only stored.
     */
    protected ChangeFeatureCallback<MechanicalStatus> callback;

    public MechanicalFeature(int id, MechanicalStatus state) {
        super(id, FeatureType.mechanicalFeature);
        this.state = state;
    }

    public MechanicalFeature(int id, MechanicalStatus state, MechanicalChangeCallback callback) {
        super(id, FeatureType.mechanicalFeature);
        this.state = state;
        this.callback = callback;
    }

    public MechanicalStatus getState() {
        return this.state;
    }

    public void setFeature(MechanicalStatus state, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        this.state = state;
        if (this.callback != null) {
            this.callback.doJob(this.state, onSuccess, onFailure);
        }
    }

    public void setFeature(MechanicalStatus state) {
        this.state = state;
        if (this.callback != null) {
            this.callback.doJob(this.state, Utils.emptyCallback, Utils.emptyCallback);
        }
    }

    public void setToDefaultValue(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        this.setFeature(MechanicalStatus.Stop, onSuccess, onFailure);
    }

    @Override
    public boolean isNull() {
        if (this.state == null) return true;

        // Percentage counts as null, just like a missing state.
        return this.state == MechanicalStatus.Percentage ? true : false;
    }

    public void setCallback(ChangeFeatureCallback<MechanicalStatus> callback) {
        this.callback = callback;
    }

    @Override
    public void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        // The null state is also passed to the callback, so any callback set here must accept
        // null.
        setFeature(null,onSuccess,onFailure);
    }

    @Override
    public String getStrStatus() {
        try {
            if (this.state == null)
                return StringHolder.getInstance().getString("disabled");

            switch (this.state) {
                case Up:
                    return StringHolder.getInstance().getString("up");
                case Down:
                    return StringHolder.getInstance().getString("down");
                case Stop:
                    return StringHolder.getInstance().getString("stop");

                // Covers Percentage and any other status that has no string of its own.
                default:
                    return StringHolder.getInstance().getString("disabled");
            }
        } catch (Exception e) {
            // Logs the state that failed, then falls through to return an empty string.
            Log.i("Error", "" + this.state);
            e.printStackTrace();
        }
        return "";

    }

    @Override
    public boolean isEqualFeature(Feature feature) {
        if (feature instanceof MechanicalFeature) {
            MechanicalFeature mechFeature = (MechanicalFeature) feature;

            // Compares display strings, so a null state and Percentage are equal because both read
            // "disabled".
            return this.getStrStatus().equals(mechFeature.getStrStatus());

        }

        return false;
    }
}
