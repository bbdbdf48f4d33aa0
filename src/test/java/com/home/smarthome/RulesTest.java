/*
 * Exercises the Rules tab of the devices screen through its UI: building a rule with time and
 * state conditions and an action, checking its stored XML and editor texts, switching and deleting
 * it, editing a rule deleted through the API, and refreshing after a pull that fails because every
 * socket creation throws. Most steps come from ActionsTest's static helpers, imported wholesale,
 * alongside App's helpers. Each test logs in fresh, and the test that swaps the default SSL socket
 * factory restores it in a finally block.
 */
package com.home.smarthome;

import static com.home.smarthome.ActionsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import com.home.Utils.Utils;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policies.RegularPolicy;
import com.home.entities.interfaces.JobCallback;
import com.home.services.API;
import com.home.services.PolicyManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Rules tab: a rule with a state condition, a time condition and an action; its switch; delete; pull. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void ruleMadeFromTheTabIsStoredSwitchedOffAndDeleted() {
        DevicesActivity devices = login();
        tab(devices, RULES);
        menu(devices, R.id.add_option);
        ActivityController<EditPolicy> edit = App.open(EditPolicy.class);
        pick(edit, AddLogicalDevicesToPolicyConditionActivity.class, "Time condition", "Hall light");
        // The row's settings icon in the conditions list opens the timer editor over the policy
        // editor.
        App.tap(inRow(edit.get().findViewById(R.id.ld_policy_actions), "Timer", R.id.imageView2));
        ActivityController<EditTimer> timer = over(edit, EditTimer.class);
        // Monday and Wednesday with 7:30 must appear as hour="7" minute="30" in the XML and as
        // hour 07, minute 30 in the stored editor.
        App.tap(timer.get(), R.id.mo);
        App.tap(timer.get(), R.id.we);
        TimePicker clock = timer.get().findViewById(R.id.time_picker);
        clock.setHour(7);
        clock.setMinute(30);
        App.tap(timer.get(), R.id.done);
        back(timer, edit);
        close(features(edit, "Hall light", true), edit);
        // The _actions_ button switches the list to actions; reads of the same container then show
        // the action rows.
        App.tap(edit.get(), R.id._actions_);
        pick(edit, AddLogicalDevicesToPolicyActionActivity.class, "Coffee machine");
        close(features(edit, "Coffee machine", true), edit);
        name(edit, "Morning coffee");
        // The XML is taken before saving so it can be compared with what comes back from the
        // server after a refresh.
        String entered = edit.get().getPolicy().xml();
        // Device 11 must appear as a state trigger, the time as 7:30, and device 13 as a
        // changeState action.
        assertTrue(entered, entered.contains("deviceId=\"11\" trigger=\"*1******\"") && entered.contains("hour=\"7\" minute=\"30\"")
                && entered.contains("deviceId=\"13\" actionType=\"changeState\" changeTo=\"*1******\""));
        menu(edit.get(), R.id.save);
        // Saving runs asynchronously; the editor finishing marks the save as done, and the tile
        // follows.
        App.waitFor("the editor to close", () -> edit.get().isFinishing());
        App.waitFor("the new tile", () -> shows(devices, R.id.rules_fragment_recycler_view, "Morning coffee"));

        // A pull re-reads the rules, so the editor opened next is built from stored data.
        refresh(devices, R.id.rules_fragment_swipe_refresh_layout);
        App.tap(tile(devices, R.id.rules_fragment_recycler_view, "Morning coffee").findViewById(R.id.w_extend_button));
        ActivityController<EditPolicy> stored = App.open(EditPolicy.class);
        assertEquals(entered, stored.get().getPolicy().xml());
        String conditions = App.texts(stored.get().findViewById(R.id.ld_policy_actions));
        // Only Mon and Wed must appear; Sun is checked absent so a rule set for every day fails.
        assertTrue(conditions, conditions.contains("hour 07, minute 30") && conditions.contains("Mon") && conditions.contains("Wed")
                && !conditions.contains("Sun") && conditions.contains("When Hall light is\nOn"));
        App.tap(stored.get(), R.id._actions_);
        assertTrue(App.texts(stored.get().findViewById(R.id.ld_policy_actions)).contains("Coffee machine will\nOn"));
        stored.get().onBackPressed();

        // Each turn is confirmed and followed by a pull; the first round must read off and the
        // second on, so the rule is expected to start on.
        for (boolean on : new boolean[]{false, true}) {
            turn(devices, "Morning coffee");
            refresh(devices, R.id.rules_fragment_swipe_refresh_layout);
            assertEquals(on, ruleSwitch(devices, "Morning coffee").isChecked());
        }

        delete(devices, R.id.rules_fragment_recycler_view, "Morning coffee");
        refresh(devices, R.id.rules_fragment_swipe_refresh_layout);
        assertFalse(shows(devices, R.id.rules_fragment_recycler_view, "Morning coffee"));
    }

    /**
     * A rule deleted from another phone: its switch goes back when the save fails; in its editor a shutter set to go
     * up shows so, and a rename fails without the editor closing as saved.
     */
    @Test
    public void editOfARuleDeletedElsewhereIsNotTakenAsSaved() {
        DevicesActivity devices = login();
        tab(devices, RULES);
        // The rule is built and saved through the model rather than the UI, with a time condition
        // at 22:15; the wait for its tile takes the place of checking the save's callback.
        Policy rule = new RegularPolicy(-1, "Night watch", true, false, "");
        rule.addTimeCondition(new HashSet<>(), "", "", "", "22", "15");
        rule.save(Utils.emptyCallback, new JobCallback() {
            public void doJob(boolean ok) {
            }
        });
        App.waitFor("the new tile", () -> shows(devices, R.id.rules_fragment_recycler_view, "Night watch"));
        App.tap(tile(devices, R.id.rules_fragment_recycler_view, "Night watch").findViewById(R.id.w_extend_button));
        ActivityController<EditPolicy> edit = App.open(EditPolicy.class);
        // With the rule gone from the server, both the open editor and the tab's tile refer to a
        // rule that no longer exists.
        App.request(callback -> API.deletePolicy(edit.get().getPolicy().getId(), callback));   // the delete from elsewhere

        turn(devices, "Night watch");   // its switch on the tab: the save fails, and the switch goes back on
        App.waitFor("the switch back on", () -> ruleSwitch(devices, "Night watch").isChecked());

        App.tap(edit.get(), R.id._actions_);   // a shutter told to go up shows so in the editor
        pick(edit, AddLogicalDevicesToPolicyActionActivity.class, "Living room shutter");
        App.tap(inRow(edit.get().findViewById(R.id.ld_policy_actions), "Living room shutter", R.id.imageView2));
        ActivityController<EditFeatures> shutter = over(edit, EditFeatures.class);
        // The first row's disabled toggle is checked before the arrow tap; the arrow bar is the
        // first child of the row's generic layout.
        check(row(shutter.get(), 0).findViewById(R.id.disabled));
        ViewGroup bar = (ViewGroup) ((ViewGroup) row(shutter.get(), 0).findViewById(R.id.generic_layout)).getChildAt(0);
        App.tap(((ViewGroup) bar.getChildAt(0)).getChildAt(2));   // the arrows: down, stop, up
        close(shutter, edit);
        assertTrue(App.texts(edit.get().findViewById(R.id.ld_policy_actions)).contains("Living room shutter will\nUp"));

        // Back with a changed name attempts a save, which must fail with an error toast.
        name(edit, "Night watch 2");
        edit.get().onBackPressed();
        App.waitFor("the error", () -> ShadowToast.showedToast("error"));
        // The half-second sleep and looper idle give any delayed close or navigation a chance to
        // run before the editor and started intents are checked.
        SystemClock.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("the editor closed as saved", edit.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Clearing the toast record makes the second wait see only a new error.
        ShadowToast.reset();
        edit.get().onBackPressed();   // the edit is still unsaved, so a second back tries again
        App.waitFor("the second error", () -> ShadowToast.showedToast("error"));
        SystemClock.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("the editor left with the edit unsaved", edit.get().isFinishing());
    }

    /** After a pull that fails (no network), the next pull refreshes the Rules tab. */
    @Test
    public void aFailedPullDoesNotBlockTheNextOne() {
        DevicesActivity devices = login();
        tab(devices, RULES);
        SwipeRefreshLayout swipe = devices.findViewById(R.id.rules_fragment_swipe_refresh_layout);
        // The default factory is kept so the finally block can restore it even when an assertion
        // fails.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here every HTTPS connection fails when its socket is created.
        HttpsURLConnection.setDefaultSSLSocketFactory(new Offline());
        try {
            pull(swipe);
            App.waitFor("the failed refresh", () -> !swipe.isRefreshing());
            assertTrue(ShadowToast.showedToast(devices.getString(R.string.failed_to_update)));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        // The rule goes straight through the API with empty when and do sections; a non-null reply
        // shows the server took it.
        assertNotNull("the rule from elsewhere", App.request(done ->
                API.addPolicy("Added elsewhere", true, false, false, "", "<details><when></when><do></do></details>", null, "Regular", done)));
        refresh(devices, R.id.rules_fragment_swipe_refresh_layout);
        // The next refresh must show the new rule, which is what shows the failed pull did not
        // block it.
        assertTrue(shows(devices, R.id.rules_fragment_recycler_view, "Added elsewhere"));
        // Cleanup deletes the rule by name from the regular policies, ignoring the result.
        for (Policy p : PolicyManager.getInstance().getRegularPolicies())
            if (p.getName().equals("Added elsewhere")) p.delete(Utils.emptyCallback);
    }

    static Switch ruleSwitch(DevicesActivity devices, String name) {
        return DevicesTest.child(tile(devices, R.id.rules_fragment_recycler_view, name), Switch.class);
    }

    /** Touches a rule's switch and confirms the dialog that asks. */
    static void turn(DevicesActivity devices, String name) {
        // A raw ACTION_DOWN at (5,5), with down and event times equal, is dispatched to the
        // switch; answer() then presses the positive button of the dialog that follows.
        long now = SystemClock.uptimeMillis();
        ruleSwitch(devices, name).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** A phone without network: no connection can be made. */
    static class Offline extends SSLSocketFactory {
        /**
         * Every createSocket overload throws, so no connection path can open a socket.
         */
        public Socket createSocket() throws IOException {
            throw new IOException("no network");
        }

        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            throw new IOException("no network");
        }

        public Socket createSocket(String host, int port) throws IOException {
            throw new IOException("no network");
        }

        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            throw new IOException("no network");
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            throw new IOException("no network");
        }

        public Socket createSocket(InetAddress address, int port, InetAddress local, int localPort) throws IOException {
            throw new IOException("no network");
        }

        public String[] getDefaultCipherSuites() {
            // No cipher suites are offered; socket creation fails before any would be needed.
            return new String[0];
        }

        public String[] getSupportedCipherSuites() {
            return new String[0];
        }
    }
}
