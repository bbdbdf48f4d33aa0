/*
 * Lets the user choose logical devices, and optionally the notification device, for a policy
 * action. It starts from the used-device map and notification flag handed over through MapHolder
 * and booleanHolder. Thermostats and any device whose subId slot is already taken are kept out of
 * the list. Toggling a row records the choice in both usedDevices and logicalDevices through
 * addLogicalDevice, and new_usedDevices notes which entries were newly created. Confirm stores the
 * selection and the flag, then leaves. Back or cancel first undoes the newly created entries and
 * stores false as the flag. onDestroy writes usedDevices back to MapHolder.
 */
package com.home.smarthome;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ListItemBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.MapHolder;
import com.home.entities.holders.booleanHolder;
import com.home.services.DeviceManager;
import com.home.services.NotificationsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLogicalDevicesToPolicyActionActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    /**
     * Set in onCreate and returned by getInstance; null until an instance has been created.
     */
    private static AddLogicalDevicesToPolicyActionActivity instance;

    private BarItemListRecyclerViewWrapper recycler;
    /**
     * Both maps use "<id>.<subId>" keys and two-slot arrays whose slot subId - 1 holds the subId
     * itself. new_usedDevices keeps, by id, the subIds of the entries created here, so leaving
     * without confirm can undo them.
     */
    private Map<String,Integer[]> usedDevices;
    private Map<String,Integer[]> logicalDevices;
    private Boolean hasNotificationAction = false;
    private SparseArray<Integer[]> new_usedDevices;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_logical_devices_to_policy_action);
        ActionBar bar = getSupportActionBar();
        bar.setIcon(android.R.color.transparent);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setCustomView(R.layout.menu_add_favorites);
        bar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable background = new ColorDrawable(getResources().getColor(R.color.toolbar_background_color));
        bar.setBackgroundDrawable(background);

        bar.getCustomView().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        bar.getCustomView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        instance = this;
        // Both start empty on each creation, so only toggles made on this screen are rolled back
        // or saved.
        new_usedDevices = new SparseArray<>();
        logicalDevices = new HashMap<>();

        setTitle(Html.fromHtml(StringHolder.getInstance().getString("menu_fragment_main_activity")));
        // Edited in place by addLogicalDevice and written back to MapHolder in onDestroy.
        this.usedDevices = MapHolder.getInstance().retrieve();
        recycler = new BarItemListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.add_logical_devices_to_policy_action_recycler_view), this);
        this.hasNotificationAction = booleanHolder.getInstance().retrieve();
        // A missing flag reads as false, which makes getDataSet offer the notification device.
        this.hasNotificationAction = hasNotificationAction == null ? false : hasNotificationAction;
       recycler.updateDataSet();
    }

    public static AddLogicalDevicesToPolicyActionActivity getInstance(){
        return instance;
    }


    // Keys are "<id>.<subId>"; a subId above 2 is treated as 1.
    public void addLogicalDevice(boolean add, int id ,  int subId){

        // After this step subId must be 1 or 2, because it selects slot subId - 1: 3 becomes 1,
        // while 0 would index slot -1 and throw. Adding (5, 3) therefore works on key "5.1" and
        // slot 0.
        subId = subId > 2 ? 1 : subId;
        Integer[] used_device = usedDevices.get(id + "." + subId);

        Integer[] logicalDevice = logicalDevices.get(id + "." + subId);

        if (add){
            if (used_device != null) {
                used_device[subId - 1] = subId;
            }
            else{
                // A new usedDevices entry is also noted under its id in new_usedDevices, so
                // onBackPressed removes exactly the entries this screen created; an entry that
                // already existed is only filled in and is never rolled back.
                used_device = new Integer[2];
                used_device[subId - 1] = subId;
                usedDevices.put(id + "." + subId, used_device);
                Integer[] added = new_usedDevices.get(id);
                if (added == null) {
                    added = new Integer[2];
                    new_usedDevices.append(id,added);
                }
                added[subId - 1] = subId;
            }

            if (logicalDevice != null) {
                logicalDevice[subId - 1] = subId;
            }else{
                logicalDevice = new Integer[2];
                logicalDevice[subId - 1] = subId;
                logicalDevices.put(id + "." + subId, logicalDevice);
            }
        }
        else{
            // Removing clears the slot and drops the key once both slots are empty, so neither map
            // keeps all-null arrays.
            if (used_device != null) {
                used_device[subId - 1] = null;
                if (used_device[0] == null && used_device[1] == null){
                    usedDevices.remove(id + "." + subId);
                }
            }

            // Nothing was chosen for this key on this screen, so logicalDevices has nothing to
            // clear.
            if (logicalDevice == null){
                return;
            }else {
                logicalDevice[subId - 1] = null;
                if ( logicalDevice[0] == null && logicalDevice[1] == null){
                    logicalDevices.remove(id + "." + subId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whenever the activity is destroyed, including after save and onBackPressed, so
        // MapHolder receives usedDevices together with any rollback onBackPressed already made.
        MapHolder.getInstance().save(this.usedDevices);
    }

    public void save(){
        MapHolder.getInstance().markAsUnread();
        MapHolder.getInstance().save(this.logicalDevices);

        booleanHolder.getInstance().save(this.hasNotificationAction);
        // super.onBackPressed skips this class's override, so the entries in new_usedDevices stay
        // and the chosen flag is not reset to false.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Each id in new_usedDevices is undone slot by slot; with {5: [1, null]} this calls
        // addLogicalDevice(false, 5, 1), which removes key "5.1" from both maps.
        for (int i =0; i < new_usedDevices.size();i++){
            Integer[] value = new_usedDevices.valueAt(i);
            for (int j =0 ; j < value.length ; j++){
                if (value[j] != null)
                    addLogicalDevice(false,new_usedDevices.keyAt(i),value[j]);
            }
        }
        // Leaving without confirm stores no notification action, whatever was toggled.
        booleanHolder.getInstance().save(false);
        super.onBackPressed();
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState overrideState) {
        if (data instanceof LogicalDeviceWidgetData) {
            try {
                // The action button is checked only when an override state exists and its
                // actionButtonState is true.
                widget.setWidgetData(data, overrideState);
                ((ListItemBarWidget) widget).setActionButtonChecked(overrideState != null && ((ListItemBarWidget.ListItemBarWidgetState) overrideState).actionButtonState);
                ((ListItemBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(WidgetData arg_data, Boolean checked) {
                        try {
                            // The notification device's row sets the flag instead of recording a
                            // device; if this lookup throws, the row is handled like any other
                            // device.
                            if (arg_data.getId() == NotificationsManager.getInstance().getNotificationDevice().getID()){
                                hasNotificationAction = checked;
                                return;
                            }
                        }catch (Exception e){}
                        addLogicalDevice(checked,arg_data.getId(),arg_data.getSubId());
                    }
                });
            } catch (MindoLifeWidget.WidgetParameterException e) {
                // On failure nothing more is set up for this row, including its toggle callback.
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> ans = new ArrayList<>();

        List<LogicalDevice> logicalDevices = DeviceManager.getInstance().getGroupedLogicalDevices();
        // The first logical device of the notification device is put at the head of the list only
        // while no notification action is chosen; any failure in that lookup just leaves it out.
        if (!this.hasNotificationAction){
            try {
                logicalDevices.add(0,NotificationsManager.getInstance().getNotificationDevice().getLogicalDevices().get(0).getLogicalDevice());
            }catch (Exception e){}
        }
        for (LogicalDevice logicalDevice : logicalDevices) {
            // Thermostats are never offered here.
            if (logicalDevice.getType() == DeviceType.Thermostat){
                continue;
            }
            int subId = logicalDevice.getStatePartition().getSubId();
            // Same clamping as addLogicalDevice, so device 4 on subId 3 checks slot 0 of key "4.1"
            // and is hidden if that slot is set.
            subId = subId > 2 ? 1 : subId;
            Integer[] used_device = usedDevices.get(logicalDevice.getId() + "." + subId);
            if (used_device == null || used_device[subId - 1] == null) {
                // Null widget data gets no row.
                LogicalDeviceWidgetData widgetData = LogicalDeviceWidgetDataFactory.Create(logicalDevice);
                if (widgetData != null) {
                    ans.add(widgetData);
                }
            }
        }
        return ans;
    }

    @Override
    public int getWidgetClassIndex(WidgetData data) {
        int ans = -1;
        try {
            // -1 when no bar widget class exists for this data.
            ans = WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.BAR));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {}
        return ans;
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("AddLDToPolicyAction", "onConstructionError");
        e.printStackTrace();
    }

    /**
     * Rows cannot be dragged; the drag hooks below stay empty.
     */
    @Override
    public boolean canStartDragging() { return false; }

    @Override
    public void onDragStarted() {}

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean result) {}

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) { return null; }

}
