/*
 * Checks that a language chosen in the app becomes the locale after the app restarts itself. After
 * logging in in English, the test picks Arabic in the language screen and confirms. It then checks
 * that the app killed its own process and set an alarm to relaunch it. Because the JVM lives on,
 * it resets the locale and the device cache, starts MainActivity from the alarm's saved intent,
 * and expects Arabic, right-to-left screens.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.home.services.DeviceManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /** Arabic chosen in the drawer's language screen: the app restarts, initialises again and shows right to left. */
    @Test
    public void chosenLanguageIsTheLocaleAfterTheRestart() {
        DevicesActivity devices = App.loginAsAdmin();
        assertEquals("en", devices.getResources().getConfiguration().locale.getLanguage());
        // Drawer entry 3 opens the language screen.
        App.drawer(devices, 3);
        LanguageActivity language = App.next(LanguageActivity.class);
        Spinner spinner = language.findViewById(R.id.spinner);
        spinner.setSelection(3);
        // Checking the item at index 3 makes the test fail here if the spinner's order changes.
        assertEquals(language.getString(R.string.Arabic), spinner.getSelectedItem());
        App.tap(language, R.id.button_done);
        App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) App.context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The relaunch intent is taken from the PendingIntent of the alarm that the restart set.
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();

        // Robolectric keeps the JVM that the app killed: start as a new process does, in the phone's
        // own locale, with no devices and none cached.
        RuntimeEnvironment.setQualifiers("en-rUS");
        Locale.setDefault(Locale.US);
        DeviceManager.getInstance().clear();
        DeviceManager.getInstance().setDevicesContainers(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, relaunch).create();
        // Only create runs before this wait, so the devices must be loaded before start,
        // postCreate and resume run.
        App.waitFor("the re-initialisation's devices", () -> !DeviceManager.getInstance().getDevices().isEmpty());
        main.start().postCreate(null).resume().visible();
        DevicesActivity after = App.next(DevicesActivity.class);
        App.waitFor("the home's devices", () -> App.texts(after.getWindow().getDecorView()).contains("Hall light"));
        // The test set the resources back to en-US, so "ar" here can only come from the saved
        // choice.
        assertEquals("ar", after.getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, after.getWindow().getDecorView().getLayoutDirection());
    }
}
