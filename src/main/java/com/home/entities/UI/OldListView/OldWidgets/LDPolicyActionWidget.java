/*
 * Shows one logical device's action inside the policy being edited in `EditPolicy`, as a reusable
 * list row, and lets the user change that action. `getView` draws the row: it shows the device
 * name, optional delay text, and the device's feature views. When the policy also has a delayed
 * action for this device, that row also shows an arrow and the follow-up feature. Tapping the
 * row's image opens `EditFeatures`, and tapping the clock opens a picker that writes the delay in
 * seconds into the matching policy actions. A long press opens a dialog that clears the device's
 * features. Both dialogs act on the shared `EditPolicy` singleton and then ask it to refresh.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.States.ShutterState;
import com.home.entities.UI.Factories.OldFeatureViewsFactory;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.IntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.holders.IsActionBooleanHolder;
import com.home.entities.holders.LogicalDWidgetHolder;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.EditFeatures;
import com.home.smarthome.EditPolicy;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List row for one logical device's action in a policy; it reads and writes the policy held by the
 * `EditPolicy` singleton, not a copy kept here.
 */
public class LDPolicyActionWidget extends Widget{

    /**
     * Data for the device this row stands for; its id and sub id pick out the policy actions.
     */
    protected LogicalDeviceWidgetData widgetData;
    /**
     * Set on every `getView` call and read later by the dialog callbacks, so a callback updates
     * whichever row view was bound most recently.
     */
    protected Utils.LDRecordHolder holder;
    /**
     * This device's action in the policy; its `getAfter()` value of -1 means no delay, and any
     * other value is treated as a delay in seconds.
     */
    PolicyAction policyAction;
    /**
     * Secondary action for this device, or null when the policy lookup threw; the delete dialog
     * also clears its first device's features.
     */
    PolicyAction delayAction;
    int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    /**
     * Tracks the delay toggle while the delay dialog is open, so the Ok handler knows whether to
     * store a delay or remove it.
     */
    boolean isChecked = true;

    /**
     * Looks up both actions once, so a row keeps the action objects that existed when it was
     * built.
     */
    public LDPolicyActionWidget(LogicalDeviceWidgetData widgetData,Context context) {
        super(context);
        this.widgetData = widgetData;
        this.policyAction = EditPolicy.getInstance().getPolicy().getLogicalDeviceAction(widgetData.getId(),widgetData.getSubId());
        // A failing lookup is taken to mean there is no secondary action, and `delayAction` stays
        // null.
        try {
            this.delayAction = EditPolicy.getInstance().getPolicy().getSecAction(widgetData.getId(),widgetData.getSubId());
        }catch (Exception e){this.delayAction = null;}
    }

    @Override
    public View getView(View view , ViewGroup parent, boolean useCache){

        // View-holder pattern: a new view is inflated and its children are looked up once, while a
        // recycled view brings its holder back through its tag.
        if (view == null) {
            holder = new Utils.LDRecordHolder();

            view = DevicesActivity.getInstance().getLayoutInflater()
                    .inflate(R.layout.ld_policy_action_cell, parent, false);

            //Connect between the visual elements and their logical usage in code
            holder.rl = (RelativeLayout) view
                    .findViewById(R.id.ld_rlayout);
            holder.txtTitle = (TextView) view.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) view.findViewById(R.id.item_image);
            holder.layout = (LinearLayout) view.findViewById(R.id.generic_layout);
            holder.text_ = (TextView) view.findViewById(R.id.text_);
            holder.imageIntent = (ImageView) view.findViewById(R.id.imageView2);
            holder.first_layout = (LinearLayout) view.findViewById(R.id.first_layout);
            holder.sec_layout = (LinearLayout) view.findViewById(R.id.sec_layout);
            holder.clock = (ImageView)view.findViewById(R.id.imageClock);

            // Stored so the next call with this recycled view can skip the `findViewById` lookups.
            view.setTag(holder);

        } else {
            holder = (Utils.LDRecordHolder) view.getTag();
        }

        holder.txtTitle.setText(String.format(StringHolder.getInstance().getString("will"), widgetData.getShortName()));
        // Recycled rows may still show text and clock state from another device, so both are reset
        // before being filled again.
        holder.text_.setText("");
        holder.clock.setVisibility(View.VISIBLE);
        holder.clock.setImageResource(R.drawable.time);

        // A long press opens the delete dialog; returning `false` leaves the event unconsumed, so
        // other long-click handling can still run.
        holder.rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setDeleteBox();
                return false;
            }
        });

        // Opens the feature editor only when the device has at least one writable feature;
        // otherwise the tap does nothing.
        holder.imageIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The editor is told whether this action already has a delay, using the same -1
                // sentinel as the delay dialog.
                boolean delay = false;
                if(policyAction.getAfter() != -1){
                    delay = true;
                }

                if(widgetData.NumOfWritableFeatures() != 0) {
                    // The device data and the action flag go through singleton holders instead of
                    // the intent, so `EditFeatures` must read them from there.
                    LogicalDWidgetHolder.getInstance().save(widgetData, widgetData.getId());
                    Intent intent = new Intent(EditPolicy.getInstance(), EditFeatures.class);
                    intent.putExtra("delay", delay);
                    IsActionBooleanHolder.getInstance().save(true);
                    DevicesActivity.getInstance().startActivity(intent);
                }

            }
        });
        holder.clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionDelay();
            }
        });

        // Clears feature views added by a previous bind of this recycled view; without this, rows
        // would pile up duplicate children.
        holder.first_layout.removeAllViews();
        holder.sec_layout.removeAllViews();
        //Fill the feature layouts
        try {

            Boolean isFirstFeature = false;
            // Every text view below has two `setParams` calls, one per layout direction, which
            // differ only by swapping the third and fifth numbers.
            Boolean isRTL = this.context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // Non-null when the policy holds a follow-up action for this device; this switches the
            // first row to the "status, arrow, after time, next feature" form and hides the clock.
            PolicyAction delayedAction = EditPolicy.getInstance().getPolicy().getDelayedAction(widgetData.getSubId(),widgetData.getId());

            // Wraps each feature in display order, so the order of views in the rows follows the
            // device's feature order.
            List<FeatureWidgetData> features = new ArrayList<>();
            for(Feature f: widgetData.getFeaturesInDisplayOrder()){
                features.add(FeatureWidgetDataFactory.Create(f));
            }

            // Holds the views for the delayed action's feature, built from `delayedAction` inside
            // the loop.
            List<View> featureViewList = null;
            // Counts the feature views placed so far and decides where the next one goes. With no
            // delayed action, views 0 and 1 go into `first_layout` and later ones into
            // `sec_layout`. With a delayed action, only view 0 goes into `first_layout`.
            int count = 0;
            for (FeatureWidgetData fData : features){
                // Features whose value is null have no part in the action, so they add no views or
                // text.
                if (!fData.getFeature().isNull()) {
                    // The title is rewritten for each shown feature but always the same way; a
                    // delay shows the "after" form and a red clock, otherwise the plain "will"
                    // form.
                    if(policyAction.getAfter() > -1){
                        holder.txtTitle.setText(String.format(StringHolder.getInstance().getString("after"), policyAction.getAfterToString(),
                                String.format(StringHolder.getInstance().getString("will"), widgetData.getShortName())));
                        holder.clock.setImageResource(R.drawable.clock_red);
                    }else{
                        holder.txtTitle.setText(String.format(StringHolder.getInstance().getString("will"), widgetData.getShortName()));
                        holder.clock.setImageResource(R.drawable.time);
                    }

                    // One feature may give several views, and each one passes through the
                    // placement logic below and moves `count` forward.
                    List<View> viewList = OldFeatureViewsFactory.Create(fData, false, false, context,false);
                    for (View v : viewList) {
                        // Hides the clock when a delayed follow-up exists, so the delay dialog
                        // cannot be opened from this row.
                        if (delayedAction != null) {
                            holder.clock.setVisibility(View.GONE);
                        } else {
                            holder.clock.setVisibility(View.VISIBLE);
                        }
                        if (count != 0) {
                            // `count` never goes below zero, so the else branch of this test is
                            // reached only when there is a delayed action.
                            if (count > 0 && delayedAction == null) {
                                // Second view with no delay: it is placed beside the first, in the
                                // same row.
                                if (count == 1) {
                                    TextView text1 = new TextView(context);
                                    text1.setText(fData.getStrStatus());
                                    text1.setTextColor(Color.WHITE);
                                    if(isRTL){
                                        OldFeatureViewsFactory.setParams(this.context, text1, 30, 80, 25, 10, 10, 10);
                                    }else{
                                        OldFeatureViewsFactory.setParams(this.context, text1, 30, 80, 10, 10, 25, 10);
                                    }

                                    holder.first_layout.addView(v);
                                    holder.first_layout.addView(text1);
                                    count++;
                                } else {
                                    TextView text1 = new TextView(context);
                                    text1.setText(fData.getStrStatus());
                                    text1.setTextColor(Color.WHITE);
                                    if(isRTL){
                                        OldFeatureViewsFactory.setParams(this.context, text1, 30, 80, 25, 10, 10, 10);
                                        // From the third view on, the second row gets its own size
                                        // and spacing, and those values flip with layout
                                        // direction.
                                        OldFeatureViewsFactory.setParams(this.context, holder.sec_layout, 30, 150, 10, 10, 100, 10);
                                    }else{
                                        OldFeatureViewsFactory.setParams(this.context, text1, 30, 80, 10, 10, 25, 10);
                                        OldFeatureViewsFactory.setParams(this.context, holder.sec_layout, 30, 150, 100, 10, 10, 10);
                                    }

                                    holder.sec_layout.addView(v);
                                    holder.sec_layout.addView(text1);
                                    count++;
                                }
                            } else {
                                // With a delayed action, every view after the first goes into the
                                // second row. In this path `sec_layout` keeps whatever params it
                                // already had.
                                TextView text1 = new TextView(context);
                                text1.setText(fData.getStrStatus());
                                text1.setTextColor(Color.WHITE);
                                if(isRTL){
                                    OldFeatureViewsFactory.setParams(this.context, text1, 30, 80, 25, 10, 10, 10);
                                }else{
                                    OldFeatureViewsFactory.setParams(this.context, text1, 30, 80, 10, 10, 25, 10);
                                }

                                holder.sec_layout.addView(v);
                                holder.sec_layout.addView(text1);
                                count++;
                            }
                        } else {
                            // First view with no delay: it is shown next to its status text.
                            if(delayedAction == null) {
                                TextView text2 = new TextView(context);
                                // Range features show no status text beside the control. A
                                // mechanical range shows its text unless its mechanical state is
                                // `Percentage`. The empty `TextView` is still added to keep the
                                // spacing.
                                if (!(fData instanceof MechanicalIntRangeFeatureWidgetData)) {
                                    if (!(fData instanceof IntRangeFeatureWidgetData)) {
                                        text2.setText(fData.getStrStatus());
                                    }
                                } else {
                                    MechanicalIntRangeFeatureWidgetData nData = (MechanicalIntRangeFeatureWidgetData) fData;
                                    Boolean isPercentage = ((MechanicalIntRangeFeature) nData.getFeature()).getMechanicalFeature().getState() == ShutterState.MechanicalStatus.Percentage;
                                    if (!isPercentage) {
                                        text2.setText(fData.getStrStatus());
                                    }
                                }
                                text2.setTextColor(Color.WHITE);
                                if(isRTL){
                                    OldFeatureViewsFactory.setParams(this.context, text2, 30, 80, 25, 10, 10, 10);
                                }else{
                                    OldFeatureViewsFactory.setParams(this.context, text2, 30, 80, 10, 10, 25, 10);
                                }
                                holder.first_layout.addView(v);
                                holder.first_layout.addView(text2);
                                count++;
                            }else{

                                TextView text2 = new TextView(context);
                                TextView text3 = new TextView(context);
                                ImageView dot = new ImageView(context);

                                // Builds the delayed action's view from its device at index
                                // `getSubId()-1`, so sub ids count from 1. Any failure is
                                // swallowed and leaves `featureViewList` unchanged.
                                try {
                                    Feature feature;
                                    if (delayedAction.getLogicalDevices().get(widgetData.getSubId()-1).isCalibrated()) {
                                        feature = null;
                                        // On a calibrated device the last
                                        // `MechanicalIntRangeFeature` in its feature list is
                                        // chosen; otherwise the device's main feature is used.
                                        for (Feature f : delayedAction.getLogicalDevices().get(widgetData.getSubId()-1).getFeatures()){
                                            if(f instanceof MechanicalIntRangeFeature){
                                                feature = f;
                                            }
                                        }

                                    }else{
                                        feature = delayedAction.getLogicalDevices().get(widgetData.getSubId()-1).getMainFeature();
                                    }
                                    FeatureWidgetData sendData = FeatureWidgetDataFactory.Create(feature);
                                    featureViewList = OldFeatureViewsFactory.Create(sendData, false, false, context,false);
                                }catch(Exception e){
                                }

                                    text3.setText(fData.getStrStatus());
                                    // Passes an empty string as the second format argument, so
                                    // only the delay time fills the "after" text.
                                    text2.setText(String.format(StringHolder.getInstance().getString("after"), delayedAction.getAfterToString(), ""));
                                    dot.setImageResource(R.drawable.arrow_after);
                                    text2.setTextColor(Color.WHITE);
                                    text3.setTextColor(Color.WHITE);
                                    if(isRTL){
                                        OldFeatureViewsFactory.setParams(this.context, text2, 30, 100, 25, 10, 10, 10);
                                        OldFeatureViewsFactory.setParams(this.context, text3, 30, 50, 0, 10, 10, 10);
                                        OldFeatureViewsFactory.setParams(this.context, dot, 30, 30, 10, 0, 10, 10);
                                    }else{
                                        OldFeatureViewsFactory.setParams(this.context, text2, 30, 100, 10, 10, 25, 10);
                                        OldFeatureViewsFactory.setParams(this.context, text3, 30, 50, 10, 10, 0, 10);
                                        OldFeatureViewsFactory.setParams(this.context, dot, 30, 30, 10, 10, 10, 10);
                                    }

                                    holder.first_layout.addView(v);
                                    // Mechanical range features get no status text before the
                                    // arrow; every other feature type does.
                                    if(!fData.getFeature().getType().equals(FeatureType.mechanicalIntRangeFeature)){
                                                holder.first_layout.addView(text3);
                                    }
                                    holder.first_layout.addView(dot);
                                    holder.first_layout.addView(text2);
                                    // Adds only the first view of the delayed feature, after the
                                    // arrow and the time text.
                                    holder.first_layout.addView(featureViewList.get(0));
                                    count++;


                            }
                        }

                    }
                }
            }
        }catch(Exception e){
            // Any failure while filling the rows is logged and swallowed. The background, height
            // and icon below are still applied, but the rows may be only partly filled.
            Log.w("LDPolicyActionWidget", e);
        }




        //Background and row height
        holder.rl.setBackgroundDrawable(widgetData.selectedTapLayout());


        // Converts 150 dp to pixels; for example, a density of 2.0 gives a row height of 300 px.
        // This relies on the inflated root already having layout params.
        float scale = context.getResources().getDisplayMetrics().density;
        holder.rl.getLayoutParams().height = (int) (150 * scale);
        holder.imageItem.setImageResource(widgetData.getIconResId());

        return view;
    }

    /**
     * Returns null; this row is only rebuilt through `getView`.
     */
    @Override
    public View updateView(View view) {
        return null;
    }

    /**
     * Asks for confirmation before clearing this device's part of the policy. The dialog can be
     * cancelled and has no negative button.
     */
    public void setDeleteBox() {

        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context);
        deleteBuilder.setTitle(StringHolder.getInstance().getString("delete"));
        deleteBuilder.setCancelable(true);
        deleteBuilder.setPositiveButton(StringHolder.getInstance().getString("delete_action"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Clears the secondary action first, using only the first logical device
                        // of that action.
                        if(delayAction != null){
                            for (Feature feature : delayAction.getLogicalDevices().get(0).getFeatures()){
                                feature.setToNull(Utils.emptyCallback,Utils.emptyCallback);
                            }
                        }
                        // Setting each feature to null removes it from the action, which is the
                        // null check `getView` uses. The change flag and UI refresh run once per
                        // feature because they sit inside the loop.
                        for (Feature f : widgetData.getFeatures()) {
                            f.setToNull(Utils.emptyCallback,Utils.emptyCallback);
                            EditPolicy.getInstance().setHasChanges(true);
                            EditPolicy.getInstance().updatePolicyUi(widgetData.getLogicalDevice(),false);
                        }

                    }
                });

        deleteBuilder.show();
    }

    /**
     * Enables or disables all three pickers together, using teal for editable and gray for locked,
     * so the look matches the delay toggle.
     */
    public void decorateClock(final NumberPicker hourNumberPicker,final NumberPicker minNumberPicker,final NumberPicker secNumberPicker,boolean isChecked){
        if(isChecked){
            hourNumberPicker.setEnabled(true);
            minNumberPicker.setEnabled(true);
            secNumberPicker.setEnabled(true);
            hourNumberPicker.setBackgroundColor(Color.parseColor("#059B9B"));
            minNumberPicker.setBackgroundColor(Color.parseColor("#059B9B"));
            secNumberPicker.setBackgroundColor(Color.parseColor("#059B9B"));
        }else{
            hourNumberPicker.setEnabled(false);
            minNumberPicker.setEnabled(false);
            secNumberPicker.setEnabled(false);
            hourNumberPicker.setBackgroundColor(Color.GRAY);
            minNumberPicker.setBackgroundColor(Color.GRAY);
            secNumberPicker.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Opens the delay editor: three pickers for hours, minutes and seconds, plus a toggle that
     * turns the delay on or off.
     */
    public void setActionDelay(){
        Boolean isRTL = false;
        isRTL = this.context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        //Dialog to set the action delay

        AlertDialog.Builder adb = new AlertDialog.Builder(this.context);
        adb.setTitle(StringHolder.getInstance().getString("set_delay"));
        adb.setCancelable(true);
        final NumberPicker hourNumberPicker = new NumberPicker(context);
        final NumberPicker minNumberPicker = new NumberPicker(context);
        final NumberPicker secNumberPicker = new NumberPicker(context);
        final ToggleButton checked = new ToggleButton(context);
        checked.setBackgroundResource(R.drawable.checkbox_selector);
        checked.setTextOff("");
        checked.setText("");
        checked.setTextOn("");

            // The toggle starts on only when the action already has a delay (`getAfter() > -1`),
            // and the pickers start enabled or locked to match.
            checked.setChecked(policyAction.getAfter() > -1);
        isChecked = checked.isChecked();
        decorateClock(hourNumberPicker, minNumberPicker, secNumberPicker,isChecked);
            // Keeps the `isChecked` field in step with the toggle, because the Ok handler reads
            // the field, not the button.
            checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checked.isChecked()) {
                        isChecked = true;
                    } else
                        isChecked = false;

                    decorateClock(hourNumberPicker, minNumberPicker, secNumberPicker,isChecked);
                }
            });

        LinearLayout timerLayout = new LinearLayout(context);
        timerLayout.setBackgroundColor(Color.parseColor("#059B9B"));
        timerLayout.setGravity(Gravity.CENTER);

        FeatureWidget.setNumberPickerTextColor(hourNumberPicker, Color.WHITE);
        FeatureWidget.setNumberPickerTextColor(minNumberPicker, Color.WHITE);
        FeatureWidget.setNumberPickerTextColor(secNumberPicker, Color.WHITE);
        hourNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Ranges cap the delay at 23:59:59; for example, 23 h 59 m 59 s gives 86399 seconds
        // through `toSeconds`.
        hourNumberPicker.setMinValue(0);
        minNumberPicker.setMinValue(0);
        secNumberPicker.setMinValue(0);

        hourNumberPicker.setMaxValue(23);
        minNumberPicker.setMaxValue(59);
        secNumberPicker.setMaxValue(59);

        // Loads the pickers with the stored delay only when there is one; otherwise all three
        // start at 0.
        if (policyAction.getAfter() != -1){
                hourNumberPicker.setValue(policyAction.getHours());
                minNumberPicker.setValue(policyAction.getMins());
                secNumberPicker.setValue(policyAction.getSecs());
        }
        OldFeatureViewsFactory.setParams(context, checked, 40, 40);

        // In RTL the pickers are added seconds first, so reading right to left still shows hours,
        // minutes, seconds.
        if(isRTL){
            timerLayout.addView(secNumberPicker);
            timerLayout.addView(minNumberPicker);
            timerLayout.addView(hourNumberPicker);

        }else{
            timerLayout.addView(hourNumberPicker);
            timerLayout.addView(minNumberPicker);
            timerLayout.addView(secNumberPicker);
        }
        // The toggle always goes last, after the three pickers.
        timerLayout.addView(checked);
        adb.setView(timerLayout);
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Writes the delay to every policy action whose device at index `getSubId()-1` has
                // this widget's device id, not just to `policyAction`.
                if(isChecked) {
                    for (PolicyAction action : EditPolicy.getInstance().getPolicy().getActions()){
                        if(action.getLogicalDevices().get(widgetData.getSubId()-1).getId() == widgetData.getLogicalDevice().getId()) {
                            // For example, 1 h, 2 m and 3 s are stored as 3600 + 120 + 3 = 3723
                            // seconds.
                            action.setAfter(toSeconds(hourNumberPicker.getValue(), minNumberPicker.getValue(), secNumberPicker.getValue()));
                            // Uses a fixed "After: " prefix here instead of the "after" string
                            // that `getView` uses.
                            holder.txtTitle.setText("After: " + action.getAfterToString() + " " + String.format(StringHolder.getInstance().getString("will"), widgetData.getShortName()));
                        }
                    }
                    EditPolicy.getInstance().updateListData();
                    holder.clock.setImageResource(R.drawable.clock_red);
                }else{

                    for (PolicyAction action : EditPolicy.getInstance().getPolicy().getActions()){
                        if(action.getLogicalDevices().get(widgetData.getSubId()-1).getId() == widgetData.getLogicalDevice().getId()) {
                            // Storing -1 removes the delay; `getView` and this dialog both read -1
                            // as "no delay".
                            action.setAfter(-1);
                            holder.txtTitle.setText(String.format(StringHolder.getInstance().getString("will"), widgetData.getShortName()));
                        }
                    }
                    EditPolicy.getInstance().updateListData();
                    holder.clock.setImageResource(R.drawable.time);
                }



            }
        });
        // Cancel leaves every action and the row unchanged.
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        adb.show();
    }

    /**
     * Converts hours, minutes and seconds into a total number of seconds, the unit that `setAfter`
     * receives here.
     */
    public int toSeconds(int h,int m,int s){
        return (3600 * h) + (60 * m) + s;
    }
}
