/*
 * Combines a 0–31 position number, inherited from IntRangeFeature, with an inner MechanicalFeature
 * for Up, Down and Stop commands. isMechanical records which of the two was set last and decides
 * which one getStrStatus reads. Setting a number clears the flag; setValues clears or zeroes the
 * number first, then sets the flag and sends the command. The inner feature's callback drops null
 * states, so clearing it never reaches the mechanical callback.
 */
package com.home.entities.Features;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.States.ShutterState.MechanicalStatus;
import com.home.entities.interfaces.ChangeFeatureCallback;
import com.home.entities.interfaces.MechanicalChangeCallback;
import com.home.services.Range;

public class MechanicalIntRangeFeature extends IntRangeFeature {

    protected ChangeFeatureCallback<Integer> intRangeCallback;
    /**
     * Built with the fixed id 1; callers reach it through getMechanicalFeature.
     */
    MechanicalFeature mechanicalFeature;
    Range range;
    /**
     * When true, setValues clears the number to null instead of setting it to 0.
     */
    boolean inPolicy = false;
    boolean isMechanical;

    public MechanicalIntRangeFeature(int id, Integer value, MechanicalStatus state, ChangeFeatureCallback<Integer> callback, MechanicalChangeCallback mechanicalCallback) {
        super(id, value, FeatureType.mechanicalIntRangeFeature, callback);
        // The parent constructor already ran this override for its own field; this fills the
        // separate range field that getRange here returns.
        this.range = setRange();

        mechanicalFeature = new MechanicalFeature(1, state, new MechanicalChangeCallback() {
            @Override
            public void doJob(MechanicalStatus state, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
                // Skips null, so clearing the inner feature only stores null and sends nothing.
                if(state != null)
                    mechanicalCallback.doJob(state, onSuccess, onFailure);
            }
        });
        // A null state also counts as mechanical; only Percentage starts in number mode.
        isMechanical = state != MechanicalStatus.Percentage;

    }

    public void setInPolicy(boolean bool){
        this.inPolicy = bool;
    }
    @Override
    public Range setRange (){
        return new Range(0,31);
    }
    @Override
    public Range getRange(){
        return range;
    }

    @Override
    public void setValue(Integer value, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        this.isMechanical = false;
        super.setValue(value, onSuccess, onFailure);

    }
    @Override
    public void setValue(Integer value) {
        this.isMechanical = false;
        // Delegates to the three-argument overload, which clears the flag again and forwards to
        // the parent.
        this.setValue(value, Utils.emptyCallback, Utils.emptyCallback);

    }

    /**
     * Order: clear the number through the parent (null in a policy, 0 otherwise), set the flag,
     * then send the command with the caller's callbacks. The flag comes after the clear, because
     * the parent's setToNull goes through this class's setValue, which clears it.
     */
    public void setValues(MechanicalStatus mechState, Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {
        //Dont force this values!
        if(this.inPolicy)
            super.setToNull(null,null);
        else
            super.setValue(0, null, null);
        this.isMechanical = true;

        this.mechanicalFeature.setFeature(mechState, onSuccess, onFailure);

    }

    /**
     * Same order as the overload above, with empty handlers for the command.
     */
    public void setValues( MechanicalStatus mechState) {
        //Dont force this values!
        if(this.inPolicy)
            super.setToNull(null,null);
        else
            super.setValue(0, null, null);
        this.isMechanical = true;
        this.mechanicalFeature.setFeature(mechState, Utils.emptyCallback, Utils.emptyCallback);

    }

    /**
     * Set Feature To Null
     */
    @Override
    public void setToNull(Utils.ResponseCallback<String> onSuccess, Utils.ResponseCallback<String> onFailure) {

            try {

                // The inner feature is cleared first, and its wrapper ignores the null state. The
                // parent clear then goes through this class's setValue, which also clears
                // isMechanical.
                mechanicalFeature.setToNull(null, null);
                super.setToNull(onSuccess, onFailure);

            } catch (Exception e) {
                e.printStackTrace();
            }


    }

    @Override
    public String getStrStatus() {
        try {
            if(isMechanical == false)
                return super.getStrStatus();
            else
                return mechanicalFeature.getStrStatus();

        } catch (Exception e) {
            Log.i("Error", "" + this.isMechanical);
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean isNull() {

        // Null only when both parts are empty: no number, and an inner state of null or
        // Percentage.
        return super.isNull() && mechanicalFeature.isNull();
    }

    /**
     * Get mechanical feature component
     * @return
     */
    public MechanicalFeature getMechanicalFeature() {
        return mechanicalFeature;
    }

    @Override
    public String textFormator (Boolean percent, int... values ){
            // When percent is true, the first vararg is scaled instead of the stored value. If the
            // range end is 31, a value of 15 gives 1500/31 ≈ 48.4, which is cast down and shown as
            // "48%".
            int newValue = percent ? (int) (values[0] * 100.0 / getRange().getEndRange()) : (int) ((this._value) * 100.0 / getRange().getEndRange());
            return newValue + "%";
    }

    public boolean isMechnical(){return isMechanical;}
}
