/*
 * Builds the drawer's list of seven entries. A tap goes to selectItem, which tells the host
 * activity and then either starts the screen at the same index in SCREENS or logs out. setUp must
 * run before the drawer is used, because disable and the home-button handling use the DrawerLayout
 * it stores. While disabled is set, home clicks pass through to the activity instead of toggling
 * the drawer.
 */
package com.home.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.holders.MenuStateHolder;
import com.home.services.API;
import com.home.services.GatewaysManager;

/**
 * The drawer of DevicesActivity. Its entries open the settings screens that nothing else starts,
 * and the last one logs out.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The hosting activity must implement this, since onAttach casts it without checking.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Screens of the entries, in the order of their labels. The entry after them logs out.
     */
    private static final Class[] SCREENS = new Class[] {ManageUsersActivity.class, ManageGatewaysActivity.class,
            DateActivity.class, LanguageActivity.class, ManageMultiSwitchesActivity.class, CalibrationActivity.class};

    /**
     * Set in onAttach and cleared in onDetach, which is why selectItem checks it for null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer panel itself. It is the view passed to every open, close and isDrawerOpen call.
     */
    private View mFragmentContainerView;
    /**
     * While true (a tab is in edit mode) the drawer stays closed and home clicks go to the tab.
     */
    private boolean disabled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected, and the home button
        // would not open the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Label order must match SCREENS. Positions 0 to 5 open those screens, and position 6, the
        // logout label, is the first index past the array.
        String[] labels = new String[] {getString(R.string.manage_users), getString(R.string.manage_gateways),
                StringHolder.getInstance().getString("time"), StringHolder.getInstance().getString("language"),
                getString(R.string.multi_switches), StringHolder.getInstance().getString("calibration"),
                getString(R.string.logout)};
        drawerListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * The toggle keeps the activity's own home indicator (menu_lines_white), which the tabs swap
     * in edit mode, so home clicks are handled in onOptionsItemSelected.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity's views, so setUp must be called after the activity has set
        // its content view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the indicator disabled, the toggle neither draws nor handles the hamburger. The
        // icon set next is what shows, and clicks reach onOptionsItemSelected.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.menu_lines_white);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    public boolean isDrawerOpen() {
        // Before setUp this answers false instead of failing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeMenu() {
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public void disable(boolean disabled) {
        this.disabled = disabled;
        // The drawer is closed before it is locked. LOCK_MODE_LOCKED_CLOSED then also blocks
        // opening it with a swipe.
        if (disabled) closeMenu();
        mDrawerLayout.setDrawerLockMode(disabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While disabled, the click falls through to super, so the activity or tab can use the
        // home button.
        if (!disabled && item.getItemId() == android.R.id.home) {
            if (isDrawerOpen()) closeMenu();
            else mDrawerLayout.openDrawer(mFragmentContainerView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawer stays open under the new screen; DevicesActivity closes it on return because
     * the holder says so.
     */
    private void selectItem(int position) {
        if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(position);
        // For example, position 1 starts ManageGatewaysActivity, while position 6 equals
        // SCREENS.length and logs out.
        if (position < SCREENS.length) {
            MenuStateHolder.getInstance().save(false);
            startActivity(new Intent(getActivity(), SCREENS[position]));
        } else {
            // Only the logout path closes the drawer here.
            closeMenu();
            logout();
        }
    }

    /**
     * After the logout reply the gateway keeps no user, so MainActivity routes to the login.
     */
    private void logout() {
        // The activity is captured now, because the reply may arrive after the fragment is
        // detached, when getActivity would return null.
        final Activity activity = getActivity();
        API.logout(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                GatewaysManager.getInstance().setCurrentGatewayUserToNull();
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to the
                // logged-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String response) {
                // The failure reply may come off the UI thread, and a Toast must be shown from it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, StringHolder.getInstance().getString("error"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
