/*
 * Drives the app's multi-switch screens end to end under Robolectric: it creates a group from two
 * devices, checks it on the server, lists it, renames it, switches it from the Controls tab and
 * deletes it. Screen changes are replayed by hand: next() takes the intent the app started and
 * builds that activity after pausing the one below, and back() presses back until a screen
 * finishes, then resumes the one below. Server state is read back through the app's own requests
 * and managers, and App.waitFor polls until it matches. The member devices' states saved at the
 * start are written back at the end.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.AddSubSwitchBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MultiSwitchSettingsTileWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.services.API;
import com.home.services.DeviceManager;
import com.home.services.PolicyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Multi-switches: one of the hall light (main) and the kitchen's left switch (sub), from the drawer's screen. */
@RunWith(RobolectricTestRunner.class)
public class MultiSwitchTest {
    /**
     * Drawer entries handed to App.drawer: one opens the multi-switches screen, the other logs
     * out.
     */
    static final int MULTI_SWITCHES = 4, LOGOUT = 6;

    /**
     * Runs the whole life of one multi-switch in order; later steps depend on the group id read
     * after creation and on the devices screen from the second login.
     */
    @Test
    public void multiSwitchIsMadeListedRenamedOperatedAndDeleted() throws Exception {
        DevicesActivity devices = App.loginAsAdmin();
        // Both members' state bits are saved before anything changes, so the final setState calls
        // can put them back after the hall light has been toggled.
        int hall = state(11), kitchen = state(12);
        ActivityController<ManageMultiSwitchesActivity> manage = openManage(devices);

        // Create: the main switch, one sub switch, a name.
        App.tap(manage.get(), R.id.add);
        ActivityController<EditMultiSwitchActivity> edit = next(manage, EditMultiSwitchActivity.class);
        // The first drop-down is the main member; tapping the add-sub-switch bar appends a row
        // whose drop-down is the last one in the tree, which is then set to the sub device.
        choose(spinners(edit).get(0), "Hall light");
        App.tap(ScheduleTest.all(root(edit), AddSubSwitchBarWidget.class).get(0));
        choose(spinners(edit).get(spinners(edit).size() - 1), "Kitchen left");
        App.type(edit.get(), R.id.multi_switch_name, "Stairs");
        App.tap(edit.get(), R.id.confirm);
        // The group shows up only once the app's save request has reached the server, so it is
        // polled by its description rather than read once.
        JSONObject group = waitForGroup("Stairs");
        assertEquals("MultiSwitch", group.getString("name"));
        assertEquals(2, group.getInt("type"));
        // Members are compared after sorting, so the order of the devices array does not matter;
        // the main member is recorded as 11.1 and the sub as 12.1.
        assertEquals("[{\"id\":\"11.1\",\"description\":\"Main\"},{\"id\":\"12.1\",\"description\":\"Sub\"}]", sorted(group.getJSONArray("devices")));
        int id = group.getInt("id");
        // The group must carry three policies named after its id, in the sorted order that
        // policies() returns; for id 5 that is [MultiSwitch-5-12.1-On, MultiSwitch-5-Lock,
        // MultiSwitch-5-Unlock].
        String expected = "[MultiSwitch-" + id + "-12.1-On, MultiSwitch-" + id + "-Lock, MultiSwitch-" + id + "-Unlock]";
        App.waitFor("its policies", () -> policies(id).toString().equals(expected));
        // The editor must be finished and the manage screen resumed before the manage screen's
        // tiles are read.
        back(edit, manage);

        // Listed, also after a pull, and after a second login (the logout clears the app's managers).
        App.waitFor("the new multi-switch listed", () -> listed(manage).equals("[Stairs]"));
        manage.get().refresh();
        App.waitFor("the list after a refresh", () -> listed(manage).equals("[Stairs]"));
        manage.get().onBackPressed();
        App.drawer(devices, LOGOUT);
        App.next(MainActivity.class);
        // The new DevicesActivity replaces the old one for every later step, so the tab and drawer
        // calls below use it.
        devices = App.login(App.next(LoginActivity.class), App.ADMIN, App.ADMIN_PASSWORD);
        ActivityController<ManageMultiSwitchesActivity> again = openManage(devices);
        App.waitFor("the multi-switch listed after a second login", () -> listed(again).equals("[Stairs]"));

        // View it and rename it; the list follows the new name.
        App.tap(tile(again, "Stairs").findViewById(R.id.w_extend_button));
        ActivityController<EditMultiSwitchActivity> view = next(again, EditMultiSwitchActivity.class);
        String shown = App.texts(root(view));
        assertTrue(shown, shown.contains("Stairs") && shown.contains("Hall light") && shown.contains("Kitchen left"));
        App.tap(view.get(), R.id.edit_multi_name);
        App.type(view.get(), R.id.multi_switch_name, "Staircase");
        App.tap(view.get(), R.id.confirm);
        back(view, again);
        // Renaming keeps the group: the one found under the new description must have the same id
        // as before.
        assertEquals(id, waitForGroup("Staircase").getInt("id"));
        App.waitFor("the new name listed", () -> listed(again).equals("[Staircase]"));
        again.get().onBackPressed();

        // Operate: its tile in the Controls tab switches the main device.
        ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Idling the main looper after selecting the tab lets its content lay out before its tiles
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Bit 1 of the hall light's state is the one the tile's switch must show and flip; a
        // pattern 01000000 gives bits 2, so hallOn is true.
        boolean hallOn = (state(11) & 2) != 0;
        Switch onOff = ScheduleTest.all(controlsTile(devices, "Staircase"), Switch.class).get(0);
        assertEquals(hallOn, onOff.isChecked());
        onOff.performClick();
        App.waitFor("the hall light switched by the multi-switch", () -> ((state(11) & 2) != 0) != hallOn);

        // Delete: edit mode, select, confirm in the dialog.
        ActivityController<ManageMultiSwitchesActivity> last = openManage(devices);
        App.waitFor("the list", () -> listed(last).equals("[Staircase]"));
        App.tap(last.get(), R.id.edit);
        // In edit mode each tile shows a select toggle; confirm then opens a dialog, whose button
        // labelled with the delete string is tapped.
        CompoundButton select = tile(last, "Staircase").findViewById(R.id.w_select_t_button);
        select.performClick();
        App.tap(last.get(), R.id.confirm);
        App.tap(ScheduleTest.text(App.dialog().getWindow().getDecorView(), last.get().getString(R.string.delete)));
        App.waitFor("the group deleted", () -> group("Staircase") == null);
        // Deleting the group must also take its policies with it, checked once the group is gone.
        assertEquals("[]", policies(id).toString());
        App.waitFor("an empty list", () -> listed(last).equals("[]"));

        setState(11, hall);
        setState(12, kitchen);
    }

    // ------------------------------------------------------------ screens, as the system drives them

    static ActivityController<ManageMultiSwitchesActivity> openManage(DevicesActivity devices) {
        App.drawer(devices, MULTI_SWITCHES);
        // Null is passed as the screen below, so the devices screen is neither paused nor stopped.
        return next(null, ManageMultiSwitchesActivity.class);
    }

    /** Opens the screen the app started, pausing the one below as the system does. */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> below, Class<T> type) {
        // A one-element array lets the lambda keep the intent it finds across polls.
        final Intent[] found = new Intent[1];
        App.waitFor(type.getSimpleName(), () -> {
            Intent intent;
            // Drains every started intent, keeping the last one for the requested class; the
            // others are consumed and no longer seen by later next() calls.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            return found[0] != null;
        });
        // Pause and stop come before setup(), so the new screen starts only after the old one has
        // left the foreground.
        if (below != null) below.pause().stop();
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /** Back until the screen finishes; it is destroyed and the one below resumes. */
    static void back(ActivityController<?> screen, ActivityController<?> below) {
        // A screen may need more than one back press to finish; idling after each press lets
        // posted work run before isFinishing is checked again.
        while (!screen.get().isFinishing()) {
            screen.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.pause().stop().destroy();
        below.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View root(ActivityController<?> screen) {
        return screen.get().getWindow().getDecorView();
    }

    static List<Spinner> spinners(ActivityController<?> screen) {
        return ScheduleTest.all(root(screen), Spinner.class);
    }

    /** Picks a device in a member's drop-down list. */
    static void choose(Spinner spinner, String name) {
        // Matches by device name; if several items share the name the last one wins, and with no
        // match the selection is left as it was. Null items are skipped.
        for (int i = 0; i < spinner.getCount(); i++) {
            Object device = spinner.getItemAtPosition(i);
            if (device != null && ((LogicalDevice) device).getName().equals(name)) spinner.setSelection(i);
        }
        // Idling lets the selection's listener run before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names on the tiles of the multi-switches screen. */
    static String listed(ActivityController<ManageMultiSwitchesActivity> manage) {
        List<String> names = new ArrayList<>();
        // Names are collected in view-tree order, so a check against [Stairs] also fails when any
        // second tile exists.
        for (MultiSwitchSettingsTileWidget tile : ScheduleTest.all(root(manage), MultiSwitchSettingsTileWidget.class))
            names.add(tile.getWidgetData().getName());
        return names.toString();
    }

    static MindoLifeWidget tile(ActivityController<ManageMultiSwitchesActivity> manage, String name) {
        for (MultiSwitchSettingsTileWidget tile : ScheduleTest.all(root(manage), MultiSwitchSettingsTileWidget.class))
            if (tile.getWidgetData().getName().equals(name)) return tile;
        throw new AssertionError("no tile " + name);
    }

    /** Scrolls the Controls tab, as a user does, until the multi-switch's tile shows. */
    static MindoLifeWidget controlsTile(DevicesActivity devices, String name) {
        // Every visible RecyclerView is scrolled to its last item, so tiles at the end of a list
        // get bound to views before the search.
        for (android.support.v7.widget.RecyclerView list : ScheduleTest.all(devices.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class))
            if (list.isShown()) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (MindoLifeWidget tile : ScheduleTest.all(devices.getWindow().getDecorView(), MindoLifeWidget.class))
            if (tile.getWidgetData() instanceof LogicalMultiSwitchWidgetData && tile.isShown() && tile.getWidgetData().getName().equals(name))
                return tile;
        throw new AssertionError("no multi-switch tile " + name + " in " + App.screen(devices));
    }

    // ------------------------------------------------------------ read back from the stand-in through the app's requests

    /** The multi-switch group with that description, as getGroups gives it now, or null. */
    static JSONObject group(String description) {
        // A null reply is read as an empty list, so group() returns null instead of failing while
        // polling.
        String reply = App.request(API::getGroups);
        try {
            JSONArray groups = new JSONArray(reply == null ? "[]" : reply);
            for (int i = 0; i < groups.length(); i++)
                if (groups.getJSONObject(i).getString("name").equals("MultiSwitch") && groups.getJSONObject(i).getString("description").equals(description))
                    return groups.getJSONObject(i);
            return null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject waitForGroup(String description) {
        final JSONObject[] found = {null};
        // The assignment inside the condition keeps the group read on the successful poll, so no
        // extra request follows the wait.
        App.waitFor("the group " + description, () -> (found[0] = group(description)) != null);
        return found[0];
    }

    static String sorted(JSONArray devices) throws Exception {
        List<String> out = new ArrayList<>();
        // Each member becomes its JSON text and the texts are sorted; removing the comma-space
        // that List.toString adds yields a compact array, e.g. ["{a}", "{b}"] prints as [{a},{b}].
        for (int i = 0; i < devices.length(); i++) out.add(devices.getJSONObject(i).toString());
        java.util.Collections.sort(out);
        return out.toString().replace(", ", ",");
    }

    /** Names of the group's policies, as getPolicies gives them now. */
    static List<String> policies(int groupId) {
        // Policies are reloaded before filtering, so the names reflect the server now; sorting
        // makes the comparison independent of server order.
        App.refreshPolicies();
        List<String> names = new ArrayList<>();
        for (Policy each : PolicyManager.getInstance().getAdministrativePolicies())
            if (("MultiSwitch-" + groupId).equals(each.getGroupID())) names.add(each.getName());
        java.util.Collections.sort(names);
        return names;
    }

    /** A device's bits, as getDeviceUnites gives them now (bit i = character i of the state pattern). */
    static int state(int id) {
        // The device list is requested first so the device manager holds the latest state pattern.
        App.request(API::getDevices);
        String pattern = DeviceManager.getInstance().getControllableDevice(id).getStrState();
        int bits = 0;
        // Character i equal to '1' sets bit i, any other character leaves it clear; pattern 0110
        // gives 2 + 4 = 6.
        for (int i = 0; i < pattern.length(); i++) if (pattern.charAt(i) == '1') bits |= 1 << i;
        return bits;
    }

    /** Puts a device back as it was (the multi-switch sets toggle modes, the test switched the light). */
    static void setState(int id, int bits) {
        // The bits are sent as a decimal string, 6 as "6"; the wait then reads the device back
        // until the same bits appear.
        API.changeControlState(id, String.valueOf(bits), Utils.emptyCallback, Utils.emptyCallback);
        App.waitFor("device " + id + " restored", () -> state(id) == bits);
    }
}
