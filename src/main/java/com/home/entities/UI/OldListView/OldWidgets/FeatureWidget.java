/*
 * Renders one feature of a logical device as a row in a policy editor. The row has a toggle that
 * sets the feature to its default value or to null, and an optional clock that attaches a delayed
 * state-change action to the policy. getView binds the row and wires its listeners, and
 * UpdateFeatureView rebuilds the feature controls on the UI thread while keeping the clock and
 * background in step with the toggle. The hour, minute and second pickers feed setAfter, and
 * setPolicyAction creates or updates the delayed action on the shared Policy and saves it through
 * PolicyHolder. Widgets registered as dependencies stop this toggle from being switched on while
 * they are on.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policyActions.ChangeStatePA;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.UI.Factories.OldFeatureViewsFactory;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.IntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.holders.PolicyHolder;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FeatureWidget extends Widget {

    protected int layout;
    protected RecordHolder holder;

    protected FeatureWidgetData widgetData;

    /**
     * Widgets whose toggle, while checked, keeps this widget's toggle from being checked; filled
     * only through registerDependency.
     */
    ArrayList<FeatureWidget> dependencies = new ArrayList<FeatureWidget>();
    /**
     * True while the delay pickers are open for an attached delayed action; the clock button flips
     * it, and setPolicyActionUi sets it when the policy already holds a delay.
     */
    private boolean editModeClock = false;
    Policy policy;

    /**
     * The clock appears only on action rows of on, mechanical or mechanical int-range features,
     * and isDelay hides it even then.
     */
    boolean isAction;
    boolean isDelay;

    private LogicalDeviceWidgetData logicalDeviceWidgetData;

    /**
     * Delay in whole seconds, taken from the existing delayed action or from the three pickers via
     * setAfter.
     */
    int after;
    PolicyAction delayedPolicyAction;

    /**
     * Looks up any delayed action the policy already holds for this device's sub id and id, so an
     * existing delay is restored when the row is drawn; with none, the delay starts at 0.
     */
    public FeatureWidget(FeatureWidgetData _widgetData, int layout, Context context, Policy policy, LogicalDeviceWidgetData logicalDeviceWidgetData, boolean isAction, boolean isDelay) {
        super(context);
        widgetData = _widgetData;
        this.layout = layout;
        this.policy = policy;
        this.isAction = isAction;
        this.isDelay = isDelay;
        this.logicalDeviceWidgetData = logicalDeviceWidgetData;
        delayedPolicyAction = policy.getDelayedAction(this.logicalDeviceWidgetData.getSubId(), this.logicalDeviceWidgetData.getId());
        if(delayedPolicyAction != null)
            after = delayedPolicyAction.getAfter();
        else
            after = 0;

    }

    @Override
    public View getView(View convertView, ViewGroup parent, boolean edit) {
        View row = convertView;

        // A new row is inflated only when no recycled view is passed in.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.feature_cell, parent, false);

        }
        // Views are looked up and listeners wired only on the first call for this widget; later
        // calls return the row as given, and all other methods rely on the holder made here.
        if (holder == null) {
            holder = new RecordHolder();
            holder.rl = (RelativeLayout) row.findViewById(R.id.ld_rlayout);
            holder.layout = (LinearLayout) row.findViewById(R.id.generic_layout);
            holder.g_layout = (LinearLayout) row.findViewById(R.id.invalidate_layout);
            holder._status = (TextView) row.findViewById(R.id._status);
            holder.disabled = (ToggleButton) row.findViewById(R.id.disabled);
            holder.clockPopUp = (ImageView) row.findViewById(R.id.clock_add);
            holder.relativeLayout = (LinearLayout) row.findViewById(R.id.expand_layout);
            holder.imageView = (LinearLayout) row.findViewById(R.id.main_feature);
            holder.textFor = (TextView) row.findViewById(R.id.text);
            holder.textFor.setText(String.format(StringHolder.getInstance().getString("after"), "", ""));
            holder.numberPickerHour = (NumberPicker) row.findViewById(R.id.picker_hour);
            holder.numberPickerMin = (NumberPicker) row.findViewById(R.id.picker_min);
            holder.numberPickerSec = (NumberPicker) row.findViewById(R.id.picker_sec);
            holder.arrow = (ImageView) row.findViewById(R.id.arrow);
            holder.icon = (ImageView) row.findViewById(R.id.feature_icon);

            if(widgetData.getFeature().getType() == FeatureType.temperatureFeature || widgetData.getFeature().getType() == FeatureType.sensitivityFeature) {
                holder.icon.setBackgroundResource(widgetData.getBackgroundResource());
                holder.icon.setVisibility(View.VISIBLE);
            }


            // These ranges cap a delay at 23:59:59, which is 86399 seconds.
            holder.numberPickerHour.setMinValue(0);
            holder.numberPickerMin.setMinValue(0);
            holder.numberPickerSec.setMinValue(0);

            holder.numberPickerHour.setMaxValue(23);
            holder.numberPickerMin.setMaxValue(59);
            holder.numberPickerSec.setMaxValue(59);
            setNumberPickerTextColor(holder.numberPickerHour, Color.WHITE);
            setNumberPickerTextColor(holder.numberPickerMin, Color.WHITE);
            setNumberPickerTextColor(holder.numberPickerSec, Color.WHITE);

            // Any picker change recomputes the delay, writes it into the delayed action (creating
            // that action if there is none) and saves the policy.
            holder.numberPickerSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setPolicyAction();
                }
            });

            holder.numberPickerMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setPolicyAction();
                }
            });

            holder.numberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setPolicyAction();
                }
            });

            row.setTag(holder);
            // The toggle is set before its listener is attached below, so restoring the stored
            // state does not call setToDefaultValue or setToNull.
            holder.disabled.setChecked(!(widgetData.isNull()));
            // Runs after the pickers get their ranges so the stored delay can be shown, and before
            // UpdateFeatureView, which may close the editor or drop the delay again depending on
            // the toggle.
            setPolicyActionUi();
            UpdateFeatureView();

            holder.disabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Enabling is refused if any dependency is on. Resetting the toggle to off
                    // fires this listener again with isChecked false, so the feature is also set
                    // to null before the toast is shown.
                    for(FeatureWidget widget : dependencies)
                    {
                        if(isChecked && widget.holder.disabled.isChecked()) {
                            holder.disabled.setChecked(false);
                            Toast.makeText(context, StringHolder.getInstance().getString("cantt"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if(isChecked) {
                        // Switching on restores the feature's default value; the view is refreshed
                        // only if the callback reports success.
                        widgetData.getFeature().setToDefaultValue(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String object) {
                                UpdateFeatureView();
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        }, Utils.emptyCallback);
                    } else {
                        // Switching off nulls the feature. The view is refreshed at once and again
                        // when the callback reports success.
                        widgetData.getFeature().setToNull(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String object) {
                                UpdateFeatureView();
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        }, Utils.emptyCallback);
                        UpdateFeatureView();
                    }

                }
            });


            holder.clockPopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second click drops the delay: the pickers are hidden and the delayed
                    // action is removed from the policy and forgotten. A first click creates the
                    // action from the current picker values before opening the editor, so
                    // setViewInEdit has a feature to draw.
                    if (editModeClock == true) {
                        setViewEditCancel();
                        editModeClock = false;
                        policy.removeDelayedAction(logicalDeviceWidgetData.getSubId(), logicalDeviceWidgetData.getId());
                        delayedPolicyAction = null;
                    } else {
                        setPolicyAction();
                        setViewInEdit();
                        editModeClock = true;
                    }
                }
            });

            // The mechanical check comes first, so mechanical int-range data shows status text
            // while other int-range data shows none.
            if(widgetData instanceof MechanicalIntRangeFeatureWidgetData) {
                holder._status.setText(widgetData.getFeature().getStrStatus());
            }
            else if (widgetData instanceof IntRangeFeatureWidgetData) {
                // int range features get no status text
            }
            else
                holder._status.setText(widgetData.getFeature().getStrStatus());
            holder.g_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping this area flips the toggle: a null feature is switched on and a set
                    // one switched off, which runs the toggle listener above.
                    if(widgetData.isNull())holder.disabled.setChecked(true);
                    else holder.disabled.setChecked(false);
                }
            });

        }
        return row;
    }
    /**
     * Posts to the activity's UI thread, so feature callbacks arriving on other threads can call
     * it; it needs the holder made in getView.
     */
    public void UpdateFeatureView() {
        DevicesActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(widgetData instanceof MechanicalIntRangeFeatureWidgetData) {
                    holder._status.setText(widgetData.getFeature().getStrStatus());
                }
                else if (widgetData instanceof IntRangeFeatureWidgetData) {
                    // int range features get no status text
                }
                else
                    holder._status.setText(widgetData.getFeature().getStrStatus());
                // The editor is closed first and reopened below only when the toggle is on and a
                // delay exists.
                setViewEditCancel();
                holder.layout.removeAllViews();
                if ((widgetData.getFeature().getType() == FeatureType.onFeature
                || widgetData.getFeature().getType() == FeatureType.mechanicalIntRangeFeature
                || widgetData.getFeature().getType() == FeatureType.mechanicalFeature)
                    && isAction) {
                    if (isDelay) {
                        holder.clockPopUp.setVisibility(View.GONE);
                    } else {
                        holder.clockPopUp.setVisibility(View.VISIBLE);
                        if (holder.disabled.isChecked()) {
                            holder.clockPopUp.setEnabled(true);
                            if (delayedPolicyAction != null) {
                                setViewInEdit();
                            }
                        } else {
                            // With the toggle off, the clock is disabled and any delayed action is
                            // removed from the policy, so a switched-off feature keeps no delay.
                            holder.clockPopUp.setEnabled(false);
                            if (delayedPolicyAction != null) {
                                setViewEditCancel();
                                policy.removeDelayedAction(logicalDeviceWidgetData.getSubId(), logicalDeviceWidgetData.getId());
                                delayedPolicyAction = null;
                            }
                        }
                    }
                }
                // An enabled feature takes the device's background color, and a disabled one takes
                // the plain cell shape.
                if (holder.disabled.isChecked()) {
                    holder.rl.setBackgroundResource(logicalDeviceWidgetData.getBgColorResId());
                }
                else  {
                    holder.rl.setBackgroundResource(R.drawable.feature_cell_shape);
                }
                // The feature controls are rebuilt on every call. Image views refresh the status
                // text on click for any feature type, while other views that are not layouts
                // follow the same int-range rule as above.
                ArrayList<View> views = OldFeatureViewsFactory.Create(widgetData, true, false, context, true);
                for (View view : views) {
                    if(view instanceof MyImageView)
                    {
                        ((MyImageView)view).addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder._status.setText(widgetData.getFeature().getStrStatus());
                            }
                        });
                    }
                    else {
                        if (!(view instanceof LinearLayout)) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (widgetData instanceof MechanicalIntRangeFeatureWidgetData) {
                                        holder._status.setText(widgetData.getFeature().getStrStatus());
                                    } else if (widgetData instanceof IntRangeFeatureWidgetData) {
                                        // int range features get no status text
                                    } else
                                        holder._status.setText(widgetData.getFeature().getStrStatus());
                                }
                            });
                        }
                    }
                    holder.layout.addView(view);
                }
            }
        });

    }

    /**
     * Shows the pickers and, when a delayed action exists, draws the main feature of its logical
     * device at index subId - 1. Mechanical int-range features are drawn at a larger size than the
     * 32 by 32 used for the rest.
     */
    public void setViewInEdit()
    {
        holder.clockPopUp.setImageResource(R.drawable.clock_red);
        holder.imageView.setVisibility(View.VISIBLE); holder.numberPickerSec.setVisibility(View.VISIBLE); holder.textFor.setVisibility(View.VISIBLE);
        holder.numberPickerHour.setVisibility(View.VISIBLE); holder.numberPickerMin.setVisibility(View.VISIBLE); holder.arrow.setVisibility(View.VISIBLE);
        if(delayedPolicyAction != null)
        {
            holder.imageView.removeAllViews();
            Feature feature =  delayedPolicyAction.getLogicalDevices().get(logicalDeviceWidgetData.getSubId() - 1).getMainFeature();
            FeatureWidgetData featureWidgetData = FeatureWidgetDataFactory.Create(feature);
            ArrayList<View> views = OldFeatureViewsFactory.Create(featureWidgetData, true, false, context, true);
            for (View view : views) {
                if (feature instanceof MechanicalIntRangeFeature)
                    OldFeatureViewsFactory.setParams(context, view, 100, 200, 0, 0, 0, 50, 1);
                else
                    OldFeatureViewsFactory.setParams(context, view, 32, 32);
                holder.imageView.addView(view);
            }
        }
    }

    /**
     * Hides the pickers and preview and resets the clock icon; the policy is left unchanged.
     */
    public void setViewEditCancel()
    {
        holder.clockPopUp.setImageResource(R.drawable.time);
        holder.numberPickerSec.setVisibility(View.GONE); holder.textFor.setVisibility(View.GONE);
        holder.numberPickerHour.setVisibility(View.GONE); holder.numberPickerMin.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE); holder.arrow.setVisibility(View.GONE);
    }

    /**
     * With a stored delay, opens the editor, marks edit mode and splits the delay into the
     * pickers; for example, 3725 seconds shows as 1, 2 and 5.
     */
    public void setPolicyActionUi()
    {
        if(delayedPolicyAction == null) {
            setViewEditCancel();
        } else {
            setViewInEdit();
            editModeClock = true;
            holder.numberPickerHour.setValue(getHour());
            holder.numberPickerMin.setValue(getMin());
            holder.numberPickerSec.setValue(getSec());
        }
    }

    /**
     * The ids array has two slots and gets subId at index subId - 1, so subId must be 1 or 2;
     * subId 2 gives {0, 2}. A new action has its device's main feature set to default before it is
     * added to the policy, while an existing one only gets the new delay. The policy is saved
     * either way.
     */
    public void setPolicyAction() {
        setAfter();
        if(delayedPolicyAction == null)
        {
            int [] ids = new int[2];
            ids[logicalDeviceWidgetData.getSubId() - 1] = logicalDeviceWidgetData.getSubId();
            delayedPolicyAction = new ChangeStatePA(logicalDeviceWidgetData.getId(), PolicyAction.ActionType.changeState, "********", ids, after);
            delayedPolicyAction.getLogicalDevices().get(logicalDeviceWidgetData.getSubId() - 1).getMainFeature().setToDefaultValue(null, Utils.emptyCallback);
            policy.addDelayedAction(delayedPolicyAction);
        }
        else
        {
            delayedPolicyAction.setAfter(after);
        }
        PolicyHolder.getInstance().save(policy); // save policy
    }

    public void setAfter()
    {
        // For example, 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725 seconds.
        after = holder.numberPickerHour.getValue() * 60 * 60 + holder.numberPickerMin.getValue() * 60 + holder.numberPickerSec.getValue();
    }

    /**
     * Whole hours of the delay; 3725 seconds is 62 minutes, giving 1, and anything under 3600
     * seconds gives 0.
     */
    public int getHour()
    {
        if(after == 0)
            return 0;
        int min = after / 60;
        if(min < 60)
            return 0;
        return min / 60;
    }

    public int getMin()
    {
        if(after == 0)
            return 0;
        int min = after / 60;
        if(min < 60) {
            return min;
        }

        // Subtracting 60 until below 60 gives the same as min % 60; 62 minutes leaves 2.
        min = min - 60;
        while(min >= 60)
        {
            min = min - 60;
        }
        return min;
    }

    public int getSec()
    {
        if(after == 0)
            return 0;
        // Seconds left after whole minutes; 3725 % 60 is 5.
        return after % 60;
    }

    /**
     * Recolors a picker by reading its private selector-wheel Paint through reflection and setting
     * the color of its EditText child. It returns true once the first EditText child has been
     * recolored and the picker invalidated.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // getDeclaredField on the runtime class finds the field only if that exact
                    // class declares it. For a subclass of NumberPicker it throws
                    // NoSuchFieldException, and the color stays as it was.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }
            }
        }
        // Reached when there is no EditText child or every attempt threw.
        return false;
    }

    public FeatureWidgetData getWidgetData() {
        return widgetData;
    }

    /**
     * Views looked up once in getView and stored as the row's tag.
     */
    static class RecordHolder {
        //for each component
        TextView _status;
        LinearLayout layout;
        LinearLayout imageView;
        LinearLayout g_layout;
        ToggleButton disabled;
        ImageView clockPopUp;
        LinearLayout relativeLayout;
        TextView textFor;
        ImageView icon;
        NumberPicker numberPickerHour;
        NumberPicker numberPickerMin;
        NumberPicker numberPickerSec;
        ImageView arrow;
        RelativeLayout rl;
    }

    /**
     * Adds a widget whose checked toggle blocks this widget's toggle from being switched on.
     */
    public void registerDependency(FeatureWidget widget) {
        dependencies.add(widget);
    }

    /**
     * Rows are built only through getView; this returns null.
     */
    @Override
    public View updateView(View view) {
        return null;
    }
}
