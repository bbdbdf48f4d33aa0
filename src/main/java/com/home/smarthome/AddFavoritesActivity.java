/*
 * Shows an add-to-favorites screen with four tabs in a ViewPager: controls, actions, rules and
 * groups, each a fragment listing items that are not yet favorites. Each fragment gets two
 * callbacks when it attaches. One adds or removes entries in widgetDataToAdd as rows are toggled,
 * and the other answers whether an entry is already in that list. Entries match when their id,
 * subId and exact class match. After every change, the window title and each tab title show
 * counts. Confirming sends the list to FavoritesManager.addFavorites; on success each item is
 * appended to the "Favorites" arrangement and the screen closes.
 */
package com.home.smarthome;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.ItemType;
import com.home.services.ArrangementManager;
import com.home.services.FavoritesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

public class AddFavoritesActivity extends MindolifeActivity {

    /**
     * Set in each onCreate, so it refers to the most recently created instance. The success
     * callback closes the screen through it.
     */
    private static AddFavoritesActivity instance;
    private MainFragmentsAdapter adapter;

    private Menu menu;
    private ActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public static final String ACTIONS_TAB_TAG = "actions";
    public static final String CONTROLS_TAB_TAG = "controls";
    public static final String RULES_TAB_TAG = "rules";
    public static final String GROUPS_TAB_TAG = "groups";
    /**
     * The arrangement in ArrangementManager that confirmed items are appended to.
     */
    private final String arrangementTag = "Favorites";
    /**
     * Selections made in this screen, kept in the order they were added; the add callback keeps at
     * most one entry per id, subId and class.
     */
    protected List<WidgetData> widgetDataToAdd;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the menu from holding duplicate items when it is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_fragment_add_to_favorites, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home button, shown with the delete icon, leaves without saving the
                // selections.
                finishAdding(false);
                return true;
            case R.id.add_option:
                finishAdding(true);
                return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-applies the current configuration to the base context's resources before the layout
        // is inflated.
        getBaseContext().getResources().updateConfiguration(getResources().getConfiguration(), getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_add_favorites);
        instance = this;
        // Must exist before any fragment callback runs, because both registered callbacks and the
        // title methods read it.
        widgetDataToAdd = new ArrayList<>();

        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.toolbar_background_color));
        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setHomeAsUpIndicator(R.drawable.delete_white);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        actionBar.setHomeButtonEnabled(true);

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.view_pager);

        adapter = new MainFragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // The tag comes from tagForPosition by tab index, so that array's order must match
                // the fragment order in MainFragmentsAdapter.classes.
                tab.setTag(tagForPosition[tab.getPosition()]);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setTag(tagForPosition[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // setupWithViewPager builds the tabs from the adapter, so the tags and labels must be
        // assigned after it, as the loop below does.
        tabLayout.setupWithViewPager(viewPager);

        // The loop indexes tagForPosition by tab index; the adapter reports four pages, the same
        // as the array length.
        for(int i =0; i<tabLayout.getTabCount(); i++){
            String tag = tagForPosition[i];
            tabLayout.getTabAt(i).setTag(tag).setText(getTitleForTab(tag));
        }

        viewPager.bringToFront();
        setTitle(StringHolder.getInstance().getString("add_to_favorites"));

    }

    /**
     * A field initializer, so it is already set when onCreate runs even though it is declared
     * below it.
     */
    private final String[] tagForPosition = {CONTROLS_TAB_TAG,ACTIONS_TAB_TAG,RULES_TAB_TAG,GROUPS_TAB_TAG};

    /**
     * Builds a tab label from the localized tag text plus the number of selections of that tab's
     * data class, subclasses included. For example, two selected controls give the controls label
     * followed by " (2)". A tag with no matching class, or a count of zero, gives just the label.
     */
    public String getTitleForTab(String tag){
        String res = StringHolder.getInstance().getString(tag);
        Class widgetDataClass = null;
        switch (tag) {
            case AddFavoritesActivity.CONTROLS_TAB_TAG:
                widgetDataClass = LogicalDeviceWidgetData.class;
                break;
            case AddFavoritesActivity.ACTIONS_TAB_TAG:
                widgetDataClass = OnDemandPolicyWidgetData.class;
                break;
            case AddFavoritesActivity.RULES_TAB_TAG:
                widgetDataClass = RegularPolicyWidgetData.class;
                break;
            case AddFavoritesActivity.GROUPS_TAB_TAG:
                widgetDataClass = GroupWidgetData.class;
                break;
        }
        if(widgetDataClass != null){
            int counter = 0;
            for (WidgetData widgetData : widgetDataToAdd) {
                if(widgetDataClass.isAssignableFrom(widgetData.getClass())){
                    counter++;
                }
            }
            if(counter > 0){
                res += " (" + counter + ")";
            }
        }
        return res;
    }

    public void finishAdding(boolean confirm){
        // Only a confirm with at least one selection goes to FavoritesManager; a confirm with
        // nothing selected simply goes back.
        if(confirm && widgetDataToAdd.size()> 0) {
            final LoadToast toast = new LoadToast(this, getResources().getConfiguration().getLayoutDirection());
            toast.show();
            FavoritesManager.getInstance().addFavorites(widgetDataToAdd, new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Arrangement entries are added only after the server reports success, in
                    // selection order, with each item type derived from its widget data.
                    for (WidgetData w : widgetDataToAdd){
                        ArrangementManager.getInstance().addItemToArrangement(arrangementTag
                                , new ArrangableItem(w.getId(), w.getSubId(), ItemType.getItemTypeForWidgetData(w)));
                    }
                    // The toast and navigation change the UI, so they are posted to the UI thread.
                    AddFavoritesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast.hideToast();
                            AddFavoritesActivity.instance.onBackPressed();
                        }
                    });
                }

                @Override
                public void onFailure(String result) {
                    // On failure the toast shows its error state and the screen stays open with
                    // the selections kept, so the user can try again.
                    toast.error();
                }
            });
        }
        else{
            onBackPressed();
        }

    }

     public void updateTitle(){
        if(widgetDataToAdd.size() > 0){
            // The items_selected resource receives the count as a string; with no selections the
            // default title comes back.
            setTitle(getResources().getString(R.string.items_selected,""+widgetDataToAdd.size()));
        }
        else {
            setTitle(StringHolder.getInstance().getString("add_to_favorites"));
        }
        // Every tab label is rebuilt so each count tracks the current selections.
        for(int i =0; i<tabLayout.getTabCount(); i++) {
            String tag = tagForPosition[i];
            tabLayout.getTabAt(i).setText(getTitleForTab(tag));
        }
    }

    private class MainFragmentsAdapter extends FragmentPagerAdapter {

        /**
         * Reflective list of fragment classes whose order defines the tab order; it must stay
         * aligned with tagForPosition.
         */
        Class[] classes = {AddFavoriteControlsFragment.class, AddFavoriteActionsFragment.class, AddFavoriteRulesFragment.class,AddFavoriteGroupsFragment.class};
        /**
         * Weak references let the pager's fragments be collected; getFragment returns null for a
         * position that was never created or whose fragment is gone.
         */
        Map<Integer,WeakReference<AddFavoritesFragment>> currentFragments;
        FragmentManager supportFragmentManager;

        public MainFragmentsAdapter(FragmentManager fm) {
            super(fm);
            currentFragments = new HashMap<>();
            this.supportFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // newInstance needs a public no-argument constructor; if instantiation fails, null
                // is returned instead of a fragment.
                AddFavoritesFragment fragment = (AddFavoritesFragment) classes[position].newInstance();
                currentFragments.put(position,new WeakReference<>(fragment));
                return fragment;
            } catch (InstantiationException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            }
        }

        @Override
        public int getCount() {
            return classes.length;
        }

        public AddFavoritesFragment getFragment(int pos){
            WeakReference<AddFavoritesFragment> fragmentWeakReference = currentFragments.get(pos);
            AddFavoritesFragment fragment;
            if(fragmentWeakReference == null){
                fragment = null;
            }
            else{
                fragment = fragmentWeakReference.get();
            }
            return fragment;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Callbacks are registered on every attach, including fragments re-created by the system,
        // so each live fragment talks to this activity's list.
        if(fragment instanceof AddFavoritesFragment){
            AddFavoritesFragment fragment1 = (AddFavoritesFragment)fragment;
            fragment1.registerAddFavoriteCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                @Override
                public void onTriggered(WidgetData data, Boolean item) {
                    // A true value adds the data unless an entry with the same id, subId and class
                    // is already listed; the title is refreshed only when something was added.
                    if(item){
                        boolean exists = false;
                        for (WidgetData widgetData : widgetDataToAdd) {
                            if(widgetData.getId() == data.getId()
                                    && widgetData.getSubId() == data.getSubId()
                                    && widgetData.getClass() == data.getClass()){
                                exists = true;
                            }
                        }
                        if(!exists) {
                            widgetDataToAdd.add(data);
                            updateTitle();
                        }
                    }
                    else{
                       // A false value removes the first matching entry. The break is required,
                       // since iterating on after removing from the list inside a for-each would
                       // throw ConcurrentModificationException.
                       for (WidgetData widgetData : widgetDataToAdd) {
                            if(widgetData.getId() == data.getId()
                                    && widgetData.getSubId() == data.getSubId()
                                    && widgetData.getClass() == data.getClass()){
                                widgetDataToAdd.remove(widgetData);
                                updateTitle();
                                break;
                            }
                        }
                    }
                }
            });

            fragment1.registerIsFavoriteCallback(new Utils.AnswerCallback<WidgetData, Boolean>() {
                @Override
                public Boolean getAnswer(WidgetData data) {
                    // The answer is true only when the item is among this screen's pending
                    // selections, not whether it is already stored as a favorite.
                    for (WidgetData widgetData : widgetDataToAdd) {
                        if(widgetData.getId() == data.getId()
                                && widgetData.getSubId() == data.getSubId()
                                && widgetData.getClass() == data.getClass()){
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Refreshes the fragment's list now that the callbacks are set; it does nothing if the
            // recycler is not built yet.
            fragment1.update();
        }
    }
}
