/*
 * Shows the user's favorites as a tile grid that can be refreshed by swiping, reordered by
 * dragging, and trimmed in an edit mode where tiles are selected and then deleted. The grid
 * wrapper pulls items through getDataSet, which builds widget data from each favorite and orders
 * it under the "Favorites" arrangement tag, and then calls onBind to set up each tile. Callbacks
 * registered with the policy, device and favorites managers rebuild the grid on the UI thread, and
 * are unregistered in onDestroy. In edit mode a running selection count and a removal list are
 * kept, and deletion waits for every removal reply before leaving edit mode. initListView must run
 * before any recycler or swipe-layout use, and menu is only set once onCreateOptionsMenu has run.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.home.Factories.FavoriteWidgetDataFactory;
import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.GroupTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalShutterTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.Favorites.FavoriteData;
import com.home.entities.UUIC.ItemType;
import com.home.entities.interfaces.SCCallback;
import com.home.services.ArrangementManager;
import com.home.services.DeviceManager;
import com.home.services.FavoritesManager;
import com.home.services.GroupManager;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Serves as the grid wrapper's delegate: the wrapper asks it for the data set and tile class
 * indexes, hands each tile to onBind, and reports drag start and end.
 */
public class FavoritesFragment extends TileGridTabFragment implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    private TileGridRecycleViewWrapper recycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onCreateView and returned by getInstance.
     */
    private static FavoritesFragment instance = null;
    private Menu menu;
    /**
     * Number of tiles currently selected in edit mode; changed by updateSelected in steps of +1 or
     * -1, and reset to 0 by startEditMode.
     */
    private int selected = 0;
    /**
     * Read by onBind to put each tile into edit mode, and rechecked in the selection-toggle
     * runnable.
     */
    public boolean editMode = false;
    /**
     * Items chosen for deletion, added and removed alongside the selected count; replaced with a
     * fresh list by startEditMode.
     */
    private List<WidgetData> widgetDataToRemove;
    /**
     * Set from a shutter tile's in-progress callback; while true, every refresh handler skips
     * updateDataSet and leaves the grid as it is.
     */
    private boolean isInProcess = false;
    /**
     * One shared drawable whose alpha updateSelected changes; it is loaded when the fragment
     * object is constructed, so the application context must already exist.
     */
    private Drawable TRASH_DRAWABLE = MindoLifeApplication.getAppContext().getResources().getDrawable(R.drawable.trash_white);

    public FavoritesFragment() {

    }

    /**
     * Guards against overlapping swipe refreshes: set true in onRefresh and cleared in
     * updateFavoritesUI once the refresh answers.
     */
    private boolean isUpdating = false;
    /**
     * Key under which the tile order is stored in ArrangementManager; used when arranging,
     * dragging and removing.
     */
    private String arrangementTag = "Favorites";

    /**
     * Completion handler for swipe refreshes and manager callbacks. It returns at once when the
     * fragment is detached. Otherwise, on the UI thread, it rebuilds the grid unless a shutter is
     * in progress, stops the spinner, clears isUpdating, re-enables edit and add, and clears the
     * activity-wide updating flag.
     */
    private void updateFavoritesUI(final boolean isFinishedSuccessfuly) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInProcess)
                    recycler.updateDataSet();
                swipeRefreshLayout.setRefreshing(false);
                try {
                    synchronized (this) {
                        isUpdating = false;
                    }
                } catch (Exception e) {
                    Log.w("no instance PU", e);
                }
                // On failure only a log entry is added, and only when the system reports a service
                // error; the spinner is already stopped above.
                if (!isFinishedSuccessfuly) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (SystemManager.hasServiceError()) {
                        Log.i("API_onResponse", "SetNoService");
                    }
                }
                // Re-enables the items that onRefresh disabled; the empty catch absorbs any
                // exception from the menu lookups, for example when menu is still null.
                if (isSelected()) {
                    try {
                        menu.findItem(R.id.edit_option).setEnabled(true);
                        menu.findItem(R.id.add_option).setEnabled(true);
                    } catch (Exception e) {
                    }
                }
                // Pairs with DevicesActivity.setUpdating(true) in onRefresh.
                DevicesActivity.setUpdating(false);
            }
        });

    }

    /**
     * Selecting the tab restores the last known scroll position, and deselecting it resets the
     * position.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            recycler.goToLastKnownPosition();
        } else {
            recycler.resetPosition();
        }
    }

    /**
     * Only inflates the layout and records the instance; the recycler and swipe layout are looked
     * up later through the activity in initListView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        setHasOptionsMenu(true);
        instance = this;
        return rootView;
    }

    /**
     * Clears the menu before inflating so only this fragment's items remain, then keeps a
     * reference for later enabling and visibility changes. Add and edit are disabled only when
     * SystemManager reports a service error; missing policies alone change nothing here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_main_activity, menu);
        this.menu = menu;

        if ((!PolicyManager.hasPolicies()) || SystemManager.hasServiceError()) {
            if (SystemManager.hasServiceError()) {
                setAddIconEnabled(false);
                setEditIconEnabled(false);
            }
        }
        setHasOptionsMenu(true);
    }


    /**
     * Uses the same "Favorites" key that registerCallbacks registers under.
     */
    public void unregisterCallbacks() {
        PolicyManager.getInstance().unregisterCallback("Favorites");
        DeviceManager.getInstance().unregisterCallback("Favorites");
        FavoritesManager.getInstance().unregisterRefreshCallback("Favorites");
    }

    /**
     * Policy and device updates both go through updateFavoritesUI; a favorites refresh only
     * rebuilds the grid, treating success and failure the same.
     */
    public void registerCallbacks() {
        PolicyManager.getInstance().registerCallback("Favorites", new SCCallback() {
            @Override
            public void doJob(boolean isFinishedSuccessfuly) {
                updateFavoritesUI(isFinishedSuccessfuly);
            }
        });
        DeviceManager.getInstance().registerCallback("Favorites", new SCCallback() {
            @Override
            public void doJob(boolean isFinishedSuccessfuly) {
                updateFavoritesUI(isFinishedSuccessfuly);
            }
        });
        FavoritesManager.getInstance().registerRefreshCallback("Favorites", new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String t) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInProcess)
                            recycler.updateDataSet();
                    }
                });
            }

            @Override
            public void onFailure(String t) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInProcess)
                            recycler.updateDataSet();
                    }
                });
            }
        });

    }

    /**
     * Returns the fragment that last ran onCreateView; before that, each call builds a new
     * fragment that is not stored, so two such calls return different objects.
     */
    public static FavoritesFragment getInstance() {
        if (instance == null)
            return new FavoritesFragment();
        else
            return instance;
    }

    /**
     * Home leaves edit mode, edit enters it, and add leaves it before opening
     * AddFavoritesActivity. Remove asks for confirmation, worded for a single item when exactly
     * one is selected. Any other item cancels edit mode and returns false so other handlers still
     * see it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (editMode)
                    cancelEditMode();
                return true;
            case R.id.edit_option:
                startEditMode();
                return true;
            case R.id.add_option:
                if (editMode)
                    cancelEditMode();
                startActivity(new Intent(getActivity(), AddFavoritesActivity.class));
                return true;
            case R.id.remove_option:
                setDeleteDialog(selected == 1);
                return true;
            default:
                cancelEditMode();
                return false;
        }
    }

    /**
     * Posted to the UI thread; the menu is touched only while this tab is selected.
     */
    public void setEditIconEnabled(final boolean status) {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSelected())
                    menu.findItem(R.id.edit_option).setEnabled(status);
            }
        });
    }

    /**
     * Same pattern as setEditIconEnabled, for the add item.
     */
    public void setAddIconEnabled(final boolean status) {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSelected())
                    menu.findItem(R.id.add_option).setEnabled(status);
            }
        });
    }

    /**
     * Resets the count and removal list. While the tab is selected, updateSelected(0, null) sets
     * the title to zero selected and greys out the trash, and the action items and home icon are
     * swapped. The grid is then rebuilt so onBind puts every tile in edit mode.
     */
    public void startEditMode() {
        editMode = true;
        selected = 0;
        widgetDataToRemove = new ArrayList<>();
        DevicesActivity activity = (DevicesActivity) getFragmentActivity();

        if (isSelected()) {
            updateSelected(0, null);
            menu.findItem(R.id.edit_option).setVisible(false);
            menu.findItem(R.id.add_option).setVisible(false);
            menu.findItem(R.id.remove_option).setVisible(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.delete_white);
            activity.disableNavigationFragment(true);
        }
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * menu may still be null here because onPause calls this too. The removal list is not cleared;
     * startEditMode replaces it on the next entry. Rebuilding the grid lets onBind take tiles out
     * of edit mode.
     */
    public void cancelEditMode() {
        editMode = false;
        DevicesActivity activity = (DevicesActivity) getFragmentActivity();
        if (menu != null && isSelected()) {
            menu.findItem(R.id.edit_option).setVisible(true);
            menu.findItem(R.id.add_option).setVisible(true);
            menu.findItem(R.id.remove_option).setVisible(false);
            activity.setTitle(StringHolder.getInstance().getString("favorites"));
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_lines_white);
            ((DevicesActivity) getFragmentActivity()).disableNavigationFragment(false);
        }
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The latch gets one count per item, and every reply counts it down whether the removal
     * succeeded or failed. With an empty list the latch starts at zero and is already open.
     */
    private void removeSelectedFavorites() {
        final CountDownLatch latch = new CountDownLatch(widgetDataToRemove.size());
        for (final WidgetData widgetData : widgetDataToRemove) {
            FavoritesManager.getInstance().removeFavorite(widgetData, new Utils.ResponseCallback<String>() {

                @Override
                public void onSuccess(String t) {
                    // The item leaves the stored order only after the server confirms the removal,
                    // identified by id, sub id and item type.
                    ArrangementManager.getInstance().removeItemFromArrangement(arrangementTag, new ArrangableItem(
                            widgetData.getId(),
                            widgetData.getSubId(),
                            ItemType.getItemTypeForWidgetData(widgetData)
                    ));
                    latch.countDown();
                }

                @Override
                public void onFailure(String t) {
                    latch.countDown();
                }
            });
        }
        // Edit mode is cancelled once every removal has answered, whatever the outcome.
        Utils.runOnUiThreadAfter(latch, getFragmentActivity(), new Runnable() {
            @Override
            public void run() {
                cancelEditMode();
            }
        });
    }

    /**
     * Drops manager callbacks registered under "Favorites" before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        unregisterCallbacks();
        GroupManager.getInstance().unregisterCallback("Favorites");
        super.onDestroy();
    }

    /**
     * The activity views exist by now, so the recycler is created first; callbacks are registered
     * only afterwards because they call recycler.updateDataSet.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        widgetDataToRemove = new ArrayList<WidgetData>();
        initListView();
        if (SystemManager.hasServiceError()) {
            Log.i("API_onResponse", "SetNoService");
        }
        registerCallbacks();
    }

    /**
     * Builds the grid wrapper with this fragment as its delegate, and wires swipe-to-refresh to a
     * device container refresh.
     */
    public void initListView() {
        recycler = new TileGridRecycleViewWrapper(
                getActivity(),
                (RecyclerView) getActivity().findViewById(R.id.favorites_fragment_recycler_view),
                this
        );
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.favorites_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_orange_light);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When a refresh is already running, the new swipe's spinner is stopped at
                        // once; the second check inside the block repeats the test before
                        // isUpdating is set.
                        if (isUpdating) {
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        try {
                            synchronized (this) {
                                if (isUpdating) {
                                    return;
                                }
                                isUpdating = true;
                            }
                        } catch (Exception e) {
                            Log.w("no instance PU2", e);
                        }

                        // Edit and add stay disabled until updateFavoritesUI re-enables them.
                        DevicesActivity.setUpdating(true);
                        if (isSelected()) {
                            menu.findItem(R.id.edit_option).setEnabled(false);
                            menu.findItem(R.id.add_option).setEnabled(false);
                        }
                        // The refresh outcome is passed on as the success flag of
                        // updateFavoritesUI.
                        DeviceManager.getInstance().refreshDevicesContainers(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String t) {
                                updateFavoritesUI(true);
                            }

                            @Override
                            public void onFailure(String t) {
                                updateFavoritesUI(false);
                            }
                        });

                    }
                });
    }


    /**
     * Leaving the screen exits edit mode and forgets the scroll position.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelEditMode();
        recycler.resetPosition();
    }

    /**
     * Rebuilds from the favorites manager's current data, then restores the scroll position.
     */
    @Override
    public void onResume() {
        super.onResume();
        recycler.updateDataSet();
        recycler.goToLastKnownPosition();
    }

    /**
     * val is +1 for a selected tile, -1 for a deselected one, and 0 to refresh only the title and
     * icon. Example: selecting two tiles moves the count 0 to 1, which enables the trash at full
     * alpha, then 1 to 2, which leaves it as is. Deselecting both goes 2 to 1, enabled again, then
     * 1 to 0, which greys it out and disables it.
     */
    public void updateSelected(int val, WidgetData widgetData) {
        selected += val;
        if (editMode) {
            this.getActivity().setTitle(getResources().getString(R.string.items_selected, "" + selected));
            if (widgetData != null) {
                if (val > 0) {
                    widgetDataToRemove.add(widgetData);
                } else {
                    // Removes the first entry that matches on id, sub id and item type; the break
                    // stops the loop right after the removal, so the iterator is not advanced over
                    // a modified list.
                    for (WidgetData wd : widgetDataToRemove) {
                        if (wd.getId() == widgetData.getId() && wd.getSubId() == widgetData.getSubId() &&
                                ItemType.getItemTypeForWidgetData(widgetData) == ItemType.getItemTypeForWidgetData(wd)) {
                            widgetDataToRemove.remove(wd);
                            break;
                        }
                    }
                }
            }
            // Only the counts 0 and 1 change the trash item; higher counts keep the state set at
            // 1.
            if (selected == 0) {
                TRASH_DRAWABLE.setAlpha(127);
                menu.findItem(R.id.remove_option).setIcon(TRASH_DRAWABLE);
                menu.findItem(R.id.remove_option).setEnabled(false);
            } else if (selected == 1) {
                TRASH_DRAWABLE.setAlpha(255);
                menu.findItem(R.id.remove_option).setIcon(TRASH_DRAWABLE);
                menu.findItem(R.id.remove_option).setEnabled(true);
            }
        }

    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("FavoritesFragment", "onConstructionError");
        e.printStackTrace();
    }

    /**
     * Only logical device, policy and group data are bound; other data leaves the tile untouched.
     * Group tiles get the grid's final width before their data. Shutter tiles report their
     * in-progress state into isInProcess. In edit mode, each selection toggle updates the count
     * and rebuilds the grid on the UI thread, but only if edit mode is still on when the runnable
     * runs.
     */
    @Override
    public void onBind(MindoLifeWidget TileWidget, final WidgetData widgetData, MindoLifeWidget.WidgetState widgetState) {
        if (widgetData instanceof LogicalDeviceWidgetData
                || widgetData instanceof OnDemandPolicyWidgetData
                || widgetData instanceof RegularPolicyWidgetData
                || widgetData instanceof GroupWidgetData) {
            try {
                if (widgetData instanceof GroupWidgetData)
                    ((GroupTileWidget) TileWidget).setParams(recycler.calcFinalWidgetWidth());
                TileWidget.setWidgetData(widgetData, widgetState);
                TileWidget.setOpacity(75);
                if (widgetData instanceof LogicalShutterWidgetData) {
                    ((LogicalShutterTileWidget) TileWidget).registerInProgressCallback(new Utils.ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            isInProcess = response;
                        }

                        @Override
                        public void onFailure(Boolean t) {
                        }
                    });
                }
                TileWidget.setEditMode(editMode);

                if (editMode)
                    ((MindoLifeTileWidget) TileWidget).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(final WidgetData result, final Boolean value) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (editMode) {
                                        updateSelected((value) ? 1 : -1, result);
                                        recycler.updateDataSet();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            });
                        }
                    });

            } catch (MindoLifeWidget.WidgetParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Favorites for which the factory returns null are dropped. The list is then ordered in place
     * by the arranger under the "Favorites" tag, using each item's type.
     */
    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> widgetDataList = new ArrayList<WidgetData>();

        for (FavoriteData favorite : FavoritesManager.getInstance().getFavorites()) {
            WidgetData widgetData = FavoriteWidgetDataFactory.create(favorite);
            if (widgetData != null)
                widgetDataList.add(widgetData);
        }
        new WidgetDataArranger().ArrangeDataSet(arrangementTag, widgetDataList, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData request) {
                return ItemType.getItemTypeForWidgetData(request);
            }
        });

        return widgetDataList;
    }

    /**
     * Returns -1 when no tile class exists for the data.
     */
    @Override
    public int getWidgetClassIndex(WidgetData TileWidgetData) {
        try {
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(TileWidgetData, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    /**
     * Turns off the swipe layout so a drag gesture cannot also start a refresh.
     */
    @Override
    public void onDragStarted() {
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * The new order is saved under the "Favorites" tag only when the tile actually moved.
     */
    @Override
    public void onDragFinished(int startPosition, int endPosition, boolean hadMoved) {
        swipeRefreshLayout.setEnabled(true);
        if (hadMoved) {
            ArrangementManager.getInstance().changeArrangement(arrangementTag, startPosition, endPosition);
        }
    }

    /**
     * No drag may start while a refresh spinner is showing.
     */
    @Override
    public boolean canStartDragging() {
        return !swipeRefreshLayout.isRefreshing();
    }

    /**
     * Returns null, so no extra container is supplied for any tile.
     */
    @Override
    public View getContainerForWidget(MindoLifeWidget TileWidget) {
        return null;
    }

    /**
     * Confirming deletes the selected favorites; cancelling leaves edit mode and drops the
     * selection.
     */
    private void setDeleteDialog(boolean singleOption) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getFragmentActivity());
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(singleOption ? StringHolder.getInstance().getString("delete_this_item") : StringHolder.getInstance().getString("delete_these_items"));
        alertDialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                removeSelectedFavorites();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelEditMode();
            }
        });
        alertDialogBuilder.show();
    }


}
