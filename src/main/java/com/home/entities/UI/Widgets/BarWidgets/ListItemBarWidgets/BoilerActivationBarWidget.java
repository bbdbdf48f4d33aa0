/*
 * Shows a boiler activation policy as a single row with the start time, and the end time when the
 * policy has a delayed action. setWidgetData checks the data type, reads a favourite flag from the
 * policy's group ID, then calls init. For favourites, init adds a trash icon and an on/off switch
 * to the supplemental area. The switch toggles the policy's executed flag and saves it, and the
 * trash icon deletes the policy after a confirmation dialog. Non-favourite rows get no controls
 * and a taller height. formatPolicy and its helpers turn the first time condition and the first
 * delayed action's seconds into the text shown.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.home.Utils.Utils;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.AdministrativePolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.interfaces.JobCallback;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoilerActivationBarWidget extends ListItemBarWidget {

    private final int TEXT_SIZE = 16;

    /**
     * Passed to setWidgetHeight as a plain number; non-favourite rows replace it with 70.
     */
    private final int WIDGET_HEIGHT = 40;

    private final int SWITCH_DIMENSION = Utils.convertDpToPx(45);

    private final int TRASH_DIMENSION = Utils.convertDpToPx(30);

    private final int TRASH_DRAWABLE = R.drawable.trash_black;

    private SwitchCompat activateSwitch;

    private ImageView trashIcon;

    /**
     * Set from the policy's group ID on every setWidgetData call; it decides both the layout and
     * which text resource formatPolicy uses.
     */
    private boolean isFavoriteActivation;

    public BoilerActivationBarWidget(Context context) {
        super(context);
    }

    public BoilerActivationBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoilerActivationBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof AdministrativePolicyWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be AdministrativePolicyWidgetData");
        }
        super.setWidgetData(widgetData);

        // Finds "IsFavorite=" followed by lowercase letters anywhere in the group ID. If there is
        // no match the flag is false, and Boolean.valueOf gives true only for the text "true", so
        // an empty or other value also gives false.
        Pattern pattern = Pattern.compile("IsFavorite=([a-z]*)");
        Matcher m = pattern.matcher(((AdministrativePolicyWidgetData) widgetData).getPolicy().getGroupID());
        isFavoriteActivation = m.find() ? Boolean.valueOf(m.group(1)) : false;

        init();
    }

    private void init(){
        setWidgetHeight(WIDGET_HEIGHT);

        final AdministrativePolicyWidgetData widgetData = (AdministrativePolicyWidgetData) this.widgetData;

        setIconRemoved(true);

        setActionButtonRemoved(true);

        setWidgetNameTextMaxLines(1);

        setWidgetNameTextColor(R.color.md_grey_800);

        setWidgetName(formatPolicy());

        setWidgetNameTextGravity(Gravity.CENTER_VERTICAL);

        setWidgetNameTextSizeSP(TEXT_SIZE);

        if (isFavoriteActivation) {
            // Favourite rows give 23% of the width to the supplemental area, which holds the trash
            // icon and the switch.
            changeSidesSizeRatio(77, 23);

            activateSwitch = new SwitchCompat(context);
            activateSwitch.setTrackTintList(getSwitchTrackColorStateList());
            activateSwitch.setThumbTintList(getSwitchThumbColorStateList());
            activateSwitch.setText("");
            activateSwitch.setTextOff("");
            activateSwitch.setTextOn("");
            activateSwitch.setLayoutParams(new LinearLayout.LayoutParams(SWITCH_DIMENSION, SWITCH_DIMENSION));

            // The listener is cleared before setChecked, so setting the starting state does not
            // count as a user toggle and does not save the policy.
            activateSwitch.setOnCheckedChangeListener(null);
            // The switch shows the inverse of the executed flag: a policy not yet executed shows
            // as on.
            activateSwitch.setChecked(!widgetData.getPolicy().getIsExceuted());
            activateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps that inverse mapping when the user toggles: on stores executed as
                    // false, off stores true; the policy is saved right away and the result is
                    // ignored.
                    widgetData.getPolicy().setIsExceuted(!isChecked);

                    widgetData.getPolicy().save(Utils.emptyCallback, new JobCallback() {
                        @Override
                        public void doJob(boolean success) {
                            // nothing
                        }
                    }, true, false);
                }
            });

            trashIcon = new ImageView(context);
            trashIcon.setLayoutParams(new LinearLayout.LayoutParams(TRASH_DIMENSION, TRASH_DIMENSION));
            trashIcon.setImageDrawable(getResources().getDrawable(TRASH_DRAWABLE));
            trashIcon.setAlpha((float) 0.5);
            trashIcon.setOnClickListener(new OnClickListener() {
                // Kept on the listener so that the button handlers and the show listener, built
                // before create() returns, can reach the dialog once it is assigned.
                AlertDialog activationDialog;
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getResources().getString(R.string.are_you_sure_activation));
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activationDialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            widgetData.getPolicy().delete(Utils.emptyCallback);
                            activationDialog.dismiss();
                        }
                    });

                    activationDialog = builder.create();
                    // The dialog's buttons only exist once it is shown, so they are recoloured in
                    // onShow rather than right after create().
                    activationDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            activationDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.md_orange_500));
                            activationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.md_orange_500));
                        }
                    });
                    activationDialog.show();
                }
            });
        } else {
            changeSidesSizeRatio(100, 0);
            setWidgetHeight(70);
        }

        // Runs for both kinds of row; the area is cleared each time and only favourites get
        // controls, so non-favourite rows end up with an empty area.
        switchSupplementalAreaToLinear();

        setSupplementalAreaGravity(Gravity.END | Gravity.RIGHT, Gravity.CENTER_VERTICAL);

        setSupplementalAreaOrientation(LinearLayout.HORIZONTAL);

        clearSupplementalArea();

        if (isFavoriteActivation) {
            // Added in this order, the trash icon appears to the left of the switch.
            addViewToSupplementalArea(trashIcon);
            addViewToSupplementalArea(activateSwitch);
        }
    }

    /**
     * Chooses one of six string resources: a one-time or a favourite text, each with an hour or
     * hours form when there is a delayed action. For example, with a start of 7:05 and a first
     * delayed action of 5400 seconds, a favourite gets "07:05" and "01:30" with the singular hour
     * resource, because the calculated hour 1 is not above 1.
     */
    private String formatPolicy() {
        AdministrativePolicy policy = (AdministrativePolicy) ((AdministrativePolicyWidgetData) this.widgetData).getPolicy();

        String startingTime = String.format("%02d", getStartingHour()) + ":" + String.format("%02d", getStartingMinute());

        // Only the first delayed action counts; any others do not affect the text.
        if (!policy.getDelayedPolicyActions().isEmpty()) {
            int secondsAfter = policy.getDelayedPolicyActions().get(0).getAfter();

            String endingTime = String.format("%02d", getCalculatedHour(secondsAfter)) +
                    ":" + String.format("%02d", getCalculatedMinute(secondsAfter));

            int stringId = !isFavoriteActivation ? (getCalculatedHour(secondsAfter) > 1 ? R.string.boiler_one_time_activation_hours : R.string.boiler_one_time_activation_hour) : (getCalculatedHour(secondsAfter) > 1 ? R.string.boiler_activation_hours : R.string.boiler_activation_hour);

            return getResources().getString(stringId, startingTime, endingTime);
        } else {
            int stringId = !isFavoriteActivation ? R.string.boiler_one_time_activation : R.string.boiler_activation;

            return getResources().getString(stringId, startingTime);
        }
    }

    /**
     * Reads the hour only when the first condition is a TimeCondition; an empty list or any other
     * first condition gives 0. The stored hour text must parse as an integer.
     */
    private int getStartingHour() {
        ArrayList<PolicyCondition> policyConditions = ((AdministrativePolicy) ((AdministrativePolicyWidgetData) this.widgetData).getPolicy()).getConditions();
        if (policyConditions.isEmpty()) {
            return 0;
        } else {
            int hour;
            if (policyConditions.get(0) instanceof TimeCondition) {
                hour = Integer.parseInt(((TimeCondition) policyConditions.get(0)).getHour());
            } else {
                hour = 0;
            }
            return hour;
        }
    }

    private int getStartingMinute() {
        ArrayList<PolicyCondition> policyConditions = ((AdministrativePolicy) ((AdministrativePolicyWidgetData) this.widgetData).getPolicy()).getConditions();
        if (policyConditions.isEmpty()) {
            return 0;
        } else {
            int minute;
            if (policyConditions.get(0) instanceof TimeCondition) {
                minute = Integer.parseInt(((TimeCondition) policyConditions.get(0)).getMinute());
            } else {
                minute = 0;
            }
            return minute;
        }
    }

    /**
     * Turns a delay in seconds into whole hours, rounding down: 5400 seconds is 90 minutes, so 1;
     * under 3600 seconds gives 0. The value -1 also gives 0.
     */
    private int getCalculatedHour(int secondsAfter) {
        if (secondsAfter == -1) {
            return 0;
        }
        int minutes = secondsAfter / 60;
        if (minutes < 60) {
            return 0;
        }
        return minutes / 60;
    }

    /**
     * Gives the minutes left over after whole hours: 5400 seconds is 90 minutes, and (90 - 60) %
     * 60 gives 30; 600 seconds gives 10. The value -1 gives 0.
     */
    private int getCalculatedMinute(int secondsAfter) {
        if (secondsAfter == -1) {
            return 0;
        }
        int minutes = secondsAfter / 60;
        if (minutes >= 60) {
            return (minutes - 60) % 60;
        }
        return minutes;
    }

    /**
     * ColorStateList uses the first state set that matches, so a disabled switch is white even
     * when checked. The empty last set matches every state and serves as the unchecked default.
     */
    private ColorStateList getSwitchThumbColorStateList() {
        int[][] states = new int[3][];

        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_checked};
        states[2] = new int[]{};

        int[] colors = {
                getResources().getColor(R.color.md_white),
                getResources().getColor(R.color.md_orange_500),
                getResources().getColor(R.color.md_white)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Uses the same state order as the thumb: grey when disabled or unchecked, light orange when
     * checked.
     */
    private ColorStateList getSwitchTrackColorStateList() {
        int[][] states = new int[3][];

        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_checked};
        states[2] = new int[]{};

        int[] colors = {
                getResources().getColor(R.color.md_grey_400),
                getResources().getColor(R.color.md_orange_200),
                getResources().getColor(R.color.md_grey_400)
        };

        return new ColorStateList(states, colors);
    }
}
