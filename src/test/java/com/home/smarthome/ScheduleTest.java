package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.home.entities.Features.BooleanFeature;
import com.home.entities.Features.Feature;
import com.home.entities.Features.OnFeature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.holders.StringHolder;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.OnFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.ScheduleFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.BoilerActivationBarWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalDeviceTileWidget;
import com.home.services.API;
import com.home.services.DeviceManager;
import com.home.services.PolicyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Scheduled activations of the water heater (device 14) set, edited, run and cancelled from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    static final int BOILER = 14;
    static final String PREFIX = "DeviceID=14,Schedule On", GROUP = PREFIX + ",IsFavorite=";

    BaseLogicalDeviceDetailActivity detail;
    ScheduleFeatureBarWidget schedule;

    @Test
    public void activationIsSetEditedRunInItsWindowAndCancelled() {
        openBoilerDetail();
        boolean wasOn = boilerOnAtStandIn();
        if (wasOn) switchBoiler(false);

        // Set: three hours from now, for 30 minutes; the picker opens at the gateway's present time.
        App.tap(text(schedule, "Set activation"));
        int[] now = startShown();
        int laterHour = (now[0] + 3) % 24;
        pick(laterHour, now[1], 0, 30, false);
        Policy set = waitForActivation(false, laterHour, now[1], 1800);
        App.waitFor("the activation in the list", () -> listed().matches("(?s).*" + hhmm(laterHour, now[1]) + ".*00:30.*"));
        assertTrue(!boilerOnAtStandIn());

        // Later, after the app has restarted (its memory of the add reply is gone), the user edits the
        // activation: the picker shows it as stored; it moves to a window that holds the present time.
        StringHolder.getInstance().retrieve();
        App.tap(text(schedule, "Edit"));
        assertEquals(laterHour + ":" + now[1] + " 0:30", shownInPicker());
        int[] start = minuteBefore(now);
        pick(start[0], start[1], 0, 5, false);
        Policy edited = waitForActivation(false, start[0], start[1], 300);
        assertEquals(set.getId(), edited.getId());
        App.waitFor("the edited activation in the list", () -> listed().matches("(?s).*" + hhmm(start[0], start[1]) + ".*00:05.*"));
        App.waitFor("the heater switched on by the activation", this::boilerOnAtStandIn);

        // Cancel: gone from the stand-in and from the list; the set button is back.
        App.tap(text(schedule, "Cancel activation"));
        App.waitFor("an empty list", () -> listed().isEmpty() && text(schedule, "Set activation").getVisibility() == View.VISIBLE);
        assertTrue(activations().isEmpty());

        // An activation without a delay: its edit opens at no delay, and a delay chosen there is added.
        App.tap(text(schedule, "Set activation"));
        int plainHour = (now[0] + 4) % 24;
        pick(plainHour, now[1], 0, 0, false);
        App.waitFor("the activation without a delay in the list", () -> activations().size() == 1 && !listed().isEmpty());
        App.tap(text(schedule, "Edit"));
        assertEquals(plainHour + ":" + now[1] + " 0:0", shownInPicker());
        pick(plainHour, now[1], 0, 10, false);
        waitForActivation(false, plainHour, now[1], 600);
        sleep(500);   // the app's own reread after the edit lands before the cancel, not after it
        ShadowLooper.idleMainLooper();
        App.tap(text(schedule, "Cancel activation"));
        App.waitFor("an empty list again", () -> listed().isEmpty() && activations().isEmpty());

        // A favourite activation: listed under its tab with a switch (on = to run) and a trash icon.
        App.tap(text(schedule, "Set activation"));
        int favoriteHour = (now[0] + 5) % 24;
        pick(favoriteHour, now[1], 1, 0, true);
        Policy favorite = waitForActivation(true, favoriteHour, now[1], 3600);
        assertTrue(!favorite.getIsExceuted());
        App.waitFor("the favourite in its tab", () -> listed().matches("(?s).*" + hhmm(favoriteHour, now[1]) + ".*01:00.*"));
        BoilerActivationBarWidget row = all(schedule, BoilerActivationBarWidget.class).get(0);
        CompoundButton toRun = all(row, SwitchCompat.class).get(0);
        assertTrue(toRun.isChecked());
        flip(toRun);
        App.waitFor("the favourite switched off", () -> activations().get(0).getIsExceuted());
        flip(all(all(schedule, BoilerActivationBarWidget.class).get(0), SwitchCompat.class).get(0));
        App.waitFor("the favourite switched on", () -> !activations().get(0).getIsExceuted());
        for (ImageView icon : all(all(schedule, BoilerActivationBarWidget.class).get(0), ImageView.class))
            if (icon.hasOnClickListeners()) App.tap(icon);   // the trash icon
        App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);
        App.waitFor("the favourite deleted", () -> activations().isEmpty());
        App.waitFor("an empty favourite list", () -> listed().isEmpty());

        switchBoiler(wasOn);
    }

    // ------------------------------------------------------------ the user's steps

    void openBoilerDetail() {
        DevicesActivity devices = App.loginAsAdmin();
        LogicalDeviceTileWidget tile = null;
        for (LogicalDeviceTileWidget each : all(devices.getWindow().getDecorView(), LogicalDeviceTileWidget.class))
            if (each.getWidgetData().getId() == BOILER) tile = each;
        assertNotNull("the water heater's tile", tile);
        App.tap(tile.findViewById(R.id.w_extend_button));
        detail = App.next(BaseLogicalDeviceDetailActivity.class);
        schedule = all(detail.getWindow().getDecorView(), ScheduleFeatureBarWidget.class).get(0);
    }

    /** The time-picker dialog that a button opened. */
    static View picker() {
        Dialog dialog = App.dialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    static int[] startShown() {
        TimePicker start = picker().findViewWithTag("start");
        return new int[]{start.getCurrentHour(), start.getCurrentMinute()};
    }

    static String shownInPicker() {
        TimePicker start = picker().findViewWithTag("start"), after = picker().findViewWithTag("after");
        return start.getCurrentHour() + ":" + start.getCurrentMinute() + " " + after.getCurrentHour() + ":" + after.getCurrentMinute();
    }

    static void pick(int hour, int minute, int hoursAfter, int minutesAfter, boolean favorite) {
        View view = picker();
        TimePicker start = view.findViewWithTag("start"), after = view.findViewWithTag("after");
        start.setCurrentHour(hour);
        start.setCurrentMinute(minute);
        after.setCurrentHour(hoursAfter);
        after.setCurrentMinute(minutesAfter);
        ((CompoundButton) view.findViewWithTag("favorite")).setChecked(favorite);
        App.tap(view.findViewWithTag("ok"));
    }

    /** A minute before the present (the picker has whole minutes); waits past midnight's first minute. */
    static int[] minuteBefore(int[] now) {
        if (now[0] == 0 && now[1] == 0) {
            sleep(61000);
            now[1] = 1;
        }
        int minutes = now[0] * 60 + now[1] - 1;
        return new int[]{minutes / 60, minutes % 60};
    }

    static String hhmm(int hour, int minute) {
        return String.format("%02d:%02d", hour, minute);
    }

    /** The texts of the activations that the schedule bar lists. */
    String listed() {
        StringBuilder out = new StringBuilder();
        for (BoilerActivationBarWidget each : all(schedule, BoilerActivationBarWidget.class))
            out.append(App.texts(each));
        return out.toString();
    }

    /** The detail's on/off switch, flipped once it shows the heater as the stand-in has it. */
    void switchBoiler(boolean on) {
        boolean was = boilerOnAtStandIn();
        if (was == on) return;
        App.waitFor("the detail showing the heater " + (was ? "on" : "off"), () -> onSwitch().isChecked() == was);
        flip(onSwitch());
        App.waitFor("the heater " + (on ? "on" : "off"), () -> boilerOnAtStandIn() == on);
    }

    Switch onSwitch() {
        return all(all(detail.getWindow().getDecorView(), OnFeatureBarWidget.class).get(0), Switch.class).get(0);
    }

    // ------------------------------------------------------------ read back from the stand-in through the app's requests

    /** The heater's activations, as getPolicies gives them now. */
    static List<Policy> activations() {
        App.refreshPolicies();
        List<Policy> out = new ArrayList<>();
        for (Policy each : PolicyManager.getInstance().getAdministrativePolicies())
            if (each.getGroupID() != null && each.getGroupID().startsWith(PREFIX)) out.add(each);
        return out;
    }

    static Policy waitForActivation(boolean favorite, int hour, int minute, int seconds) {
        final Policy[] found = {null};
        App.waitFor("the activation stored", () -> {
            for (Policy each : activations())
                if (each.getGroupID().equals(GROUP + favorite) && each.getName().equals("BoilerRule")
                        && each.getTimeCondition().getHour().equals(String.valueOf(hour))
                        && each.getTimeCondition().getMinute().equals(String.valueOf(minute))
                        && !each.getDelayedPolicyActions().isEmpty() && each.getDelayedPolicyActions().get(0).getAfter() == seconds)
                    found[0] = each;
            return found[0] != null;
        });
        return found[0];
    }

    /** The heater's on bit, as getDeviceUnites gives it now. */
    boolean boilerOnAtStandIn() {
        App.request(API::getDevices);
        for (LogicalDevice each : DeviceManager.getInstance().getGroupedLogicalDevices())
            if (each.getId() == BOILER)
                for (Feature feature : each.getState().getFeatures())
                    if (feature instanceof OnFeature) return ((BooleanFeature) feature).getValue().getRealBoolean();
        throw new AssertionError("no water heater");
    }

    // ------------------------------------------------------------ views

    /** A switch toggles on a tap; it has no click listener, so App.tap() would call that a missed tap. */
    static void flip(CompoundButton view) {
        boolean was = view.isChecked();
        view.performClick();
        assertTrue(view.isChecked() != was);
        ShadowLooper.idleMainLooper();
    }

    static TextView text(View root, String text) {
        for (TextView each : all(root, TextView.class))
            if (each.getText().toString().equalsIgnoreCase(text)) return each;
        throw new AssertionError("no \"" + text + "\" in " + App.texts(root));
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
