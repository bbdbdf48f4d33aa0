/*
 * Displays one regular policy as a tile with an on/off switch in the main area and, in the
 * secondary area, an icon that is visible only when the policy has a time condition. setWidgetData
 * checks the data type, picks a background color from the id and calls init to build the views.
 * redraw and redrawFromNew run init again, and init clears both areas before it adds views. A
 * touch on the switch opens a confirmation dialog, and only confirming changes the switch; the
 * checked-change listener then writes the new status to the policy and saves it. The extend button
 * passes the policy through shared holders and opens the edit screen.
 */
package com.home.entities.UI.Widgets.TileWidgets.PolicyTileWidgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Factories.PolicyFactory;
import com.home.Utils.Utils;
import com.home.entities.MindoLifeColors.MindoLifeColorPalette;
import com.home.entities.UI.Utils.Interfaces.FavoritableWidget;
import com.home.entities.UI.Utils.MindoLifeSwitch;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.PolicyHolder;
import com.home.entities.holders.booleanHolder;
import com.home.entities.interfaces.JobCallback;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.EditPolicy;
import com.home.smarthome.R;

public class RegularPolicyTileWidget extends MindoLifeTileWidget implements FavoritableWidget {

    /**
     * Replaced by a new switch on every init, so any reference kept from an earlier build points
     * at a switch that is no longer in the tile.
     */
    protected MindoLifeSwitch switchToggle;

    /**
     * Attached only after the initial setChecked, so loading the policy's current status into the
     * switch does not start a save.
     */
    protected CompoundButton.OnCheckedChangeListener listener;

    /**
     * Hidden with INVISIBLE rather than GONE, so the 20dp slot keeps its place in the secondary
     * area whether or not the policy has a time condition.
     */
    protected ImageView hasTimeCondition;

    protected TextView regularPolicyName;

    public RegularPolicyTileWidget(Context context) {
        super(context);
    }

    public RegularPolicyTileWidget(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public RegularPolicyTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData data) throws MindoLifeWidget.WidgetParameterException {
        // Other data types are rejected before the superclass stores them, so the casts to
        // RegularPolicyWidgetData in init and setEditMode succeed.
        if(!(data instanceof RegularPolicyWidgetData))
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be OnDemandPolicyWidgetData");
        super.setWidgetData(data);

        this.bgColorResId = MindoLifeColorPalette.getRandomMindoLife500ColorForId(data.getId());
        // init reads this.widgetData, so it must run after super.setWidgetData has stored the new
        // data.
        init();
    }

    private void init() {
        final RegularPolicyWidgetData widgetData = (RegularPolicyWidgetData)this.widgetData;

        setTopAreaMargins(5,2,5,0);
        setWidgetNameTextGravity(Gravity.CENTER_HORIZONTAL);
        setWidgetNameTextMaxLines(2);
        setWidgetNameTextLineSpacing(0.7f,0.7f);
        setWidgetNameTextSizeSP(15);

        // EditPolicy gets its input from two singletons rather than intent extras: false goes into
        // booleanHolder, and PolicyHolder gets a policy that PolicyFactory builds from this tile's
        // policy.
        setExtendButtonOnClick(new OnClickListener() {
            @Override
            public void onClick(View view) {

                //Set that the policy is of type regular policy
                booleanHolder.getInstance().save(false);
                //Set the policy you want to open to edit page
                PolicyHolder.getInstance().save(PolicyFactory.Create(widgetData.getPolicy()));

                // The intent is created against the DevicesActivity instance but started from the
                // widget's own context.
                Intent intent = new Intent(DevicesActivity.getInstance(), EditPolicy.class);
                context.startActivity(intent);

            }
        });

        switchToggle = new MindoLifeSwitch(context);
        switchToggle.setText(" ");
        switchToggle.setTextOn(" ");
        switchToggle.setTextOff(" ");

        // mutate() gives this switch its own drawable state, so the white multiply filter and
        // alpha 229 (about 90% of 255) do not carry over to other switches that load the same
        // track.
        Drawable track = switchToggle.getTrackDrawable().mutate();
        track.setColorFilter(getResources().getColor(R.color.md_white), PorterDuff.Mode.MULTIPLY);
        track.setAlpha(229);
        switchToggle.setTrackDrawable(track);

        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(MindoLifeColorPalette.getRandom500ColorHelperForId(widgetData.getId()).getColor500()));
        // The thumb is 30dp square below Lollipop and 24dp from Lollipop on, and the checked thumb
        // below follows the same rule.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            shape.setSize(Utils.convertDpToPx(30),Utils.convertDpToPx(30));
        else
            shape.setSize(Utils.convertDpToPx(24),Utils.convertDpToPx(24));
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(Utils.convertDpToPx(1), getResources().getColor(R.color.md_white));

        GradientDrawable checkedShape = new GradientDrawable();
        checkedShape.setColor(getResources().getColor(R.color.md_white));
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            checkedShape.setSize(Utils.convertDpToPx(30),Utils.convertDpToPx(30));
        else
            checkedShape.setSize(Utils.convertDpToPx(24),Utils.convertDpToPx(24));
        checkedShape.setShape(GradientDrawable.OVAL);

        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state, so the checked entry must be added first or the unchecked look would always
        // show.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedShape);
        stateListDrawable.addState(new int[]{}, shape);
        switchToggle.setThumbDrawable(stateListDrawable);

        switchToggle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Only ACTION_DOWN opens a dialog, and all other actions return false so this
                // listener does not consume them.
                if(event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;

                // Returning true consumes the press, so the tap does not flip the switch itself.
                // The current state picks the dialog: a checked switch asks to turn the rule off,
                // and an unchecked one asks to turn it on.
                if(switchToggle.isChecked()) {
                    builder.setMessage(StringHolder.getInstance().getString("turn_rule_off"))
                            .setCancelable(true)
                            .setPositiveButton(StringHolder.getInstance().getString("turn_off"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Only a confirmation calls performClick; Cancel or dismissing
                                    // the dialog leaves both the switch and the policy as they
                                    // were.
                                    switchToggle.performClick();
                                }
                            })
                            .setNegativeButton(StringHolder.getInstance().getString("cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
                else {
                    builder.setMessage(StringHolder.getInstance().getString("turn_rule_on"))
                            .setCancelable(true)
                            .setPositiveButton(StringHolder.getInstance().getString("turn_on"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    switchToggle.performClick();
                                }
                            })
                            .setNegativeButton(StringHolder.getInstance().getString("cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            }
        });

        // Runs while no checked-change listener is attached to this new switch, so it only shows
        // the stored status.
        switchToggle.setChecked(widgetData.getPolicy().getStatus());

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(widgetData.getPolicy().getStatus() == isChecked)
                    return;
                // The status is changed locally before saving. A failed save puts the status and
                // the switch back; the status goes first, so the switch's listener returns above.
                widgetData.getPolicy().setStatus(isChecked);
                widgetData.getPolicy().save(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String value) {
                    }

                    @Override
                    public void onFailure(String message) {
                        widgetData.getPolicy().setStatus(!isChecked);
                        // post() queues the switch reset on this view's message queue, so the UI
                        // change runs on the thread that owns the view.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                switchToggle.setChecked(!isChecked);
                            }
                        });
                    }
                }, new JobCallback() {
                    @Override
                    public void doJob(boolean success) {

                    }
                }, true, false);
            }
        };
        switchToggle.setOnCheckedChangeListener(listener);

        // Clearing first lets repeated init calls from redraw replace the switch and icon instead
        // of stacking copies.
        clearMainArea();
        setMainAreaGravity(Gravity.CENTER);
        addViewToMainArea(switchToggle.getRealSwitch());

        hasTimeCondition = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(20),Utils.convertDpToPx(20));
        hasTimeCondition.setLayoutParams(layoutParams);
        hasTimeCondition.setBackgroundResource(widgetData.getHasTimeResId());
        hasTimeCondition.setVisibility(!widgetData.getPolicy().hasTimeCondition() ? View.INVISIBLE : View.VISIBLE);

        clearSecondaryArea();
        setSecondaryAreaGravity(Gravity.START,Gravity.CENTER_VERTICAL);
        setSecondaryAreaMargins(4,4);
        addViewToSecondaryArea(hasTimeCondition);

        setSpecialButtonRemoved(true);

        // Applies the current edit mode to the rebuilt tile's buttons.
        setEditMode(editMode);
    }

    @Override
    public void setEditMode(boolean value) {
        super.setEditMode(value);
        RegularPolicyWidgetData widgetData = (RegularPolicyWidgetData)this.widgetData;

        // In edit mode the select button shows and the extend button hides, and outside edit mode
        // it is the other way round, so the edit screen cannot be opened while selecting.
        this.setSelectButtonVisibility(value);
        setExtendButtonVisibility(!value);

    }

    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();

        init();
    }

    @Override
    public void redrawFromNew(WidgetData newWidgetData) throws MindoLifeWidget.WidgetParameterException {
        super.redrawFromNew(newWidgetData);

        init();
    }

    @Override
    public void invalidateView() {
        super.invalidateView();

        // hasTimeCondition is created in init, so this assumes setWidgetData has run first.
        hasTimeCondition.invalidate();
        // regularPolicyName is never set in this class
        if(regularPolicyName != null)
            regularPolicyName.invalidate();
    }
}
