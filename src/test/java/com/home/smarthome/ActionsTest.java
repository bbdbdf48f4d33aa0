package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.entities.Policy.policies.Policy;
import com.home.services.API;
import com.home.services.DeviceManager;
import com.home.services.PolicyManager;
import com.home.services.TimeDateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Actions tab: an on-demand policy made, saved, renamed, run (and refused once deleted) and deleted. Helpers here serve RulesTest too. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    static final int ACTIONS = 2, RULES = 3;

    @Test
    public void actionMadeFromTheTabIsSavedRunAndDeleted() {
        DevicesActivity devices = login();
        boolean was = hallLight(devices);

        tab(devices, ACTIONS);
        menu(devices, R.id.add_option);
        ActivityController<EditPolicy> edit = App.open(EditPolicy.class);
        pick(edit, AddLogicalDevicesToPolicyActionActivity.class, "Hall light");
        ActivityController<EditFeatures> features = features(edit, "Hall light", !was);
        View on = row(features.get(), 0);
        App.tap(on.findViewById(R.id.clock_add));
        View delayed = ((ViewGroup) on.findViewById(R.id.main_feature)).getChildAt(0);
        if (((ToggleButton) delayed).isChecked() != was) check(delayed);
        EditText seconds = on.findViewById(R.id.picker_sec).findViewById(
                RuntimeEnvironment.getApplication().getResources().getIdentifier("numberpicker_input", "id", "android"));
        seconds.requestFocus();
        seconds.setText("12");
        on.findViewById(R.id.disabled).requestFocus();
        seconds.clearFocus();
        close(features, edit);
        name(edit, "Evening lights");
        menu(edit.get(), R.id.favorite);
        menu(edit.get(), R.id.save);
        App.waitFor("the editor to close", () -> edit.get().isFinishing());
        App.waitFor("the new tile", () -> shows(devices, R.id.actions_fragment_recycler_view, "Evening lights"));
        App.waitFor("the favourite", () -> shows(devices, R.id.favorites_fragment_recycler_view, "Evening lights"));

        refresh(devices, R.id.actions_fragment_swipe_refresh_layout);
        App.tap(tile(devices, R.id.actions_fragment_recycler_view, "Evening lights").findViewById(R.id.w_extend_button));
        ActivityController<EditPolicy> stored = App.open(EditPolicy.class);
        pick(stored, AddLogicalDevicesToPolicyActionActivity.class, "Notifications");
        String shown = App.texts(stored.get().findViewById(R.id.ld_policy_actions));
        assertTrue(shown, shown.contains("Notification") && shown.contains("Hall light will\n" + (was ? "Off" : "On") + "\nAfter 00:00:12"));
        assertEquals("the stored device once", 2, shown.split("Hall light").length);
        name(stored, "Lights out");
        stored.get().onBackPressed();
        App.waitFor("the renamed tile", () -> shows(devices, R.id.actions_fragment_recycler_view, "Lights out")
                && !shows(devices, R.id.actions_fragment_recycler_view, "Evening lights"));

        App.tap(DevicesTest.child(tile(devices, R.id.actions_fragment_recycler_view, "Lights out").findViewById(R.id.w_relative_main_area), ImageView.class));
        App.waitFor("the light to change", () -> hallLight(devices) != was);
        refresh(devices, R.id.controls_fragment_swipe_refresh_layout);
        assertEquals("the stand-in's state right after the run", !was, hallLight(devices));
        App.waitFor("the delayed action", () -> hallLight(devices) == was);

        // The same action added from another phone and deleted there: the server refuses its run, and the light stays.
        Policy lightsOut = action("Lights out");
        App.request(done -> API.addPolicy("Refused run", true, false, false, "", lightsOut.xml(), null, "OnDemand", done));
        refresh(devices, R.id.actions_fragment_swipe_refresh_layout);
        Policy refused = action("Refused run");
        App.request(done -> API.deletePolicy(refused.getId(), done));
        String light = DeviceManager.getInstance().getControllableDevice(11).getStrState();
        ImageView play = DevicesTest.child(tile(devices, R.id.actions_fragment_recycler_view, "Refused run").findViewById(R.id.w_relative_main_area), ImageView.class);
        App.tap(play);
        App.waitFor("the run's answer", play::isEnabled);
        assertEquals("the light as the app holds it after a refused run", light, DeviceManager.getInstance().getControllableDevice(11).getStrState());

        delete(devices, R.id.actions_fragment_recycler_view, "Lights out");
        refresh(devices, R.id.actions_fragment_swipe_refresh_layout);
        assertFalse(shows(devices, R.id.actions_fragment_recycler_view, "Lights out"));
    }

    /** Deletes a tile in the tab's edit mode, after a first delete that is cancelled (edit mode ends with it). */
    static void delete(DevicesActivity devices, int list, String name) {
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            menu(devices, R.id.edit_option);
            check(tile(devices, list, name).findViewById(R.id.w_select_t_button));
            menu(devices, R.id.remove_option);
            answer(button);
        }
        App.waitFor("the tile to go", () -> !shows(devices, list, name));
    }

    /** The app's action of that name. */
    static Policy action(String name) {
        return PolicyManager.getInstance().getOnDemandPolicies().stream().filter(p -> p.getName().equals(name)).findFirst().get();
    }

    static boolean hallLight(DevicesActivity devices) {
        return DevicesTest.child(tile(devices, R.id.controls_fragment_recycler_view, "Hall light"), Switch.class).isChecked();
    }

    /**
     * Logs in (an earlier test of the class leaves the app signed in, so the launch goes straight to the
     * devices) and answers the time-zone prompt, if the app asks, by keeping the gateway's zone.
     */
    static DevicesActivity login() {
        DevicesActivity devices = com.home.services.SessionManager.getInstance().getCurrentSession() == null
                ? App.loginAsAdmin() : App.launchInto(DevicesActivity.class);
        App.waitFor("the time-zone check", () -> TimeDateManager.getInstance().isTimezoneDetermined()
                || App.dialog() != null && App.dialog().isShowing()
                && App.texts(App.dialog().getWindow().getDecorView()).contains(devices.getString(R.string.timezone_setup)));
        if (!TimeDateManager.getInstance().isTimezoneDetermined()) answer(AlertDialog.BUTTON_NEGATIVE);
        return devices;
    }

    static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tab(DevicesActivity devices, int index) {
        ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves a screen that the editor opened, and returns to the editor. */
    static void close(ActivityController<?> screen, ActivityController<EditPolicy> edit) {
        screen.get().onBackPressed();
        back(screen, edit);
    }

    /** Opens the screen that the editor started; Android stops the editor once the screen shows. */
    static <T extends android.app.Activity> ActivityController<T> over(ActivityController<EditPolicy> edit, Class<T> screen) {
        edit.pause();
        ActivityController<T> opened = App.open(screen);
        edit.stop();
        return opened;
    }

    /** Back from a finished screen as Android goes: it pauses, the editor restarts and resumes, then it stops and goes. */
    static void back(ActivityController<?> screen, ActivityController<EditPolicy> edit) {
        screen.pause();
        edit.restart().resume();
        screen.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor's add menu: ticks the named rows of the picker and confirms. */
    static void pick(ActivityController<EditPolicy> edit, Class<? extends MindolifeActivity> picker, String... names) {
        menu(edit.get(), R.id.add);
        ActivityController<? extends MindolifeActivity> pick = over(edit, picker);
        for (String name : names) {
            if (find(pick.get().getWindow().getDecorView(), name) == null) {   // further down: the list is scrolled to its end
                RecyclerView list = DevicesTest.child(pick.get().getWindow().getDecorView(), RecyclerView.class);
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            check(inRow(pick.get().getWindow().getDecorView(), name, R.id.action_t_button));
        }
        App.tap(pick.get().getSupportActionBar().getCustomView().findViewById(R.id.confirm));
        back(pick, edit);
    }

    /** Opens a device's row of the editor and sets its first feature (on/off) to the value. */
    static ActivityController<EditFeatures> features(ActivityController<EditPolicy> edit, String device, boolean on) {
        App.tap(inRow(edit.get().findViewById(R.id.ld_policy_actions), device, R.id.imageView2));
        ActivityController<EditFeatures> features = over(edit, EditFeatures.class);
        check(row(features.get(), 0).findViewById(R.id.disabled));
        View value = ((ViewGroup) row(features.get(), 0).findViewById(R.id.generic_layout)).getChildAt(0);
        if (((ToggleButton) value).isChecked() != on) check(value);
        return features;
    }

    static View row(EditFeatures features, int index) {
        return ((ViewGroup) features.findViewById(R.id.features_gridview)).getChildAt(index);
    }

    static void name(ActivityController<EditPolicy> edit, String name) {
        menu(edit.get(), R.id.editName);
        DevicesTest.child(App.dialog().getWindow().getDecorView(), EditText.class).setText(name);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** A pull on a list: the spinner shows and the layout tells its listener (view animations do not run here). */
    static void pull(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void refresh(Activity activity, int layout) {
        SwipeRefreshLayout swipe = activity.findViewById(layout);
        pull(swipe);
        App.waitFor("the refresh", () -> !swipe.isRefreshing());
    }

    /** Taps a button of the dialog on top, whichever AlertDialog class it is. */
    static void answer(int which) {
        Dialog d = App.dialog();
        App.tap(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which));
    }

    /** Taps a toggle, which has no click listener of its own. */
    static void check(View toggle) {
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Activity activity, int list, String text) {
        return App.texts(activity.findViewById(list)).contains(text);
    }

    /** The tile of a list that shows the name. */
    static View tile(Activity activity, int list, String name) {
        View v = find(activity.findViewById(list), name);
        if (v == null) throw new AssertionError("no tile " + name + " in " + App.texts(activity.findViewById(list)));
        while (!(v instanceof com.home.entities.UI.Widgets.MindoLifeWidget)) v = (View) v.getParent();
        return v;
    }

    /** The view with the id in the row (the nearest enclosing group) that shows the text. */
    static View inRow(View root, String text, int id) {
        View label = find(root, text);
        if (label == null) throw new AssertionError("no " + text + " in " + App.texts(root));
        for (View v = label; v.getParent() instanceof View; v = (View) v.getParent()) {
            View found = v.findViewById(id);
            if (found != null) return found;
        }
        throw new AssertionError("no control in the row of " + text);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
