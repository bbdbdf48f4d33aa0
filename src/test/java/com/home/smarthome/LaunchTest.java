/*
 * Launches the app through its launcher and checks the licence dialog, the routing that follows
 * from saved state, and the update prompt. The first test declines the licence, then backs out of
 * it, and expects each to close the app; it then launches a third time and accepts. The second
 * test saves a session and then a logged-in user, relaunching each time, and expects the login
 * screen and then the devices screen. The third makes the installed version read as 0.9 and
 * expects an update prompt instead of any next screen.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** The licence shows until it is accepted; declining it, or going back, closes the app. */
    @Test
    public void launcherShowsTheLicenceAgreementUntilAccepted() throws Exception {
        Activity main = App.launch();
        assertTrue(main instanceof MainActivity);
        AlertDialog eula = (AlertDialog) App.dialog();
        assertTrue(eula.isShowing());
        try (InputStream in = main.getResources().openRawResource(R.raw.eula)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Whitespace is stripped from both sides, because the dialog's line breaks and spacing
            // can differ from the raw file.
            assertEquals(text.replaceAll("\\s", ""), shadowOf(eula).getMessage().toString().replaceAll("\\s", ""));
        }
        App.tap(eula, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        main = App.launch();
        eula = (AlertDialog) App.dialog();
        eula.onBackPressed();
        // The wait allows the close after Back to come later than the tap.
        App.waitFor("the app to close", main::isFinishing);

        App.launch();
        // The licence was never accepted, so a new dialog opens on the third launch.
        assertTrue(App.dialog() != eula && App.dialog().isShowing());
        App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** The launch routes by the saved state: no session, a session without a user, a logged-in user. */
    @Test
    public void launchRoutesBySavedStateOnceTheLicenceIsAccepted() {
        // Adding the home gateway leaves a session with no user; its login screen is closed so
        // that the launch alone decides the route.
        App.addHomeGateway().finish();
        Activity main = App.launch();
        assertFalse("accepted licence shown again", App.dialog() != null && App.dialog().isShowing());
        LoginActivity login = App.next(LoginActivity.class);
        assertTrue(main.isFinishing());

        App.login(login, App.ADMIN, App.ADMIN_PASSWORD).finish();
        App.launch();
        DevicesActivity devices = App.next(DevicesActivity.class);
        App.waitFor("the home's devices", () -> App.texts(devices.getWindow().getDecorView()).contains("Hall light"));
    }

    @Test
    public void anOlderVersionIsAskedToUpdate() throws Exception {
        shadowOf(App.context().getPackageManager()).getInternalMutablePackageInfo(App.context().getPackageName()).versionName = "0.9";
        Activity main = App.launch();
        App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);
        App.waitFor("the update popup", () -> App.screen(main).contains(main.getString(R.string.please_update_app)));
        // Tapping the licence's accept button and then seeing the update prompt must start no
        // other screen.
        assertTrue(shadowOf(App.context()).getNextStartedActivity() == null);
    }
}
