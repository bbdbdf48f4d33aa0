/*
 * Shows the regular groups as a grid of tiles and lets the user refresh them by swiping, reorder
 * them by dragging, add a new group, or select and delete groups in an edit mode. getDataSet wraps
 * each regular group from GroupManager in a GroupWidgetData and orders the list by the arrangement
 * stored under "Groups". The recycler calls onBind for each tile. A swipe starts
 * GroupManager.loadGroups, and the callback registered under "GroupsFragment" stops the spinner
 * and rebuilds the tiles when the load is done. In edit mode, tile toggles feed updateSelected,
 * which keeps a count and a list of selected data; the delete dialog removes those groups and then
 * leaves edit mode. The recycler and the swipe layout are created in onActivityCreated, so data
 * updates only work after it has run.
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

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.GroupType;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.GroupTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.holders.GroupHolder;
import com.home.entities.interfaces.InstructionsCallback;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;
import com.home.services.ArrangementManager;
import com.home.services.GroupManager;
import com.home.services.SystemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GroupsFragment extends TileGridTabFragment implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    /**
     * Shared by all instances and replaced on each onCreateOptionsMenu; it stays null until the
     * first menu is created.
     */
    private static Menu menu;
    /**
     * The fragment whose view was created last, as returned by getInstance.
     */
    private static GroupsFragment instance;
    /**
     * A single drawable shared by the trash icon; updateSelected changes its alpha (127 dimmed,
     * 255 full) and sets it again as the icon.
     */
    private Drawable TRASH_DRAWABLE = MindoLifeApplication.getAppContext().getResources().getDrawable(R.drawable.trash_white);
    /**
     * Read by onBind, the swipe handler, addGroup and the options handler to decide how tiles and
     * actions behave.
     */
    public boolean editMode = false;
    /**
     * Set to true when a swipe starts a load and cleared in the load callback, so swipes made
     * while a load is running return early.
     */
    private boolean isUpdating = false;
    private JobCallback callback;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Key under which ArrangementManager keeps the tile order; getDataSet, onDragFinished and
     * removeSelectedGroups all use it.
     */
    private String arrangementTag = "Groups";
    private TileGridRecycleViewWrapper recycler;
    /**
     * Selected tile data waiting for deletion; it is replaced with an empty list on entering and
     * leaving edit mode and filled by updateSelected.
     */
    private List<WidgetData> widgetDataToRemove;
    /**
     * Number of selected tiles, changed by +1/-1 steps; setDeleteDialog uses a value of 1 to pick
     * the singular message.
     */
    private int selected = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groups, container, false);

        // Without this, Android would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        instance = this;
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu mMenu, MenuInflater inflater) {
        // Clears first so that inflating into the shared menu does not add a second copy of the
        // items.
        mMenu.clear();
        super.onCreateOptionsMenu(mMenu, inflater);
        inflater.inflate(R.menu.menu_fragment_main_activity, mMenu);
        menu = mMenu;

        // While the system reports a service error, edit and add start out disabled; both setters
        // post their change to the UI thread.
        if (SystemManager.hasServiceError()) {
            setEditIconEnabled(false);
            setAddIconEnabled(false);
        }
    }

    @Override
    public void updateData() {
        // recycler is null until onActivityCreated has run.
        recycler.updateDataSet();
    }

    public static GroupsFragment getInstance() {
        return instance;
    }


    @Override
    public void unregisterCallbacks() {
        // The key must match the one used in registerCallbacks, or the callback stays registered.
        GroupManager.getInstance().unregisterCallback("GroupsFragment");
    }

    @Override
    public void registerCallbacks() {
        // Runs when a GroupManager load finishes, and suc reports the result: it clears
        // isUpdating, stops the spinner, and on success enables edit again and rebuilds the tiles.
        GroupManager.getInstance().registerCallback("GroupsFragment", new SCCallback() {
            @Override
            public void doJob(boolean suc) {
                //synchronized can be before each access also
                try {
                    // Clearing this first lets the next swipe start a new load, even if the
                    // fragment has lost its activity.
                    synchronized (this) {
                        isUpdating = false;
                    }
                }
                catch (Exception e){
                    Log.w("no instance PU",e);
                }
                // A detached fragment has no activity to post UI work to, so it returns after
                // clearing the flag.
                if (getFragmentActivity() == null){
                    Log.w("GroupsFragment","no instance PU");
                    return;
                }

                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                // The swipe handler disabled the edit option when the load started; it is enabled
                // again only on success, so after a failure it stays disabled.
                if (suc) {
                    getFragmentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isSelected()) {
                                    menu.findItem(R.id.edit_option).setEnabled(true);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    try {

                        // Called on the callback's own thread rather than posted; any exception is
                        // printed and ignored.
                        recycler.updateDataSet();

                    }
                     catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the only action is a log line when a service error is set.
                    if (SystemManager.hasServiceError()) {
                        Log.i("API_onResponse", "SetNoService");
                    }
                }
            }
        });
    }

    /**
     * Posts to the UI thread, so getFragmentActivity() must be non-null when this is called.
     */
    public void setEditIconEnabled(final boolean enabled) {

        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSelected())
                    menu.findItem(R.id.edit_option).setEnabled(enabled);
            }
        });
    }

    public void setAddIconEnabled(final boolean enabled) {

        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSelected())
                    menu.findItem(R.id.add_option).setEnabled(enabled);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_option:
                startEditMode();
                return true;
            // Edit mode is left first because addGroup returns without doing anything while
            // editMode is true.
            case R.id.add_option:
                if (editMode) {
                    cancelEditMode();
                }
                addGroup();
                return false;
            case R.id.remove_option:
                // With exactly one tile selected the dialog uses the singular wording; any other
                // count uses the plural.
                setDeleteDialog(selected == 1);
                return true;
            // In edit mode the home button shows the delete icon and acts as cancel; otherwise the
            // press is consumed with no action.
            case android.R.id.home:
                if (editMode) {
                    cancelEditMode();
                    return true;
                }
                return true;
            // Any other item leaves edit mode and is not consumed, so the activity can handle it.
            default:
                cancelEditMode();
                return false;
        }
    }

    /**
     * Builds a new Group with id -1, the localized default name, type Regular, an empty string and
     * an empty device map, stores it in GroupHolder, then opens GroupDevicesActivity.
     */
    public void addGroup() {
        if (editMode) return;
        Group group = new Group(-1, StringHolder.getInstance().getString("new_group_name"), GroupType.Regular, "", new HashMap<LogicalDevice, String>());
        GroupHolder.getInstance().save(group);
        Intent i = new Intent(getFragmentActivity(), GroupDevicesActivity.class);
        startActivity(i);
    }

    /**
     * Resets the count and the list, swaps the menu to show only remove when this tab is selected,
     * and rebinds the tiles so that each one shows its select button.
     */
    public void startEditMode() {
        editMode = true;
        selected = 0;
        widgetDataToRemove = new ArrayList<>();
        final DevicesActivity act = (DevicesActivity) getFragmentActivity();
        if (isSelected()) {
            // Adding 0 leaves the count at 0 but sets the "selected" title and dims and disables
            // the trash icon.
            updateSelected(0, null);
            menu.findItem(R.id.edit_option).setVisible(false);
            menu.findItem(R.id.add_option).setVisible(false);
            menu.findItem(R.id.remove_option).setVisible(true);
            // The home icon becomes a delete icon, which onOptionsItemSelected treats as cancel
            // while in edit mode.
            act.getSupportActionBar().setHomeAsUpIndicator(R.drawable.delete_white);
            act.disableNavigationFragment(true);
        }
        // Rebinding is what puts the tiles into edit mode, because onBind passes editMode to each
        // tile and attaches the toggle callbacks.
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void cancelEditMode() {
        editMode = false;
        final DevicesActivity act = (DevicesActivity) getFragmentActivity();
        // Menu changes are skipped when the menu does not exist yet or this tab is not selected;
        // the state reset below runs either way.
        if (menu == null || !isSelected()) {
        } else {
            menu.findItem(R.id.edit_option).setVisible(true);
            menu.findItem(R.id.add_option).setVisible(true);
            menu.findItem(R.id.remove_option).setVisible(false);
            act.setTitle(StringHolder.getInstance().getString("groups"));
            act.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_lines_white);
            ((DevicesActivity) getFragmentActivity()).disableNavigationFragment(false);
        }
        // Clearing the selection and rebinding takes the select buttons off the tiles.
        selected = 0;
        widgetDataToRemove = new ArrayList<>();
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * selectedInc is +1 for a select, -1 for a deselect, or 0 to refresh the title and icon; data
     * is added to widgetDataToRemove or removed from it to match.
     */
    public void updateSelected(int selectedInc, WidgetData data) {
        selected += selectedInc;
        if (editMode) {
            getActivity().setTitle(getResources().getString(R.string.items_selected, "" + selected));
            if (data != null) {
                if (selectedInc <= 0) {
                    // Finds the entry by id and subId and removes only the first match; the break
                    // is required because removing during a for-each loop would fail on the next
                    // step.
                    for (WidgetData d : widgetDataToRemove) {
                        // The Group type check is made on the passed data, not on each entry, so
                        // it gives the same answer on every pass.
                        if (d.getId() == data.getId() && d.getSubId() == data.getSubId() && ItemType.getItemTypeForWidgetData(data) == ItemType.Group) {
                            widgetDataToRemove.remove(d);
                            break;
                        }
                    }
                } else {
                    widgetDataToRemove.add(data);
                }
            }
            // The icon changes only at counts 0 and 1. For example, selecting three tiles enables
            // it at 1 and leaves it enabled at 2 and 3; deselecting back to 0 disables it.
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

    /**
     * Starts one delete per selected group and a latch counting them; each result counts down, and
     * cancelEditMode is handed with the latch to Utils.runOnUiThreadAfter.
     */
    private void removeSelectedGroups() {
        // With nothing selected the latch starts at zero.
        final CountDownLatch latch = new CountDownLatch(widgetDataToRemove.size());
        for (WidgetData data : widgetDataToRemove) {
            // A final copy so the anonymous callback can use this element.
            final WidgetData widgetData = data;
            ((GroupWidgetData) widgetData).delete(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String id) {
                    // The deleted group's entry is also removed from the stored order, so it will
                    // not be placed in later arrangements.
                    ArrangementManager.getInstance().removeItemFromArrangement(arrangementTag, new ArrangableItem(widgetData.getId(), widgetData.getSubId(), ItemType.Group));
                    latch.countDown();
                }

                @Override
                public void onFailure(String errorResponse) {
                    // Failures still count down so the wait can end; the group keeps its place in
                    // the arrangement.
                    latch.countDown();
                }
            });
        }
        Utils.runOnUiThreadAfter(latch, getFragmentActivity(), new Runnable() {
            @Override
            public void run() {
                cancelEditMode();
            }
        });
    }

    /**
     * Delete runs removeSelectedGroups; Cancel leaves edit mode and drops the selection.
     */
    private void setDeleteDialog(boolean single) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(single ? StringHolder.getInstance().getString("delete_this_group") : StringHolder.getInstance().getString("delete_these_groups"));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                removeSelectedGroups();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelEditMode();
            }
        });

        builder.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the tiles from GroupManager's current groups each time the fragment resumes.
        recycler.updateDataSet();
    }


    @Override
    public void onDestroy() {
        // Removes the GroupManager callback so it stops using this fragment's views after it is
        // destroyed.
        unregisterCallbacks();
        super.onDestroy();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both views are looked up through the activity, so its layout must already contain this
        // fragment's view.
        recycler = new TileGridRecycleViewWrapper(getActivity(), (RecyclerView) getActivity().findViewById(R.id.groups_fragment_recycler_view), this);
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.groups_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The InstructionsCallback is created and run at once through DO.
                new InstructionsCallback() {
                    @Override
                    public void DO() {
                        // No refresh is allowed during edit mode; the spinner is stopped
                        // immediately.
                        if (editMode) {
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        try {
                            synchronized (this) {
                                // A swipe made while a load is running returns and leaves the
                                // spinner showing until that load's callback stops it.
                                if (isUpdating) {
                                    return;
                                }
                                isUpdating = true;
                            }
                        }
                        catch (Exception e){
                            Log.w("no instance PU2",e);
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Edit is disabled while loading; doJob enables it again after
                                    // a successful load.
                                    if (isSelected())
                                        menu.findItem(R.id.edit_option).setEnabled(false);
                                } catch (Exception e) {
                                }
                            }
                        });
                        // The result arrives later in the callback registered under
                        // "GroupsFragment".
                        GroupManager.getInstance().loadGroups();
                    }
                }.DO();
            }
        });
        GroupManager.getInstance().registerCallback("GroupsFragment", callback);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_orange_light);
        // First fill of the grid; any exception is ignored.
        try {
            recycler.updateDataSet();
        } catch (Exception e) {
        }
        registerCallbacks();
    }


    @Override
    public void onBind(MindoLifeWidget w, WidgetData data, MindoLifeWidget.WidgetState state) {
        if (data instanceof GroupWidgetData) {
            try {
                if (data instanceof GroupWidgetData) {
                    ((GroupTileWidget) w).setParams(recycler.calcFinalWidgetWidth());
                }

                w.setWidgetData(data, state);
                w.setEditMode(editMode);
                if (editMode) {
                    ((MindoLifeTileWidget) w).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(final WidgetData result, final Boolean value) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the posted toggle can run after edit
                                    // mode has ended.
                                    if (editMode) {
                                        // A toggle that turns on adds 1 and stores the data; a
                                        // toggle that turns off subtracts 1 and removes it. The
                                        // tiles are then rebound.
                                        updateSelected(value ? 1 : -1, result);
                                        recycler.updateDataSet();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (MindoLifeWidget.WidgetParameterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> dataSet = new ArrayList<>();
        for (Group group : GroupManager.getInstance().getGroupsByType(GroupType.Regular)) {
            GroupWidgetData data = new GroupWidgetData(group);
            if (data != null) {
                dataSet.add(data);
            }
        }
        new WidgetDataArranger().ArrangeDataSet(arrangementTag, dataSet, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData data1) {
                return ItemType.Group;
            }
        });
        return dataSet;
    }

    @Override
    public int getWidgetClassIndex(WidgetData data) {
        try {
            // Maps the tile class made for this data to its view-type index; -1 when the factory
            // has no widget for it.
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    @Override
    public View getContainerForWidget(MindoLifeWidget w) {
        return null;
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("GroupsFragment","onConstructionError");
        e.printStackTrace();
    }

    @Override
    public void onDragStarted() {
        // Swipe refresh is turned off during a drag so the drag gesture cannot start a reload.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean wasDragged) {
        swipeRefreshLayout.setEnabled(true);
        // The new order is saved only when the tile actually moved.
        if (wasDragged)
            ArrangementManager.getInstance().changeArrangement(arrangementTag, fromPosition, toPosition);
    }

    @Override
    public boolean canStartDragging() {
        // Dragging is refused while the refresh spinner is showing.
        return !swipeRefreshLayout.isRefreshing();
    }

}
