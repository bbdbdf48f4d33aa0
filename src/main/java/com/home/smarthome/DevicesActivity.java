/*
 * Hosts five tile-grid tabs in a ViewPager with a navigation drawer, and decides whether a back
 * press closes an edit mode, is ignored, or closes the activity. In onCreate, an adapter builds
 * one fragment per tab and keeps a weak reference to each by position. The TabLayout is linked so
 * that picking a tab swaps its icon, sets the title from StringHolder and moves the pager. A page
 * listener deselects the previous fragment and refreshes and selects the new one. The static
 * instance and the static updating flag let other code reach this activity and control whether a
 * back press closes it.
 */
package com.home.smarthome;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.holders.MenuStateHolder;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;
import com.home.services.TimeDateManager;
import com.home.services.UsersManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DevicesActivity extends MindolifeActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Set in onCreate and handed out by getInstance; it keeps pointing at the last activity
     * created.
     */
    private static DevicesActivity instance;

    /**
     * Written through setUpdating; while true, onBackPressed only closes the activity when a
     * service error is flagged.
     */
    private static boolean isUpdating;

    /**
     * Each tag is both the key for getIconForTab and the key passed to StringHolder for the tab's
     * title.
     */
    public static final String FAVORITES_TAB_TAG = "favorites";
    public static final String CONTROLS_TAB_TAG = "controls";
    public static final String ACTIONS_TAB_TAG = "actions";
    public static final String RULES_TAB_TAG = "rules";
    public static final String GROUPS_TAB_TAG = "groups";

    /**
     * Plain and selected drawable pairs, one pair per tag, picked by getIconForTab.
     */
    private final int FAVORITES_TAB_ICON = R.drawable.favorites_tab_icon;
    private final int FAVORITES_TAB_ICON_SELECTED = R.drawable.favorites_tab_icon_selected;
    private final int CONTROLS_TAB_ICON = R.drawable.controls_tab_icon;
    private final int CONTROLS_TAB_ICON_SELECTED = R.drawable.controls_tab_icon_selected;
    private final int ACTIONS_TAB_ICON = R.drawable.actions_tab_icon;
    private final int ACTIONS_TAB_ICON_SELECTED = R.drawable.actions_tab_icon_selected;
    private final int RULES_TAB_ICON = R.drawable.rules_tab_icon;
    private final int RULES_TAB_ICON_SELECTED = R.drawable.rules_tab_icon_selected;
    private final int GROUPS_TAB_ICON = R.drawable.groups_tab_icon;
    private final int GROUPS_TAB_ICON_SELECTED = R.drawable.groups_tab_icon_selected;

    private final int BAR_HOME_BUTTON_ICON = R.drawable.menu_home_button_lines;
    /**
     * Entry i is the tag of tab i, so this order must match the adapter's classes array; change
     * both together.
     */
    private final String[] tagForPosition = new String[] {FAVORITES_TAB_TAG, CONTROLS_TAB_TAG, ACTIONS_TAB_TAG, RULES_TAB_TAG, GROUPS_TAB_TAG };

    private ActionBar actionBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only reads the image size into
     * options, and the second decodes pixels downsampled by the factor from calculateInSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Gives the largest power of two that keeps both halved sides at least the requested size. For
     * a 2000x1000 image and a 300x300 request, the halves are 1000 and 500: at 1 both fit, so it
     * becomes 2, then 500/2=250 is under 300 and the loop stops, returning 2. An image already
     * within the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    /**
     * Kept as a field so the page listener can fetch fragments by position.
     */
    private MainFragmentsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        instance = this;
        actionBar = getSupportActionBar();

        final ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.toolbar_background_color));

        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setHomeAsUpIndicator(R.drawable.menu_lines_white);
        actionBar.setElevation(0);
        actionBar.setHomeButtonEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        this.adapter = new MainFragmentsAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            // Position of the fragment currently marked selected, or -1 when none, so the next
            // selection knows which one to deselect.
            int lastPosition = -1;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter only knows fragments it has built or re-attached, and a weak
                // reference may already be cleared, so this can be null.
                TileGridTabFragment fragment = adapter.getFragment(position);
                if(fragment != null) {
                    // The previous tab has its edit mode cancelled and is deselected before the
                    // new tab refreshes its data and is marked selected.
                    if(lastPosition != -1) {
                        TileGridTabFragment f = adapter.getFragment(lastPosition);
                        if(f != null) {
                            f.cancelEditMode();
                            f.setSelected(false);
                        }
                    }
                    fragment.updateData();
                    fragment.setSelected(true);
                    lastPosition = position;
                } else {
                    // If the new page's fragment is unavailable, the old one is still deselected
                    // and tracking resets to -1, so the next selection deselects nothing.
                    if(lastPosition != -1) {
                        TileGridTabFragment f = adapter.getFragment(lastPosition);

                        if(f != null) {
                            f.setSelected(false);
                        }
                    }
                    lastPosition = -1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.addOnPageChangeListener(onPageChangeListener);
        // this keeps all fragments in memory all the time.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Extends the stock listener so the pager still follows the tab. On selection it also
        // stores the tag, shows the selected icon and sets the activity title from StringHolder,
        // keyed by the tag.
        tabLayout.addOnTabSelectedListener(new
                TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);
                        // tabPosition is the tag string at this tab's index, used as both the icon
                        // key and the title key.
                        final String tabPosition = tagForPosition[tab.getPosition()];
                        tab.setTag(tabPosition);
                        tab.setIcon(getIconForTab(tabPosition, true));
                        setTitle(StringHolder.getInstance().getString(tabPosition));
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // The tag is set again from the index before it is read back, so the icon
                        // lookup does not depend on any tag stored earlier.
                        tab.setTag(tagForPosition[tab.getPosition()]);
                        tab.setIcon(getIconForTab((String) tab.getTag(), false));
                    }
                });

        // Creates one tab per adapter page, so the loop below can index tagForPosition by tab
        // index while both arrays stay the same length.
        tabLayout.setupWithViewPager(viewPager);

        // Gives every tab its tag and icon; only tab 0 starts with its selected icon, matching the
        // pager's first page.
        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            final String tabPosition = tagForPosition[i];
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setTag(tabPosition).setIcon(getIconForTab(tabPosition, i == 0));
        }

        /**
         * Since we have fragment at 0 tab so we will call its onPageSelected.
         */
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post so it runs after onCreate returns, giving the pager the
                // chance to instantiate page 0 before getFragment is asked for it.
                onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });

        // The drawer fragment is found through getFragmentManager, while the pager's fragments
        // live in getSupportFragmentManager.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.tab_activity_drawer_layout));

        // A null or true saved value is stored as true. Only an explicit false closes the drawer,
        // and false is saved again so onResume applies the same state.
        Boolean menuIsClosed = MenuStateHolder.getInstance().retrieve();
        if(menuIsClosed == null || menuIsClosed) {
            MenuStateHolder.getInstance().save(true);
        }else {
            mNavigationDrawerFragment.closeMenu();
            MenuStateHolder.getInstance().save(false);
        }

        // Time zone sync runs only until TimeDateManager reports the zone as determined.
        if(!TimeDateManager.getInstance().isTimezoneDetermined()) {
            TimeDateManager.getInstance().checkTimeZoneSync(this);
        }

        // Raises the pager above its sibling views in the parent's drawing order.
        viewPager.bringToFront();
    }


    /**
     * Maps a tab tag and selection state to a drawable id; a null or unknown tag yields -1.
     */
    private int getIconForTab(String tabPosition, boolean selected) {
        if (tabPosition != null) {
            switch (tabPosition) {
                case FAVORITES_TAB_TAG:
                    return selected ? FAVORITES_TAB_ICON_SELECTED : FAVORITES_TAB_ICON;
                case CONTROLS_TAB_TAG:
                    return selected ? CONTROLS_TAB_ICON_SELECTED : CONTROLS_TAB_ICON;
                case ACTIONS_TAB_TAG:
                    return selected ? ACTIONS_TAB_ICON_SELECTED : ACTIONS_TAB_ICON;
                case RULES_TAB_TAG:
                    return selected ? RULES_TAB_ICON_SELECTED : RULES_TAB_ICON;
                case GROUPS_TAB_TAG:
                    return selected ? GROUPS_TAB_ICON_SELECTED : GROUPS_TAB_ICON;
            }
        }
        return -1;
    }


    /**
     * Static, so callers need no activity reference; onBackPressed reads the flag.
     */
    public static void setUpdating(boolean updating) {
        isUpdating = updating;
    }


    @Override
    public void onResume() {
        // Login is re-checked only once TimeDateManager reports that 10 has passed since the last
        // request; both callbacks only log.
        if (TimeDateManager.getInstance().hasTimePassedSinceLastRequest(10)) {
            UsersManager.getInstance().isLoggedInUser(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    Log.i("MindolifeActivity", "User is still logged in.");
                }

                @Override
                public void onFailure(String response) {
                    Log.i("MindolifeActivity", "User is not logged in anymore.");
                }
            });
        }

        // Repeats the drawer restore from onCreate so that coming back to this activity reapplies
        // the saved state.
        Boolean menuIsClosed = MenuStateHolder.getInstance().retrieve();
        if(menuIsClosed == null || menuIsClosed) {
            MenuStateHolder.getInstance().save(true);
        } else {
            mNavigationDrawerFragment.closeMenu();
            MenuStateHolder.getInstance().save(false);
        }
        // If the system state check fails, the managers are cleared, MainActivity is started and
        // this activity finishes, but execution still continues into super.onResume.
        if(!SystemManager.getInstance().checkSystemState()) {
            SystemManager.getInstance().clearManagers();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        try {
            super.onResume();
        }catch(Exception e){
            // An exception from the superclass resume is shown as a toast, with text looked up in
            // StringHolder under the key as written, and printed rather than rethrown.
            Toast.makeText(this, StringHolder.getInstance().getString("crach"), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Returns the activity last set in onCreate, or null before any has been created.
     */
    public static DevicesActivity getInstance(){
        return instance;
    }



    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    /**
     * Closes the drawer first. Unless a service error is flagged, the first fragment found in a
     * special mode takes the press: controls in update mode swallow it, and the other tabs cancel
     * their edit mode. Otherwise the activity goes back only when policies exist and no update is
     * running, or when a service error is flagged. In any other case the press does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            mNavigationDrawerFragment.closeMenu();
            if(!SystemManager.hasServiceError()){
                if(ControlsFragment.getInstance() != null && ControlsFragment.getInstance().updateMode) {
                    return;
                }
                if(ActionsFragment.getInstance() != null && ActionsFragment.getInstance().editMode) {
                    ActionsFragment.getInstance().cancelEditMode();
                    return;
                }

                if(RulesFragment.getInstance() != null && RulesFragment.getInstance().editMode) {
                    RulesFragment.getInstance().cancelEditMode();
                    return;
                }

                if(FavoritesFragment.getInstance() != null && FavoritesFragment.getInstance().editMode) {
                    FavoritesFragment.getInstance().cancelEditMode();
                    return;
                }

                if(GroupsFragment.getInstance() != null && GroupsFragment.getInstance().editMode) {
                    GroupsFragment.getInstance().cancelEditMode();
                    return;
                }
            }
        }catch (Exception e){
            // Any exception in the checks above is only logged, and the press falls through to the
            // closing rule below.
            Log.i("API_onResponse", "SetNoService");
        }
        if((PolicyManager.hasPolicies() && !isUpdating) || SystemManager.hasServiceError()){
            super.onBackPressed();
            return;
        }


    }

    /**
     * Enables or disables the TabLayout view itself through setEnabled.
     */
    public void setTabSelectionEnabled(boolean enabled) {
        this.tabLayout.setEnabled(enabled);
    }

    /**
     * Builds tab fragments by reflection from classes and records each by position as a weak
     * reference, so getFragment can return live fragments without keeping them alive.
     */
    private class MainFragmentsAdapter extends FragmentStatePagerAdapter {

        /**
         * Order must match tagForPosition, and each class needs an accessible no-argument
         * constructor for newInstance.
         */
        Class[] classes =  new Class[] {FavoritesFragment.class, ControlsFragment.class, ActionsFragment.class,
                RulesFragment.class, GroupsFragment.class};
        FragmentManager supportFragmentManager;
        Map<Integer, WeakReference<TileGridTabFragment>> currentFragments = new HashMap<>();

        public MainFragmentsAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.supportFragmentManager = supportFragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // A reflection failure returns null to the pager instead of a fragment.
                TileGridTabFragment fragmentToRet = (TileGridTabFragment) classes[position].newInstance();
                fragmentToRet.setActivity(DevicesActivity.this);
                currentFragments.put(position, new WeakReference<>(fragmentToRet));
                return fragmentToRet;
            } catch (InstantiationException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof TileGridTabFragment) {
                TileGridTabFragment fragment = (TileGridTabFragment) item;
                fragment.setActivity(DevicesActivity.this);
                currentFragments.put(position, new WeakReference<>(fragment));
            }
            return item;
        }

        @Override
        public int getCount() {
            return classes.length;
        }

        /**
         * Returns null when the position was never registered or its fragment has been garbage
         * collected.
         */
        public TileGridTabFragment getFragment(int position) {
            WeakReference<TileGridTabFragment> refferenceToFragment = this.currentFragments.get(position);
            if(refferenceToFragment == null) {
                return null;
            }
            return refferenceToFragment.get();
        }
    }

    public void disableNavigationFragment(boolean keyboardOpened) {
        mNavigationDrawerFragment.disable(keyboardOpened);
    }

    AsyncTask<Void, Void, Void> backgroundThread = null;
}
