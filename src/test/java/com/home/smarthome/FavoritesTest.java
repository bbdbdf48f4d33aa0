/*
 * Drives the app's Favorites tab end to end under Robolectric. A fresh home gateway gets an
 * action, a rule and a group made through the app's own requests, then five items are picked
 * across AddFavoritesActivity's four tabs. The new tiles are run, switched, dragged into a new
 * order and one is removed in edit mode, and a second drag reorders the Controls tab. After a
 * logout through the drawer, a new login must read back the same favourites, order and switch
 * states. A second test checks WidgetDataArranger alone, on tiles of different kinds that share an
 * id.
 */
package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.GroupType;
import com.home.entities.Policy.policies.OnDemandPolicy;
import com.home.entities.Policy.policies.RegularPolicy;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.services.API;
import com.home.services.ArrangementManager;
import com.home.services.FavoritesManager;
import com.home.services.GroupManager;
import com.home.services.PolicyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The Favorites tab, AddFavoritesActivity, edit mode, and tiles dragged into a new order. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * The texts the test finds tiles by: LIGHT and COFFEE are device names of the home, and the
     * other three are the names createActionRuleAndGroup gives its own items.
     */
    private static final String LIGHT = "Hall light", COFFEE = "Coffee machine", ACTION = "Fav action", RULE = "Fav rule", GROUP = "Fav group";

    @Test
    public void favouritesAddedAndOrdersDraggedComeBackAfterANewLogin() {
        // The devices screen comes back as a controller so the test can pause, stop and restart it
        // around the add screen and the logout.
        ActivityController<DevicesActivity> devices = login(App.addHomeGateway());
        // Made before the add screen opens, so its tabs can list them.
        createActionRuleAndGroup();

        shadowOf(devices.get()).clickMenuItem(R.id.add_option);
        // The add screen covers the devices screen, so that screen is taken through pause and
        // stop, as a real start would do.
        devices.pause().stop();
        AddFavoritesActivity add = App.next(AddFavoritesActivity.class);
        // Row k holds the names to pick on the add screen's tab k; read in row order, they give
        // the order the new tiles are expected in.
        String[][] picks = {{LIGHT, COFFEE}, {ACTION}, {RULE}, {GROUP}};
        for (int tab = 0; tab < picks.length; tab++) {
            ((TabLayout) add.findViewById(R.id.tab_layout)).getTabAt(tab).select();
            for (String pick : picks[tab]) {
                // The tab fills its list after the request answers, so the test waits until the
                // name shows before clicking that row's toggle.
                App.waitFor(pick, () -> App.find(add.getWindow().getDecorView(), pick) != null);
                App.control(add.getWindow().getDecorView(), pick, R.id.action_t_button).performClick();
            }
        }
        // Two devices plus one action, one rule and one group make five.
        assertEquals("5 selected", add.getTitle().toString());
        shadowOf(add).clickMenuItem(R.id.add_option);
        App.waitFor("the favourites saved", add::isFinishing);
        // Returning to the devices screen is what makes its Favorites tab show the newly saved
        // tiles.
        devices.restart().resume();
        RecyclerView favorites = devices.get().findViewById(R.id.favorites_fragment_recycler_view);
        App.waitFor("the new tiles", () -> names(favorites, 5).equals(Arrays.asList(LIGHT, COFFEE, ACTION, RULE, GROUP)));

        View play = playOf(favorites, ACTION);
        // The play button stays disabled while the action runs and is enabled again when the
        // action's answer arrives. The tile is looked up again because its views may have been
        // rebound meanwhile.
        play.performClick();
        assertFalse(play.isEnabled());
        App.waitFor("the action run", () -> playOf(favorites, ACTION).isEnabled());
        CompoundButton lightSwitch = switchOf(favorites, LIGHT);
        // Kept so that, after the new login, the light must show the opposite of this.
        boolean lightWasOn = lightSwitch.isChecked();
        lightSwitch.performClick();
        CompoundButton ruleSwitch = switchOf(favorites, RULE);
        // The rule was created enabled, so its switch starts checked. A touch down asks for
        // confirmation, and the positive button turns the rule off.
        assertTrue(ruleSwitch.isChecked());
        ruleSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        App.tap(((android.support.v7.app.AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        DevicesTest.settle();   // the switches' pushes redraw the tab before the drag

        // Dragging position 0 onto position 2 moves the light behind the next two: [LIGHT, COFFEE,
        // ACTION, RULE, GROUP] becomes [COFFEE, ACTION, LIGHT, RULE, GROUP].
        drag(favorites, 0, 2);
        assertEquals(Arrays.asList(COFFEE, ACTION, LIGHT, RULE, GROUP), names(favorites, 5));
        shadowOf(devices.get()).clickMenuItem(R.id.edit_option);
        // Edit mode shows a select toggle on each tile. Selecting one sets the screen's title to
        // the selection count.
        App.waitFor("the select buttons", () -> App.control(favorites, COFFEE, R.id.w_select_t_button).isShown());
        App.control(favorites, COFFEE, R.id.w_select_t_button).performClick();
        App.waitFor("the selection", () -> "1 selected".equals(devices.get().getTitle().toString()));
        shadowOf(devices.get()).clickMenuItem(R.id.remove_option);
        App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);
        List<String> kept = Arrays.asList(ACTION, LIGHT, RULE, GROUP);
        // names reads only the first four positions, so the adapter count of 4 is also needed to
        // show the removed tile is gone rather than merely off screen.
        App.waitFor("the favourite removed", () -> names(favorites, 4).equals(kept) && favorites.getAdapter().getItemCount() == 4);

        ((TabLayout) devices.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView controls = devices.get().findViewById(R.id.controls_fragment_recycler_view);
        App.waitFor("the controls", () -> names(controls, 2).size() == 2);
        List<String> controlsOrder = names(controls, 2);
        // With only the first two tiles read, a drag from 0 onto 1 swaps them.
        drag(controls, 0, 1);
        assertEquals(Arrays.asList(controlsOrder.get(1), controlsOrder.get(0)), names(controls, 2));

        // Drawer entry 6 ends the session: MainActivity and then LoginActivity follow.
        App.drawer(devices.get(), 6);
        App.next(MainActivity.class);
        // The old devices screen is destroyed so that only the new login's screen is left.
        devices.pause().stop().destroy();
        LoginActivity login = App.next(LoginActivity.class);
        // Empty favourites in memory mean the tiles shown after the new login must come from the
        // server.
        assertTrue(FavoritesManager.getInstance().getFavorites().isEmpty());
        ActivityController<DevicesActivity> again = login(login);
        RecyclerView favoritesAgain = again.get().findViewById(R.id.favorites_fragment_recycler_view);
        App.waitFor("the favourites read back", () -> names(favoritesAgain, 4).equals(kept) && favoritesAgain.getAdapter().getItemCount() == 4);
        // Both switch states set before the logout must be read back from the server.
        assertEquals(!lightWasOn, switchOf(favoritesAgain, LIGHT).isChecked());
        assertFalse(switchOf(favoritesAgain, RULE).isChecked());
        ((TabLayout) again.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView controlsAgain = again.get().findViewById(R.id.controls_fragment_recycler_view);
        // The swapped controls order must also survive the new login.
        App.waitFor("the controls' order read back", () -> names(controlsAgain, 2).equals(Arrays.asList(controlsOrder.get(1), controlsOrder.get(0))));
    }

    /** An action and a group may share an id: each tile follows its own entry of the saved order. */
    @Test
    public void tilesOfDifferentKindsThatShareAnIdFollowTheSavedOrder() {
        // The action and the group both have id 5. A saved order keyed by id alone could not tell
        // them apart.
        WidgetData action = new OnDemandPolicyWidgetData(new OnDemandPolicy(5, ACTION, true, false, ""));
        WidgetData rule = new RegularPolicyWidgetData(new RegularPolicy(6, RULE, true, false, ""));
        WidgetData group = new GroupWidgetData(new Group(5, GROUP, GroupType.Regular, ""));
        List<ArrangableItem> saved = new ArrayList<>();
        // Each saved entry is keyed by id, sub-id and item kind.
        for (WidgetData tile : Arrays.asList(action, rule, group))
            saved.add(new ArrangableItem(tile.getId(), tile.getSubId(), ItemType.getItemTypeForWidgetData(tile)));
        ArrangementManager.getInstance().addArrangement("Favorites", saved, null);
        // The tiles go in reversed, and ArrangeDataSet reorders the list in place to the saved
        // order stored under Favorites.
        List<WidgetData> tiles = new ArrayList<>(Arrays.asList(group, rule, action));
        new WidgetDataArranger().ArrangeDataSet("Favorites", tiles, ItemType::getItemTypeForWidgetData);
        assertEquals(Arrays.asList(action, rule, group), tiles);
    }

    /** An action, a rule and a group of this test's own, made through the app's requests. */
    private static void createActionRuleAndGroup() {
        String details = "<details><when></when><do></do></details>";
        // App.request yields null on failure, so each assertion names the item that failed. The
        // OnDemand type makes an action and Regular makes a rule.
        assertNotNull(ACTION, App.request(done -> API.addPolicy(ACTION, true, false, false, "", details, "", "OnDemand", done)));
        assertNotNull(RULE, App.request(done -> API.addPolicy(RULE, true, false, false, "", details, "", "Regular", done)));
        AtomicReference<Object> group = new AtomicReference<>();
        GroupManager.getInstance().addGroup(GROUP, GroupType.Regular, "", new HashMap<>(), new Utils.ResponseCallback<Group>() {
            public void onSuccess(Group g) { group.set(g); }
            // A failure stores a string, so the wait below never passes unless a Group arrives.
            public void onFailure(Group g) { group.set("failed"); }
        });
        App.waitFor("the group", () -> group.get() instanceof Group);
        // The refresh loads the new rule into PolicyManager before the add screen reads its lists.
        PolicyManager.getInstance().refreshPolicies();
        App.waitFor("the policies", () -> PolicyManager.getInstance().getRegularPolicies().size() > 0);
    }

    /** Logs in as the administrator and opens the devices screen, kept as a controller for its life cycle. */
    private static ActivityController<DevicesActivity> login(LoginActivity login) {
        App.type(login, R.id.name, App.ADMIN);
        App.type(login, R.id.password, App.ADMIN_PASSWORD);
        App.tap(login, R.id.sign_in_button);
        Intent[] found = new Intent[1];
        // Drains every started activity, keeping only the DevicesActivity intent. found keeps it
        // from one poll to the next.
        App.waitFor("DevicesActivity", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (DevicesActivity.class.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        // The screen is built from the captured intent, so the test holds its controller rather
        // than the started instance.
        return Robolectric.buildActivity(DevicesActivity.class, found[0]).setup();
    }

    /** Long-presses a tile and drags it onto another through the library's drag manager, frame by frame. */
    private static void drag(RecyclerView list, int from, int to) {
        View a = list.getLayoutManager().findViewByPosition(from), b = list.getLayoutManager().findViewByPosition(to);
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        float x1 = b.getLeft() + b.getWidth() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
        // With frames paused, they run only as the clock is moved, so each idleFor step advances
        // the drag animation.
        ShadowChoreographer.setPaused(true);   // frames only as the clock is moved: the drag animates on every frame
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holding 700 ms goes beyond Android's default long-press delay, so the drag manager takes
        // the press as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover the line to the target centre. At i = 5 the pointer is halfway, (x0
            // + x1) / 2.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Time for the dropped tile to settle before frames run freely again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names on the first tiles, in the list's order. */
    private static List<String> names(RecyclerView list, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View tile = list.getLayoutManager().findViewByPosition(i);
            // Positions not laid out are skipped, so the list can be shorter than count. That
            // keeps callers' equality waits failing until all the tiles are drawn.
            if (tile != null) names.add(((TextView) tile.findViewById(R.id.w_name)).getText().toString());
        }
        return names;
    }

    /** The on/off switch of the tile that shows the text. */
    private static CompoundButton switchOf(View list, String text) {
        View tile = App.find(list, text);
        while (!(tile instanceof com.home.entities.UI.Widgets.MindoLifeWidget)) tile = (View) tile.getParent();
        return firstSwitch(tile);
    }

    /** The play button of the action's tile: the one enabled image that takes taps. */
    private static View playOf(View list, String text) {
        View tile = App.find(list, text);
        while (!(tile instanceof com.home.entities.UI.Widgets.MindoLifeWidget)) tile = (View) tile.getParent();
        List<View> found = new ArrayList<>();
        collectPlay(tile, found);
        // A tap target is a clickable, shown image without an id. Exactly one must be found, or
        // the tile is not laid out as expected.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void collectPlay(View v, List<View> out) {
        if (v instanceof android.widget.ImageView && v.isClickable() && v.getId() == View.NO_ID && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectPlay(((ViewGroup) v).getChildAt(i), out);
    }

    private static android.widget.Switch firstSwitch(View v) {
        if (v instanceof android.widget.Switch) return (android.widget.Switch) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.Switch f = firstSwitch(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
