package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.home.services.API;
import com.home.services.GatewaysManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Gateways: added by typed key and by QR code, named, listed, switched and deleted; the demo gateway.
 * App statics outlive a method, so the first start runs first (methods in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class GatewaysTest {
    /** Keys of stubs/server/home.json: a second home, and a demo whose session lasts 10 s. */
    private static final String CABIN_KEY = "CABIN-GW-0014-3D8B", CABIN_ID = "14", CABIN_PASSWORD = "cabin5678";
    private static final String SHORT_DEMO_KEY = "DEMO-GW-0015-6B40";
    private static final int MANAGE_GATEWAYS = 1;

    @Test
    public void a_bothGatewaysAreAddedNamedListedSwitchedAndOneDeleted() throws Exception {
        ScanQRcodeActivity scan = App.launchInto(ScanQRcodeActivity.class);
        App.tap(scan, R.id.enter_key);
        EnterKeyActivity enter = App.next(EnterKeyActivity.class);
        App.type(enter, R.id.key_box, App.HOME_KEY);
        App.tap(enter, R.id.done_button);
        LoginActivity login = name(App.next(GatewayNameActivity.class), "Our flat", LoginActivity.class);
        assertEquals("[Our flat]", myGateways());

        shadowOf(login).clickMenuItem(R.id.advanced);
        App.tap(shows(App.next(ManageGatewaysActivity.class), "Our flat"), R.id.add);
        scan = App.next(ScanQRcodeActivity.class);
        scan(scan, CABIN_KEY);
        login = name(App.next(GatewayNameActivity.class), "Cabin by the lake", LoginActivity.class);
        assertEquals("[Our flat, Cabin by the lake]", myGateways());

        // The socket survives the new session: another client's switching shows on the cabin's devices.
        DevicesActivity devices = App.login(login, App.ADMIN, CABIN_PASSWORD);
        otherClientSwitchesHallLight(devices);

        ManageGatewaysActivity manage = shows(manageGateways(devices), "Cabin by the lake");
        shows(manage, "Our flat");
        App.tap(tile(manage, "Our flat").findViewById(R.id.w_extend_button));
        // Only the home takes its own password: the switch bound it.
        devices = App.login(App.next(LoginActivity.class), App.ADMIN, App.ADMIN_PASSWORD);
        assertEquals("[Our flat (admin), Cabin by the lake (admin)]", myGateways());

        // Both ticked: only the gateway that is not current goes.
        manage = shows(manageGateways(devices), "Cabin by the lake");
        App.tap(manage, R.id.trash);
        tile(manage, "Our flat").findViewById(R.id.w_select_t_button).performClick();
        tile(manage, "Cabin by the lake").findViewById(R.id.w_select_t_button).performClick();
        App.tap(manage, R.id.ok_btn);
        App.waitFor("the cabin gone", () -> "[Our flat (admin)]".equals(myGateways()));
        ManageGatewaysActivity shown = manage;
        App.waitFor("the list redrawn", () -> names(shown).equals("[Our flat]"));
    }

    @Test
    public void d_demoGatewayLogsInByItselfAndIsTakenAwayWhenItsSessionExpires() throws Exception {
        // The scanner opens as Android restores it when the app's process was dropped during a scan.
        ScanQRcodeActivity scan = (ScanQRcodeActivity) App.start(new Intent(App.context(), ScanQRcodeActivity.class));
        scan(scan, SHORT_DEMO_KEY);
        GatewayNameActivity name = App.next(GatewayNameActivity.class);
        App.type(name, R.id.gateway_name, "Try-out");
        App.tap(name, R.id.addGateway_btn);
        App.waitFor("the demo's own login on the stand-in", () -> myGateways().contains("Try-out (" + GatewayNameActivity.demoLoginName + ")"));
        long expires = System.currentTimeMillis() + GatewaysManager.getInstance().getCurrentGateway().getDemoSessionExpiration() * 1000L;
        DevicesActivity devices = App.next(DevicesActivity.class);

        Thread.sleep(Math.max(0, expires + 500 - System.currentTimeMillis()));
        hallLight(devices).performClick();
        Class<? extends Activity> then = GatewaysManager.getInstance().getGateways().isEmpty() ? MainActivity.class : ManageGatewaysActivity.class;
        App.next(then);
        assertFalse(myGateways().contains("Try-out"));
    }

    @Test
    public void e_emptyOrUnknownKeyIsRefused() {
        ScanQRcodeActivity scan = (ScanQRcodeActivity) App.start(new Intent(App.context(), ScanQRcodeActivity.class));
        App.tap(scan, R.id.enter_key);
        EnterKeyActivity enter = App.next(EnterKeyActivity.class);
        for (String blank : new String[] {"", " "}) {
            App.type(enter, R.id.key_box, blank);
            App.tap(enter, R.id.done_button);
            assertEquals("No Text", String.valueOf(((EditText) enter.findViewById(R.id.key_box)).getError()));
        }
        App.type(enter, R.id.key_box, "NOT-A-GATEWAY-KEY");
        App.tap(enter, R.id.done_button);
        GatewayNameActivity name = App.next(GatewayNameActivity.class);
        App.type(name, R.id.gateway_name, "Nowhere");
        App.tap(name, R.id.addGateway_btn);
        App.next(ScanQRcodeActivity.class);
        assertEquals("Wrong license", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isFinishing());
    }

    /** Types the gateway's name, adds it, and opens the screen that the app goes on to. */
    private static <T extends Activity> T name(GatewayNameActivity name, String text, Class<T> then) {
        App.type(name, R.id.gateway_name, text);
        App.tap(name, R.id.addGateway_btn);
        return App.next(then);
    }

    /** The scanner app answers the scan request with the key that the QR code holds. */
    private static void scan(ScanQRcodeActivity scan, String key) {
        App.tap(scan, R.id.scan_qrcode);
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        Intent result = new Intent("com.google.zxing.client.android.SCAN");
        result.putExtra("SCAN_RESULT", key);
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private static ManageGatewaysActivity manageGateways(DevicesActivity devices) {
        App.drawer(devices, MANAGE_GATEWAYS);
        return App.next(ManageGatewaysActivity.class);
    }

    private static ManageGatewaysActivity shows(ManageGatewaysActivity manage, String name) {
        App.waitFor(name + " listed", () -> names(manage).contains(name));
        return manage;
    }

    private static String names(ManageGatewaysActivity manage) {
        List<String> names = new ArrayList<>();
        RecyclerView list = manage.findViewById(R.id.manage_gateways_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.w_name)).getText().toString());
        }
        return names.toString();
    }

    private static View tile(ManageGatewaysActivity manage, String name) {
        RecyclerView list = manage.findViewById(R.id.manage_gateways_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.w_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * The gateways that the stand-in lists for the app's session, read with the app's own request:
     * the names given, each with its logged-in user in brackets; "" while the app has no session.
     */
    private static String myGateways() {
        String reply = App.request(API::getGateways);
        try {
            JSONObject json = new JSONObject(reply);
            if (!json.has("gateways")) return "";
            JSONArray list = json.getJSONObject("gateways").getJSONArray("gateway");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject g = list.getJSONObject(i);
                names.add(g.getString("gatewayName") + (g.has("gatewayUser") ? " (" + g.getJSONObject("gatewayUser").getString("username") + ")" : ""));
            }
            return names.toString();
        } catch (Exception e) {
            throw new AssertionError(reply, e);
        }
    }

    /** The on/off switch of the hall light's tile on the controls tab. */
    private static CompoundButton hallLight(DevicesActivity devices) {
        return DevicesTest.child(DevicesTest.tile(DevicesTest.tab(devices, 1, R.id.controls_fragment_recycler_view), "Hall light"), android.widget.Switch.class);
    }

    /**
     * A second phone on its own session switches the cabin's hall light over; the app's tile follows once the push
     * has come (the tab is not scrolled while its redraw is due, see DevicesTest.settle).
     */
    private static void otherClientSwitchesHallLight(DevicesActivity devices) throws Exception {
        boolean on = hallLight(devices).isChecked();
        new DevicesTest.Client(CABIN_KEY, CABIN_ID, CABIN_PASSWORD).post("Gateway/changeControlState", "id=11&state=" + (on ? 0 : 2));
        DevicesTest.held("the other phone's switching pushed", 11, d -> d.getState().getState().equals(on ? "0" : "2"));
        assertEquals("the other phone's switching shown", !on, hallLight(devices).isChecked());
    }
}
