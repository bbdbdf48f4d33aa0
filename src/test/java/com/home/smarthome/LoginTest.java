/*
 * Checks logging in and out and the login errors against the server. The first test logs the
 * administrator in with remember-me set, waits until the server records this phone's name for the
 * session, logs out from the drawer, and expects the login screen from a login check and from a
 * fresh launch. The second checks the required-field errors and a refused password. The third ends
 * the app's login on the server behind the app's back and expects the next launch to ask for a
 * login. loginScreen reuses the session that a previous method left in the app's statics.
 * drainStartedScreens clears queued screen starts between steps.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.home.Utils.Utils;
import com.home.Utils.ServerResponse;
import com.home.services.API;
import com.home.services.DeviceManager;
import com.home.services.GatewaysManager;
import com.home.services.SessionManager;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.UsersManager;
import com.home.services.WebServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** The administrator logs in, sees the devices, logs out from the drawer and is asked to log in again. */
    @Test
    public void administratorLogsInAndOut() {
        LoginActivity login = loginScreen();
        ToggleButton keep = login.findViewById(R.id.remember_me_toggle);
        keep.performClick();
        assertTrue(keep.isChecked());
        DevicesActivity devices = App.login(login, App.ADMIN, App.ADMIN_PASSWORD);
        App.waitFor("the home's devices", () -> App.texts(devices.getWindow().getDecorView()).contains("Hall light"));
        // A logged-in administrator's devices screen has five tabs.
        assertEquals(5, ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabCount());
        App.waitFor("the phone's client info", () -> {
            JSONObject info = sessionClientInfo();
            // The server's record of the session must carry this phone's device name as the client
            // name.
            return info != null && SystemManager.getInstance().getDeviceName().equals(info.optString("clientName"));
        });

        // Drawer entry 6 logs out: it goes through MainActivity with the devices cleared, and then
        // to the login screen.
        App.drawer(devices, 6);
        App.next(MainActivity.class);
        assertTrue(DeviceManager.getInstance().getDevices().isEmpty());
        App.next(LoginActivity.class);
        drainStartedScreens();
        // After the logout, a plain login check with an empty callback must also lead to the login
        // screen.
        UsersManager.getInstance().isLoggedInUser(Utils.emptyCallback);
        App.next(LoginActivity.class);

        drainStartedScreens();
        // A fresh launch after the logout routes to login and closes the launcher.
        Activity main = App.launch();
        App.next(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    /** Empty fields are marked; a wrong password is refused by the server and the form is enabled again. */
    @Test
    public void emptyFieldsAreMarkedAndAWrongPasswordIsRefused() {
        LoginActivity login = loginScreen();
        EditText name = login.findViewById(R.id.name);
        EditText password = login.findViewById(R.id.password);
        String required = login.getString(R.string.error_field_required);

        App.tap(login, R.id.sign_in_button);
        assertEquals(required, String.valueOf(name.getError()));
        assertEquals(required, String.valueOf(password.getError()));
        App.type(login, R.id.name, App.ADMIN);
        App.tap(login, R.id.sign_in_button);
        // Filling the name clears its error, while the empty password stays marked.
        assertEquals(null, name.getError());
        assertEquals(required, String.valueOf(password.getError()));

        App.type(login, R.id.password, "wrong");
        App.tap(login, R.id.sign_in_button);
        App.waitFor("the refusal", () -> "Error Login".equals(ShadowToast.getTextOfLatestToast())
                && name.isEnabled() && password.isEnabled() && login.findViewById(R.id.sign_in_button).isEnabled());
        // A refused login leaves the user on the login screen.
        assertFalse(login.isFinishing());
    }

    /** A login that the server no longer knows (5004) sends the user back to the login screen. */
    @Test
    public void aLoginTheServerEndedAsksForTheLoginAgain() {
        App.login(loginScreen(), App.ADMIN, App.ADMIN_PASSWORD).finish();
        // The logout is sent straight to the server, so the app still holds the session key that
        // the server has dropped.
        endLoginOnServer();
        drainStartedScreens();
        App.launch();
        App.next(LoginActivity.class);
    }

    /** The login screen: by adding the home gateway on the first start, else from the launcher (app statics outlive a method). */
    private static LoginActivity loginScreen() {
        // With no session yet, this is the first start, so the home gateway is added; otherwise
        // the launcher goes straight to the login screen.
        if (SessionManager.getInstance().getCurrentSession() == null) {
            return App.addHomeGateway();
        }
        return App.launchInto(LoginActivity.class);
    }

    /** Ends the app's login on the server, as an expiry or a logout elsewhere does. */
    private static void endLoginOnServer() {
        List<NameValuePair> params = new ArrayList<>();
        // The app's own session key and gateway id make the server end exactly the app's login.
        params.add(new BasicNameValuePair("sessionKey", SessionManager.getInstance().getCurrentSession().getKey()));
        params.add(new BasicNameValuePair("gatewayId", "" + GatewaysManager.getInstance().getCurrentGateway().getID()));
        AtomicReference<String> out = new AtomicReference<>();
        WebServices.makeServiceCall(URL.logout(), params, new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponse(ServerResponse response) {
                out.set(response.getResponse().toString());
            }

            @Override
            public void onResponseError(Exception error) {
                // The error branch fills the reference too, so the wait ends on a failure and the
                // assertion below shows the error text.
                out.set(error.toString());
            }
        });
        App.waitFor("the server's logout", () -> out.get() != null);
        assertEquals("{\"status\":\"true\"}", out.get());
    }

    private static void drainStartedScreens() {
        // Robolectric's queue of started intents is emptied, so screens started by earlier steps
        // are gone before the next screen is awaited.
        shadowOf(App.context()).clearNextStartedActivities();
    }

    private static JSONObject sessionClientInfo() {
        String reply = App.request(API::getSessionClientInfo);
        try {
            return new JSONObject(reply);
        } catch (Exception e) {
            // A reply that is not a JSON object ends the test with that reply in the message.
            throw new AssertionError(reply, e);
        }
    }
}
