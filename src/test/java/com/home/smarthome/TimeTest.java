/*
 * Drives the date and time screens against a live gateway, logged in as admin. The JVM default
 * zone is set to one where it is afternoon. The timezone prompt is answered twice: first by
 * keeping the gateway's zone, then, after the stored answer is forgotten, by taking the phone's
 * zone. Europe/Paris is then picked from the zone list, and a date and time are saved and read
 * back. Each result arrives asynchronously, so the helpers poll views through App.waitFor. The
 * finally block puts back the JVM zone and, once the gateway's first zone was read, the gateway's
 * zone, date and time.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.home.entities.UI.Utils.StringHolder;
import com.home.services.CacheManager;
import com.home.services.TimeDateManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {
    /**
     * The zone prompt's two answers, then a zone, a date and a time set on the date screen, each read back from the
     * gateway. The phone's zone is one where it is afternoon now, so a 12-hour reading of the gateway's 09:41 shows.
     */
    @Test
    public void promptAnswersAndTheDateScreenSetTheGatewaysZoneDateAndTime() throws Exception {
        // setDefault changes the zone for the whole JVM, so the old value is kept here for the
        // finally block.
        TimeZone phoneZone = TimeZone.getDefault();
        String phone = afternoonZone();
        TimeZone.setDefault(TimeZone.getTimeZone(phone));
        // This stays null until the gateway's zone has been read, so restore only runs with a zone
        // the gateway really had.
        String gateway = null;
        try {
            DevicesActivity devices = App.loginAsAdmin();
            AlertDialog prompt = prompt();
            // The keep button's label is read before the tap closes the dialog, and is checked at
            // 79 against the gateway's zone.
            String keep = prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString();
            App.tap(prompt, AlertDialog.BUTTON_NEGATIVE);
            gateway = shownZone(openDate(devices));
            // The phone zone must differ from the gateway's, or choosing the phone's zone later
            // would change nothing visible.
            assertNotEquals(phone, gateway);
            assertEquals(devices.getString(R.string.current_timezone, gateway), keep);

            // With the answer forgotten, the restarted DevicesActivity shows the prompt again.
            forgetZoneAnswer();
            devices = (DevicesActivity) App.start(new Intent(App.context(), DevicesActivity.class));
            prompt = prompt();
            assertEquals(devices.getString(R.string.device_timezone, phone), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            App.tap(prompt, AlertDialog.BUTTON_POSITIVE);
            // Accepting sets the gateway's zone asynchronously, so the date screen is only opened
            // once the manager reports the zone as determined.
            App.waitFor("the gateway's answer", () -> TimeDateManager.getInstance().isTimezoneDetermined());
            DateActivity date = openDate(devices);
            assertEquals(phone, shownZone(date));

            App.tap(date, R.id.timezone_text);
            TimezonesActivity zones = App.next(TimezonesActivity.class);
            ListView list = zones.findViewById(R.id.timezones_list);
            App.waitFor("the regions", () -> list.getChildCount() > 0);
            // App.texts ends every row with a newline, so this checks both the regions and their
            // order.
            assertEquals("America\nAsia\nEurope\nEtc\n", App.texts(list));
            tapRow(list, "Europe");
            // The city row's text carries two trailing spaces, and tapRow compares exactly.
            tapRow(list, "Paris  ");
            DateActivity chosen = App.next(DateActivity.class);
            waitForGatewayClock(chosen, "Europe/Paris");
            chosen.onBackPressed();

            date = openDate(devices);
            assertEquals("Europe/Paris", shownZone(date));
            // DatePicker months are zero-based, so the 2 below is March, read back as 3 at 115.
            waitForGatewayClock(date, "Europe/Paris");
            ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2030, 2, 15);
            ((TimePicker) date.findViewById(R.id.time_picker)).setCurrentHour(9);
            ((TimePicker) date.findViewById(R.id.time_picker)).setCurrentMinute(41);
            App.tap(date, R.id.done_button);
            String saved = date.getString(R.string.time_saved);
            // The save is confirmed by a toast with the time_saved text, which can arrive after
            // the tap returns.
            App.waitFor("the saved date", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
            date.onBackPressed();

            DateActivity reread = openDate(devices);
            DatePicker day = reread.findViewById(R.id.date_picker);
            // The pickers hold local values until the gateway answers, so year 2030 shows that the
            // reread values came from the gateway.
            App.waitFor("the gateway's date", () -> day.getYear() == 2030);
            // shown adds one to the month and pads nothing: day 15, month 2+1=3, year 2030, then
            // 9:41.
            assertEquals("15.3.2030 9:41 Europe/Paris", shown(reread) + " " + shownZone(reread));
        } finally {
            TimeZone.setDefault(phoneZone);
            if (gateway != null) restore(gateway);
        }
    }

    /** Of three zones 6 to 9 hours apart, one where it is afternoon now. */
    private static String afternoonZone() {
        // Example: at 03:00 UTC Chicago reads 21:00 or 22:00, which is at least 12, so Chicago is
        // taken. The throw is reached only if none of the three reads 12 or later.
        for (String zone : new String[] {"America/Chicago", "Europe/London", "Asia/Tokyo"}) {
            if (ZonedDateTime.now(ZoneId.of(zone)).getHour() >= 12) return zone;
        }
        throw new AssertionError("no afternoon zone");
    }

    private static AlertDialog prompt() {
        // The title must match timezone_setup, so another alert dialog is not taken for the
        // prompt. getLatestAlertDialog is null before any dialog has been shown.
        App.waitFor("the zone prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && App.context().getString(R.string.timezone_setup).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** As on a phone that never answered the prompt (a new install): the app's answer is forgotten. */
    private static void forgetZoneAnswer() throws Exception {
        // Reflection nulls the private static instance field and drops the manager object held
        // there. The cache entry is cleared too, so the answer is not kept in either place.
        Field instance = TimeDateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CacheManager.getInstance().clearStoredCache("timezonePref");
    }

    private static DateActivity openDate(DevicesActivity devices) {
        ListView drawer = devices.findViewById(R.id.navigation_drawer);
        // The drawer entry is found by its StringHolder label, not by position. If no item
        // matches, an AssertionError names the label.
        String label = StringHolder.getInstance().getString("time");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (label.equals(drawer.getAdapter().getItem(i))) {
                // Clicking through the shadow runs the drawer's item listener, and App.next
                // returns the DateActivity it starts.
                shadowOf(drawer).performItemClick(i);
                return App.next(DateActivity.class);
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    private static String shownZone(DateActivity date) {
        TextView zone = date.findViewById(R.id.timezone_text);
        // The zone text stays empty until the gateway answers, so a non-zero length means the
        // answer has arrived.
        App.waitFor("the gateway's zone", () -> zone.length() > 0);
        return zone.getText().toString();
    }

    private static String shown(DateActivity date) {
        DatePicker day = date.findViewById(R.id.date_picker);
        TimePicker time = date.findViewById(R.id.time_picker);
        return day.getDayOfMonth() + "." + (day.getMonth() + 1) + "." + day.getYear() + " " + time.getCurrentHour() + ":" + time.getCurrentMinute();
    }

    /** Waits until the screen shows the gateway's clock, which now runs in the given zone. */
    private static void waitForGatewayClock(DateActivity date, String zone) {
        TimePicker time = date.findViewById(R.id.time_picker);
        App.waitFor("the gateway's clock in " + zone, () -> {
            // The difference may be up to 5 minutes either way, even across midnight. Picker 23:58
            // and now 00:01 give -1437, plus 5 is -1432, and floorMod 1440 gives 8, so it is
            // accepted. Picker 09:41 and now 09:50 give 9+5=14, so it is rejected.
            long minutes = Duration.between(LocalTime.of(time.getCurrentHour(), time.getCurrentMinute()), ZonedDateTime.now(ZoneId.of(zone)).toLocalTime()).toMinutes();
            return Math.floorMod(minutes + 5, 24 * 60) <= 10;
        });
    }

    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched on the exact text of their timezone_text child, trailing spaces
            // included.
            if (text.equals(((TextView) row.findViewById(R.id.timezone_text)).getText().toString())) {
                App.tap(row);
                return;
            }
        }
        // The failure message lists every visible row to show what was on screen instead.
        throw new AssertionError("no row " + text + " in\n" + App.texts(list));
    }

    /** Puts the shared home gateway back on its zone and the current time. */
    private static void restore(String zone) {
        // Each App.request passes in a done callback. Zone, date and time are set one after
        // another, and date and time are computed from now in that zone as dd.MM.yyyy and
        // HH:mm:ss.
        App.request(done -> TimeDateManager.getInstance().setTimeZone(zone, true, done));
        App.request(done -> TimeDateManager.getInstance().setDate(ZonedDateTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), done));
        App.request(done -> TimeDateManager.getInstance().setTime(ZonedDateTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("HH:mm:ss")), done));
    }
}
