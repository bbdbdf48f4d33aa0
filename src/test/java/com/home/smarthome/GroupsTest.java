/*
 * Drives the Groups tab of DevicesActivity through one group's whole life: it is made from the
 * tab's add option, named, given devices through AddLogicalDevicesToGroup, renamed, grown, shrunk,
 * switched, made a favourite and deleted. After each step on screen, the test waits until the
 * server's copy shows the change, read back through the app's own API requests. The
 * package-visible helpers take those readings (stored, members, favourites, state) and do the
 * screen steps (name, pick, save, switchOf). pick needs the group screen's ActivityController so
 * that it can pause and resume that screen around the picker.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.services.API;
import com.home.services.DeviceManager;
import com.home.services.FavoritesManager;
import com.home.services.GroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Groups tab: a group made there, renamed, changed, favoured, operated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Device id of the coffee machine; it shows up as the member "13.1" (id 13, sub-id 1) in the
     * stored groups.
     */
    static final int COFFEE_MACHINE = 13;

    @Test
    public void groupMadeFromTheTabIsRenamedChangedAndDeleted() {
        DevicesActivity devices = App.loginAsAdmin();
        groupsTab(devices);
        shadowOf(devices).clickMenuItem(R.id.add_option);
        // App.open hands back the controller rather than the activity, because pick pauses and
        // resumes the screen through it.
        ActivityController<GroupDevicesActivity> screen = App.open(GroupDevicesActivity.class);
        name(screen.get(), "Morning group");
        // Both devices are picked in one trip to the picker; their order does not matter, because
        // members sorts the ids.
        pick(screen, "Coffee machine", "Water heater");
        App.tap(screen.get(), R.id.confirm_button);
        devices = App.next(DevicesActivity.class);
        // The id is not known until the server holds the group, so the group is found by its name
        // here and by its id after that.
        App.waitFor("the new group stored", () -> stored("Morning group").has("id"));
        // optInt gives 0 for a missing id, but the wait above has already seen one; the final
        // local lets the later lambdas use it.
        final int id = stored("Morning group").optInt("id");
        assertEquals("[13.1, 14.1]", members(stored(id)));
        RecyclerView tiles = groupsTab(devices);
        // The tile list is refreshed so that it draws the new group, whose tile must count its two
        // devices.
        ActionsTest.refresh(devices, R.id.groups_fragment_swipe_refresh_layout);
        assertTrue(App.texts(AddDeviceTest.row(tiles, "Morning group")).contains("2 " + devices.getString(R.string.controls)));

        App.tap(AddDeviceTest.row(tiles, "Morning group").findViewById(R.id.w_extend_button));
        screen = App.open(GroupDevicesActivity.class);
        GroupDevicesActivity group = screen.get();
        name(group, "Evening group");
        save(group, R.id.confirm_button);
        App.waitFor("the new name stored", () -> "Evening group".equals(stored(id).optString("name")));
        pick(screen, "Front door");
        App.tap(group, R.id.discard_button);
        assertEquals("Evening group", ((TextView) group.findViewById(R.id.group_title)).getText().toString());
        // Front door is picked again before the save, so the stored members gain 20.1: [13.1,
        // 14.1, 20.1].
        pick(screen, "Front door");
        save(group, R.id.confirm_button);
        App.waitFor("the third device stored", () -> members(stored(id)).equals("[13.1, 14.1, 20.1]"));
        App.tap(group, R.id.edit_button);
        RecyclerView members = group.findViewById(R.id.edit_group_recycler_view);
        // In edit mode, the row's select button marks Water heater; the trash save then leaves
        // [13.1, 20.1].
        AddDeviceTest.row(members, "Water heater").findViewById(R.id.w_select_t_button).performClick();
        save(group, R.id.trash_button);
        App.waitFor("the first device removed", () -> members(stored(id)).equals("[13.1, 20.1]"));

        // The state is read before the tap, and the wait polls until the server reports any other
        // state, so the test holds whichever way the switch starts.
        String before = state(COFFEE_MACHINE);
        switchOf(AddDeviceTest.row(members, "Coffee machine")).performClick();
        App.waitFor("the coffee machine switched", () -> !before.equals(state(COFFEE_MACHINE)));
        App.tap(group, R.id.favorite_button);
        // The favourite is checked in two places: in the app's own FavoritesManager and in the
        // server's stored category string.
        App.waitFor("the favourite marked", () -> FavoritesManager.getInstance().isGroupFavorite(GroupManager.getInstance().getGroup(id)));
        App.waitFor("the favourite stored", () -> favourites().contains("{\"ids\":\"" + id + "\",\"type\":\"Group\"}"));
        App.tap(group, R.id.back_button);

        ActionsTest.refresh(devices, R.id.groups_fragment_swipe_refresh_layout);
        assertNull(AddDeviceTest.row(tiles, "Morning group"));
        // After the rename, the tile has the new name and still counts two devices (13.1 and
        // 20.1).
        assertTrue(App.texts(AddDeviceTest.row(tiles, "Evening group")).contains("2 " + devices.getString(R.string.controls)));
        assertTrue(shadowOf(devices).clickMenuItem(R.id.edit_option));
        AddDeviceTest.row(tiles, "Evening group").findViewById(R.id.w_select_t_button).performClick();
        assertTrue(shadowOf(devices).clickMenuItem(R.id.remove_option));
        // Removing the selected group asks for confirmation, and only the positive button deletes
        // it.
        App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);
        // stored returns an empty JSONObject when no group has that id, so a length of 0 means the
        // server no longer holds it.
        assertEquals(0, stored(id).length());
        assertNull(AddDeviceTest.row(tiles, "Evening group"));
    }

    static RecyclerView groupsTab(DevicesActivity devices) {
        ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabAt(4).select();
        App.waitFor("the Groups tab", () -> true);
        return devices.findViewById(R.id.groups_fragment_recycler_view);
    }

    /** Types the group's name in the title and commits it with Enter. */
    static void name(GroupDevicesActivity group, String name) {
        App.type(group, R.id.group_title, name);
        group.findViewById(R.id.group_title).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Adds the devices of those names in AddLogicalDevicesToGroup and comes back to the group screen. */
    static void pick(ActivityController<GroupDevicesActivity> screen, String... names) {
        App.tap(screen.get(), R.id.add_button);
        screen.pause();
        AddLogicalDevicesToGroup add = App.next(AddLogicalDevicesToGroup.class);
        RecyclerView list = add.findViewById(R.id.add_devices_to_group_recycler_view);
        for (String name : names) {
            // row returns null for a name that is not listed, as the assertNull checks elsewhere
            // rely on, so an unknown name fails here with a NullPointerException.
            AddDeviceTest.row(list, name).findViewById(R.id.action_t_button).performClick();
        }
        // The picker's confirm button sits in the action bar's custom view, not in the activity's
        // content layout.
        App.tap(add.getSupportActionBar().getCustomView().findViewById(R.id.confirm));
        assertTrue(add.isFinishing());
        // The group screen is resumed only after the picker has finished, as it would be when the
        // picker closes over it.
        screen.resume();
    }

    /** Taps a save button of the group screen and waits for its answer. */
    static void save(GroupDevicesActivity group, int button) {
        App.tap(group, button);
        App.waitFor("the group saved", () -> AddDeviceTest.shows(group, "Success"));
    }

    /** The on/off switch of a device's tile. */
    static CompoundButton switchOf(View view) {
        // ToggleButton is a CompoundButton too, so it is skipped; the search is depth-first in
        // child order, returns the first plain switch found, and returns null if there is none.
        if (view instanceof CompoundButton && !(view instanceof ToggleButton)) {
            return (CompoundButton) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = switchOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A device's state as the stand-in stores it, read with the app's own device refresh. */
    static String state(int device) {
        // The containers are fetched from the server before the cached device is read, so each
        // poll sees the server's current state.
        App.request(DeviceManager.getInstance()::refreshDevicesContainers);
        return DeviceManager.getInstance().getControllableDevice(device).getStrState();
    }

    /** The group of that id (or name) as the stand-in stores it, read with the app's own request; empty if none. */
    static JSONObject stored(Object idOrName) {
        String reply = App.request(API::getGroups);
        try {
            // A null reply is read as an empty array, which makes stored return an empty object.
            JSONArray groups = new JSONArray(reply == null ? "[]" : reply);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // The key depends on the argument's type: an Integer is compared with "id",
                // anything else with "name". A group that lacks that key makes get throw, which
                // ends the test as an AssertionError.
                if (idOrName.equals(group.get(idOrName instanceof Integer ? "id" : "name"))) {
                    return group;
                }
            }
            return new JSONObject();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The favourites category that the stand-in stores for this phone, read with the app's own request (mode 2: one category). */
    static String favourites() {
        // String.valueOf turns a null reply into "null", which is not a JSON object, so parsing
        // fails and the AssertionError carries the reply.
        String reply = App.request(callback -> API.getUUIC(2, "Favorites", callback));
        try {
            return new JSONObject(String.valueOf(reply)).optString("Favorites");
        } catch (JSONException e) {
            throw new AssertionError(reply, e);
        }
    }

    /** The sorted "id.subId" of a stored group's devices. */
    static String members(JSONObject group) {
        List<String> ids = new ArrayList<>();
        JSONArray devices = group.optJSONArray("devices");
        // A group with no "devices" array yields "[]".
        for (int i = 0; devices != null && i < devices.length(); i++) {
            ids.add(devices.optJSONObject(i).optString("id"));
        }
        // The sort is by string, so "13.1" comes before "14.1" and "20.1", but "9.1" would come
        // after "20.1".
        Collections.sort(ids);
        return ids.toString();
    }

}
