/*
 * Tests user management against the gateway, reached through the drawer. The first test adds
 * ut_kid as Regular, then makes it Child, renames it Kiddo and changes its password, checking a
 * mismatch first. It then shows that the old password is refused and the new one logs in. As Child
 * the user cannot add users or make anyone admin. Back as admin, a removal with nothing ticked
 * removes nobody, and a second removal deletes the user. The second test walks the new-user form
 * through its local password checks and the server's refusals. Both tests start through asAdmin,
 * which reuses a session still held in app statics.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.home.services.SessionManager;
import com.home.services.UsersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Users: the users of the gateway, from the drawer's "manage users" entry. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * These are drawer positions passed to App.drawer: 0 opens manage users and 6 logs out. If the
     * drawer order changes, they open other entries.
     */
    private static final int MANAGE_USERS = 0, LOGOUT = 6;

    @Test
    public void userAddedChangedAndRemovedReadsBackAndTheNewPasswordLogsIn() {
        DevicesActivity devices = asAdmin();
        ManageUsersActivity users = manageUsers(devices, "Administrator");
        App.tap(users, R.id.add);
        AddNewUserActivity add = App.next(AddNewUserActivity.class);
        App.type(add, R.id.user_name_ed, "ut_kid");
        App.type(add, R.id.display_name_ed, "Kid");
        App.type(add, R.id.enter_password_ed, "Kid-pass1");
        App.type(add, R.id.re_enter_password_ed, "Kid-pass1");
        App.tap(add, R.id.regular_radio);
        // Saving brings up a new ManageUsersActivity, and shows waits until its tile for Kid
        // appears.
        App.tap(add, R.id.ok_btn);
        ChangeUserActivity change = openUser(shows(App.next(ManageUsersActivity.class), "Kid"), "Kid");
        assertEquals("Regular", text(change, R.id.role_txt));

        App.tap(change, R.id.role_button);
        // No confirm button is tapped after the radio; the label is polled because the role change
        // reaches it asynchronously.
        App.tap(change, R.id.child_radio);
        App.waitFor("the role label", () -> text(change, R.id.role_txt).equals("Child"));
        App.tap(change, R.id.display_name_button);
        // The rename popup has its own ok_btn, found in the dialog and not in the activity.
        Dialog popup = App.dialog();
        ((TextView) popup.findViewById(R.id.edit_name_box)).setText("Kiddo");
        App.tap(popup.findViewById(R.id.ok_btn));
        App.waitFor("the new name", () -> text(change, R.id.display_name_text_view).equals("Kiddo"));
        App.tap(change, R.id.password_open_button);
        App.tap(change, R.id.send_to_password_button);
        ChangePasswordActivity password = App.next(ChangePasswordActivity.class);
        App.type(password, R.id.old_password_ed, "Kid-pass1");
        App.type(password, R.id.new_password_ed, "Kid-pass2");
        // Kid-pass3 is deliberately different from Kid-pass2, so confirming puts the error on the
        // re-enter field and the screen stays open.
        App.type(password, R.id.re_enter_password_ed, "Kid-pass3");
        App.tap(password, R.id.confirm);
        assertEquals("The passwords do not match", ((TextView) password.findViewById(R.id.re_enter_password_ed)).getError().toString());
        App.type(password, R.id.re_enter_password_ed, "Kid-pass2");
        App.tap(password, R.id.confirm);
        // The screen finishes only once the change is accepted.
        App.waitFor("the password change", password::isFinishing);

        // Opening the users screen again reads the user anew; Child here shows the role change was
        // saved.
        ChangeUserActivity readBack = openUser(manageUsers(devices, "Kiddo"), "Kiddo");
        assertEquals("Child", text(readBack, R.id.role_txt));

        LoginActivity login = logout(devices);
        // Clearing earlier toasts keeps the Error Login wait from matching an old toast.
        ShadowToast.reset();
        App.type(login, R.id.name, "ut_kid");
        App.type(login, R.id.password, "Kid-pass1");
        App.tap(login, R.id.sign_in_button);
        App.waitFor("the old password refused", () -> "Error Login".equals(ShadowToast.getTextOfLatestToast()));
        DevicesActivity kid = App.login(login, "ut_kid", "Kid-pass2");

        ManageUsersActivity asChild = manageUsers(kid, "Administrator");
        // A Child user gets no add button, and trying to make the administrator an admin is
        // refused by a toast.
        assertFalse(asChild.findViewById(R.id.add).isShown());
        ChangeUserActivity admin = openUser(asChild, "Administrator");
        App.tap(admin, R.id.role_button);
        App.tap(admin, R.id.admin_radio);
        App.waitFor("the refusal", () -> "You do not have permission for this action".equals(ShadowToast.getTextOfLatestToast()));

        // The Child user logs out and the admin logs in, so the removal runs with full rights.
        DevicesActivity again = App.login(logout(kid), App.ADMIN, App.ADMIN_PASSWORD);
        ManageUsersActivity remove = manageUsers(again, "Kiddo");
        tick(remove, "Kiddo");
        // Cancelling leaves removal mode and clears the tick, so the next trash and ok confirm
        // with nobody selected.
        App.tap(remove, R.id.cancel_btn);
        App.tap(remove, R.id.trash);
        App.tap(remove, R.id.ok_btn);
        App.waitFor("the removal of nobody", () -> remove.findViewById(R.id.toolbar).getVisibility() == View.GONE);
        // After the empty removal the manager's list must still hold Kiddo, so nothing was
        // removed.
        assertTrue(UsersManager.getInstance().getUsersArray().stream().anyMatch(user -> user.getDisplayName().equals("Kiddo")));
        tick(remove, "Kiddo");
        App.tap(remove, R.id.ok_btn);
        App.waitFor("the tile removed", () -> App.find(remove.getWindow().getDecorView(), "Kiddo") == null);
        // Reopening the screen rebuilds the list, which shows the removal reached the gateway and
        // not only the old tile.
        assertNull(App.find(manageUsers(again, "Administrator").getWindow().getDecorView(), "Kiddo"));
    }

    @Test
    public void newUserFormChecksThePasswordsAndShowsTheServersRefusal() {
        // This test may run after the other one in the same JVM; asAdmin covers both a fresh start
        // and an existing session.
        ManageUsersActivity users = manageUsers(asAdmin(), "Administrator");
        App.tap(users, R.id.add);
        AddNewUserActivity add = App.next(AddNewUserActivity.class);
        // An empty form fails the password rule on the first field before anything is sent.
        App.tap(add, R.id.ok_btn);
        assertEquals("The password does not meet the rules", error(add, R.id.enter_password_ed));
        App.type(add, R.id.enter_password_ed, "kid-pass1");
        // The same all-lowercase password in both fields is still refused, now flagged on the
        // re-enter field.
        App.type(add, R.id.re_enter_password_ed, "kid-pass1");
        App.tap(add, R.id.ok_btn);
        assertEquals("The password does not meet the rules", error(add, R.id.re_enter_password_ed));
        // With the capital letter the rule passes, and only the mismatch with the old lowercase
        // confirmation is left.
        App.type(add, R.id.enter_password_ed, "Kid-pass1");
        App.tap(add, R.id.ok_btn);
        assertEquals("The passwords do not match", error(add, R.id.re_enter_password_ed));

        App.type(add, R.id.re_enter_password_ed, "Kid-pass1");
        App.tap(add, R.id.ok_btn);
        // Matching passwords with no user name reach the server, whose refusal comes back as a
        // toast.
        App.waitFor("the empty name refused", () -> "The request was not valid".equals(ShadowToast.getTextOfLatestToast()));
        // A name equal to the admin's account is already taken.
        App.type(add, R.id.user_name_ed, App.ADMIN);
        App.tap(add, R.id.ok_btn);
        App.waitFor("the taken name refused", () -> "This user name is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // After both refusals the form is still open and no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The first start and the admin's login; a later method finds the admin logged in (app statics outlive a method). */
    private static DevicesActivity asAdmin() {
        // With no session the full first start and login run; otherwise DevicesActivity is
        // launched straight away.
        if (SessionManager.getInstance().getCurrentSession() == null) return App.loginAsAdmin();
        return App.launchInto(DevicesActivity.class);
    }

    /** Opens the users screen from the drawer and waits until a tile shows the name. */
    private static ManageUsersActivity manageUsers(DevicesActivity devices, String name) {
        App.drawer(devices, MANAGE_USERS);
        return shows(App.next(ManageUsersActivity.class), name);
    }

    private static ManageUsersActivity shows(ManageUsersActivity users, String name) {
        // The name is searched for anywhere under the decor view, so any tile showing it counts.
        App.waitFor(name + " on the users screen", () -> App.find(users.getWindow().getDecorView(), name) != null);
        return users;
    }

    /** Enters the removal mode and leaves the user's select button ticked. */
    private static void tick(ManageUsersActivity users, String name) {
        App.tap(users, R.id.trash);
        // The select buttons appear only after removal mode is on, so the wait needs both the tile
        // and its visible button.
        App.waitFor("the select buttons", () -> App.find(users.getWindow().getDecorView(), name) != null
                && App.control(users.getWindow().getDecorView(), name, R.id.w_select_t_button).isShown());
        CompoundButton select = (CompoundButton) App.control(users.getWindow().getDecorView(), name, R.id.w_select_t_button);
        select.performClick();
        // The second click fixes the case where the first one unticked a button that was already
        // ticked, so the user always ends up ticked.
        if (!select.isChecked()) select.performClick();
    }

    private static ChangeUserActivity openUser(ManageUsersActivity users, String name) {
        // Only the tile that carries the name has its extend button tapped, which opens that
        // user's details.
        App.tap(App.control(users.getWindow().getDecorView(), name, R.id.w_extend_button));
        return App.next(ChangeUserActivity.class);
    }

    private static LoginActivity logout(DevicesActivity devices) {
        App.drawer(devices, LOGOUT);
        // Logging out passes through MainActivity before LoginActivity, and both are taken from
        // the started-activity queue in that order.
        App.next(MainActivity.class);
        return App.next(LoginActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // No error gives null, so assertEquals reports the missing message instead of throwing a
        // NullPointerException.
        return error == null ? null : error.toString();
    }
}
