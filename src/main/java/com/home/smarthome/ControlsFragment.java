/*
 * Shows logical devices as a grid of draggable tiles, with pull-to-refresh and a menu item that
 * opens ManageControlsActivity. getDataSet turns DeviceManager's grouped logical devices into
 * widget data and passes the list to an arranger under the "Controls" tag. Successful drags are
 * recorded with ArrangementManager under the same tag. A swipe sets isUpdating and the
 * DevicesActivity updating flag, disables the menu item and asks DeviceManager to refresh. The
 * callback registered under "Controls" stops the spinner, clears those flags, reloads the tiles
 * unless a shutter reports work in progress, and re-enables the item. The fragment and its menu
 * are also kept in static fields so other code can reach them.
 */
package com.home.smarthome;

import android.content.Intent;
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

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.MindoLifeRecyclerViewWrapper;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalShutterTileWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.interfaces.SCCallback;
import com.home.services.ArrangementManager;
import com.home.services.DeviceManager;
import com.home.services.PermissionVerifyer;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Control devices fragment
 */
public class ControlsFragment extends TileGridTabFragment implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {

    /**
     * Recycler View wrapper instance
     */
    private MindoLifeRecyclerViewWrapper recycler;
    /**
     * Swipe refresh layout to refresh data
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Fragment instance for singleton access
     */
    private static ControlsFragment instance;
    /**
     * Menu access item object
     */
    private static Menu menu;
    int index = 0;
    /**
     * A flag to ignore double get device server calls
     */
    private boolean isUpdating = false;

    /**
     * A flag to indicate if any control is in process.
     */
    private boolean isInProcess = false;
    /**
     * The same tag orders the data set in getDataSet and records drag moves in onDragFinished, so
     * both always use one arrangement. The callback key "Controls" is written as a separate
     * literal.
     */
    private String arrangementTag = "Controls";

    /**
     * Call super onCreateView function
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_controls, container, false);

        setHasOptionsMenu(true);

        // Overwritten on each onCreateView. getInstance returns null until the first view is
        // created.
        instance = this;

        return view;
    }

    /**
     * While true, the manage item consumes clicks without opening anything. No code shown here
     * sets it.
     */
    public static boolean updateMode = false;

    /**
     * Sets the options menu of the fragment with the manage controls button
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // Existing items are cleared before deciding whether to add this fragment's items.
        menu.clear();
        // The menu is inflated and stored only when permissions verify. Otherwise the options menu
        // is turned off and the static menu keeps its earlier value.
        if(PermissionVerifyer.getInstance().verifyPermissions()) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_controls_fragment, menu);
            ControlsFragment.menu = menu;

            // The outer test also passes when there are no policies, but only a service error
            // disables the item.
            if(!PolicyManager.hasPolicies() || SystemManager.hasServiceError())
            {
                if(SystemManager.hasServiceError())
                {
                    setAddIconEnabled(false);
                }
            }
            setHasOptionsMenu(true);
        }
        else{
            setHasOptionsMenu(false);
        }
    }


    /**
     * unregister the device callback
     */
    @Override
    public void unregisterCallbacks() {
        // The key must match the one used in registerCallbacks for the right callback to be
        // removed.
        DeviceManager.getInstance().unregisterCallback("Controls");

    }

    /**
     * Register callback to device manager
     */
    @Override
    public void registerCallbacks() {

        DeviceManager.getInstance().registerCallback("Controls", new SCCallback() {

            /**
             * fires when devices are loaded
             * @param isSuccessful
             */
            @Override
            public void doJob(final boolean isSuccessful) {

                try {
                    synchronized (this) {
                        // Clearing the in-flight flag lets the next swipe start a new refresh.
                        isUpdating = false;
                    }
                }

                catch (Exception e)
                {
                    Log.w("no instance PU",e);
                }

                // If the fragment is detached there is no activity to post to, so the callback
                // stops here.
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                if(isSuccessful) {

                    // isUpdating was cleared above, so this passes unless a new refresh started in
                    // between.
                    if(!isUpdating) {

                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSelected()) {
                                        try {
                                            // The lookup can fail when the menu was never inflated
                                            // (permissions denied), so any exception is swallowed.
                                            menu.findItem(R.id.manage_controls).setEnabled(true);
                                        } catch (Exception e) {

                                        }
                                    }

                                }
                            });
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    try {
                        // isInProcess is set by the shutter tile callback in onBind. While a
                        // shutter reports an operation in progress, the tiles are not reloaded.
                        if(!isInProcess ) {
                            recycler.updateDataSet();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(PermissionVerifyer.getInstance().verifyPermissions()) {
                                if (isSelected())
                                    menu.findItem(R.id.manage_controls).setEnabled(true);
                            }
                            // Clears the activity-wide flag that onRefresh set.
                            DevicesActivity.setUpdating(false);
                        }
                    });
                }

                else{

                    // A failed load clears the activity-wide updating flag and re-enables the
                    // item unless the service is in error. The spinner has already been stopped above.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(PermissionVerifyer.getInstance().verifyPermissions()) {
                                if (isSelected() && !SystemManager.hasServiceError())
                                    menu.findItem(R.id.manage_controls).setEnabled(true);
                            }
                            DevicesActivity.setUpdating(false);
                        }
                    });

                    if(SystemManager.hasServiceError()) {
                        Log.i("API_onResponse", "SetNoService");
                    }
                }
            }
        });
    }

    /**
     * on resume setup
     */
    @Override
    public void onResume(){

        super.onResume();

        // The recycler is created in onActivityCreated, which runs before onResume, so it exists
        // here. Each resume reloads the tiles from the current device list.
        recycler.updateDataSet();
    }

    /**
     * update the recycler data set
     */
    @Override
    public void updateData(){
        recycler.updateDataSet();
    }

    /**
     * Instance getter for singleton utilization
     * @return fragment instance
     */
    public static ControlsFragment getInstance(){
        return instance;
    }

    /**
     * select menu item action listener
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.manage_controls) {

            // In update mode the click is still reported as handled, but no screen opens.
            if(updateMode)
                return true;

            Intent intent = new Intent(getActivity(), ManageControlsActivity.class);
            startActivity(intent);

            return true;
        }

        // Returning false lets other handlers process items this fragment does not own.
        return false;
    }


    /**
     * Set tab devices menu item enabled according to service status
     * @param status is service status.
     */
    public void setAddIconEnabled(final boolean status) {

        // Posted to the UI thread because this is also called from device callbacks. The change
        // applies only while this tab is selected.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(isSelected())
                    menu.findItem(R.id.manage_controls).setEnabled(status);
            }
        });
    }

    /**
     * destroy updating of devices
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregistering stops DeviceManager from calling into a destroyed fragment.
        this.unregisterCallbacks();
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState state) {
        // Only logical-device data is bound. Any other data leaves the widget without data.
        if(data instanceof LogicalDeviceWidgetData) {
            try {
                widget.setWidgetData(data,state);
                widget.setOpacity(75);

                // The cast assumes shutter data is always shown by a LogicalShutterTileWidget. Its
                // progress callback copies each reported value into isInProcess, which gates
                // reloads in the device callback. Failure reports are ignored.
                if(data instanceof LogicalShutterWidgetData){
                    ((LogicalShutterTileWidget)widget).registerInProgressCallback(new Utils.ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {
                            isInProcess = value;
                        }

                        @Override
                        public void onFailure(Boolean value) {

                        }
                    });
                }

            }
            catch (MindoLifeWidget.WidgetParameterException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDragStarted() {
        // Pull-to-refresh is disabled during a drag so the gesture is not read as a refresh.
        // onDragFinished turns it back on.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public int getWidgetClassIndex(WidgetData data) {
        try
        {
            // The data is mapped to its TILE widget class and then to that class's numeric id.
            // When no class matches, -1 is returned.
            Class widgetClass = WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.TILE);
            return WidgetIndexDictionary.getId(widgetClass);
        }

        catch (WidgetClassFactory.NoSuchWidgetException e)
        {
            return -1;
        }
    }

    @Override
    public View getContainerForWidget(MindoLifeWidget mindoLifeWidget) {
        return null;
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("ControlsFragment","onConstructionError");
        e.printStackTrace();
    }

    @Override
    public void onDragFinished(int from, int to, boolean result) {
        swipeRefreshLayout.setEnabled(true);
        // Only successful drops record the move from index "from" to index "to" under
        // arrangementTag.
        if(result)
            ArrangementManager.getInstance().changeArrangement(arrangementTag,from,to);
    }

    @Override
    public boolean canStartDragging() {
        // Dragging is refused while the refresh spinner is showing.
        return !swipeRefreshLayout.isRefreshing();
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> dataSet = new ArrayList<>();

        for (LogicalDevice device : DeviceManager.getInstance().getGroupedLogicalDevices()) {

            LogicalDeviceWidgetData data = LogicalDeviceWidgetDataFactory.Create(device);
            // Devices for which the factory returns null get no tile.
            if(data!=null)
                dataSet.add(data);
        }

        WidgetDataArranger arranger = new WidgetDataArranger();
        // The list is handed to the arranger under arrangementTag, and the answer callback labels
        // every item as ItemType.Control.
        arranger.ArrangeDataSet(arrangementTag, dataSet, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData source) {
                return ItemType.Control;
            }
        });

        return dataSet;
    }

    /**
     * On activity created initiate recycle view and refresh layout
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);

        // initiate recycler
        recycler = new TileGridRecycleViewWrapper(getActivity(),(RecyclerView) getActivity().findViewById(R.id.controls_fragment_recycler_view),this);
        // swipe refresh listener
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.controls_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A quick exit that stops the spinner when a refresh is already in flight. The
                // synchronized block below repeats the check before setting the flag.
                if(isUpdating) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }


                try {
                    synchronized (this) {
                        if (isUpdating)
                            return;

                        isUpdating = true;
                    }
                }

                catch (Exception e)
                {
                    Log.w("no instance PU2",e);
                }


                // The activity flag and the disabled manage item stay set until the registered
                // device callback clears them.
                DevicesActivity.setUpdating(true);
                if(PermissionVerifyer.getInstance().verifyPermissions()) {
                    if (isSelected())
                        menu.findItem(R.id.manage_controls).setEnabled(false);
                }
                // The result arrives through the "Controls" callback that registerCallbacks adds.
                DeviceManager.getInstance().refreshDevicesContainers();
            }
        });
        // set refresh color scheme
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_orange_light);

        // Devices are fetched on creation only when none are loaded yet. Callbacks are registered
        // last, after the recycler and the swipe layout they use exist.
        if(DeviceManager.getInstance().getDevices().size() <= 0){
            DeviceManager.getInstance().refreshDevicesContainers();
        }

        if(SystemManager.hasServiceError()) {
            Log.i("API_onResponse", "SetNoService");
        }

        // register the device manager callbacks of this fragment
        registerCallbacks();
    }


}
