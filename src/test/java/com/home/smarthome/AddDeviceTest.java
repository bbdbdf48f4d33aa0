package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.home.services.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Adding a device: by its key, named, and deleted in ManageControlsActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /** Keys of home.json "newDevices"; the stand-in takes each once a run. */
    static final String PLUG_KEY = "50EF44BCB205A39A8DC17DFE915CCD09";
    static final String SWITCH_KEY = "ABF9385BA62412DE84A180F6ECF777C9C6BF9F56";

    @Test
    public void deviceAddedByTypedKeyIsNamedThenDeleted() {
        DevicesActivity devices = home();
        ManageControlsActivity manage = manageControls(devices);
        App.tap(manage, R.id.add);
        App.tap(App.next(AddDeviceActivity.class), R.id.enter_key);
        EnterKeyDeviceActivity enter = App.next(EnterKeyDeviceActivity.class);
        App.type(enter, R.id.key_box, PLUG_KEY);
        App.tap(enter, R.id.done_button);
        name(App.next(NameDeviceActivty.class), "Desk plug");
        ManageControlsActivity back = App.next(ManageControlsActivity.class);
        RecyclerView list = back.findViewById(R.id.manage_controls_recycler_view);
        App.waitFor("the named device in the list", () -> row(list, "Desk plug") != null);
        RecyclerView controls = devices.findViewById(R.id.controls_fragment_recycler_view);
        assertNotNull(row(controls, "Desk plug"));

        remove(back, "Desk plug", "0000");
        assertEquals(back.getString(R.string.remove_control_wrong_password), ShadowToast.getTextOfLatestToast());
        assertNotNull("refused, the device is read back", row(list, "Desk plug"));

        remove(back, "Desk plug", "2468");
        assertNull(row(list, "Desk plug"));
        assertNull(row(controls, "Desk plug"));
        assertNotNull(row(controls, "Water heater"));
    }

    @Test
    public void onlyKeysOf32Or40CharactersAreSentAndAScannedKeyIsAdded() throws Exception {
        ManageControlsActivity manage = manageControls(home());
        App.tap(manage, R.id.add);
        AddDeviceActivity add = App.next(AddDeviceActivity.class);
        scan(add, SWITCH_KEY.substring(1));
        assertEquals(add.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        App.tap(add, R.id.enter_key);
        EnterKeyDeviceActivity enter = App.next(EnterKeyDeviceActivity.class);
        App.type(enter, R.id.key_box, PLUG_KEY + "0");
        App.tap(enter, R.id.done_button);
        assertEquals(add.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        App.type(enter, R.id.key_box, "00000000000000000000000000000000");
        App.tap(enter, R.id.done_button);
        App.waitFor("the refusal of an unknown key", () -> shows(enter, "Error"));
        assertEquals(add.getString(R.string.error_1), ShadowToast.getTextOfLatestToast());
        assertFalse(started(NameDeviceActivty.class));

        // A scanned key is added as a typed one is: the stand-in takes it and the app asks for its name.
        scan(add, SWITCH_KEY);
        String id = App.next(NameDeviceActivty.class).getIntent().getStringExtra("ids");
        new DevicesTest.Client().post("Gateway/removeControl", "id=" + id + "&removeControlPassword=2468");
    }

    /** The first start logs in; a later one (app statics live on between the methods) resumes the session. */
    static DevicesActivity home() {
        if (SessionManager.getInstance().getCurrentSession() == null) {
            return App.loginAsAdmin();
        }
        return App.launchInto(DevicesActivity.class);
    }

    /** Opens ManageControlsActivity from the Controls tab's menu. */
    static ManageControlsActivity manageControls(DevicesActivity devices) {
        ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabAt(1).select();
        App.waitFor("the Controls tab", () -> true);
        assertTrue(shadowOf(devices).clickMenuItem(R.id.manage_controls));
        return App.next(ManageControlsActivity.class);
    }

    /** Answers the scanner's request as the scanner does. */
    static void scan(AddDeviceActivity add, String contents) {
        App.tap(add, R.id.scan_qrcode);
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
        App.waitFor("the scan handled", () -> true);
    }

    /** Whether the app has started a screen of the class since the last look. */
    static boolean started(Class<?> type) {
        Intent intent;
        boolean found = false;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    static void name(NameDeviceActivty name, String text) {
        DevicesTest.child(name.findViewById(R.id.name_device_container), EditText.class).setText(text);
        App.tap(name, R.id.done_button);
    }

    /** Checks the row of a device, then deletes the checked devices with the password. */
    static void remove(ManageControlsActivity manage, String device, String password) {
        RecyclerView list = manage.findViewById(R.id.manage_controls_recycler_view);
        row(list, device).findViewById(R.id.action_t_button).performClick();
        App.tap(manage, R.id.trash);
        AlertDialog dialog = (AlertDialog) App.dialog();
        DevicesTest.child(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        App.tap(dialog, AlertDialog.BUTTON_POSITIVE);
        App.waitFor("the list read again", () -> !shows(manage, "Loading"));
    }

    /** Whether the screen itself (not a dialog over it) shows the text, e.g. the load toast's "Success". */
    static boolean shows(Activity activity, String text) {
        return App.texts(activity.getWindow().getDecorView()).contains(text + "\n");
    }

    /** The row (tile) of a list that shows the text, scrolling through the whole list. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            App.waitFor("the list laid out", () -> true);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && App.texts(holder.itemView).contains(text + "\n")) {
                return holder.itemView;
            }
        }
        return null;
    }
}
