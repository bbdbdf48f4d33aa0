/*
 * Lets the user pick logical devices to add to the group held in GroupHolder. The list shows each
 * grouped logical device the group does not already use, as a bar row whose action button adds it
 * to or removes it from a pending selection keyed by id and subId. The group is only changed on
 * confirm, when finishAdding hands it the selection and leaves. Cancel, or confirm with nothing
 * selected, just goes back and drops the selection.
 */
package com.home.smarthome;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.RecyclerView.Wrappers.MindoLifeRecyclerViewWrapper;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ListItemBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.LogicalDeviceBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.GroupHolder;
import com.home.services.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLogicalDevicesToGroup extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {


    ActionBar bar;
    private Group group;
    /**
     * Pending selection keyed "<id>.<subId>", so device 12 on partition 2 is "12.2"; toggling that
     * row on and then off puts and then removes that same single entry.
     */
    private Map<String, LogicalDevice> logicalDevicesToAdd = new HashMap<>();

    private MindoLifeRecyclerViewWrapper recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_logical_devices_to_group);

        // isUsed reads this group for every device while the list is built, so the holder must
        // hold a group before this activity starts.
        group = GroupHolder.getInstance().retrieve();

        ActionBar bar = getSupportActionBar();
        bar.setIcon(android.R.color.transparent);
        bar.setDisplayHomeAsUpEnabled(false);
        // The custom bar view supplies the confirm and cancel buttons wired below.
        bar.setCustomView(R.layout.menu_add_favorites);
        bar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable background = new ColorDrawable(getResources().getColor(R.color.toolbar_background_color));
        bar.setBackgroundDrawable(background);

        bar.getCustomView().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAdding(true);
            }
        });

        bar.getCustomView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAdding(false);
            }
        });

        // This activity is handed to the wrapper as its adapter delegate, supplying rows through
        // getDataSet and binding them through onBind; updateDataSet then fills the list.
        recycler = new BarItemListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.add_devices_to_group_recycler_view), this);
        recycler.updateDataSet();

    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> ans = new ArrayList<>();
        for (LogicalDevice logicalDevice : DeviceManager.getInstance().getGroupedLogicalDevices()) {
            // Devices the group already uses are left out, and a device for which the factory
            // returns null gets no row.
            if (!isUsed(logicalDevice)){
                LogicalDeviceWidgetData widgetData = LogicalDeviceWidgetDataFactory.Create(logicalDevice);
                if (widgetData != null) {
                    ans.add(widgetData);
                }
            }
        }
        return ans;
    }

    /**
     * getUsedDevices maps a device id to one subId, and a device counts as used only when both its
     * id and its partition's subId match. With {7: 2}, device 7 on subId 2 is used and hidden,
     * while device 7 on subId 1 still appears.
     */
    public boolean isUsed(LogicalDevice logicalDevice){
        Map<Integer, Integer> logicalDevices = this.group.getUsedDevices();
        for ( int id : logicalDevices.keySet() ) {
            int subId = logicalDevices.get(id);
            if (logicalDevice.getId() == id && logicalDevice.getStatePartition().getSubId() == subId) {
                return true;
            }
        }
        return false;
    }



    @Override
    public int getWidgetClassIndex(WidgetData data) {
        // -1 when no bar widget class exists for this data.
        int ans = -1;
        try {
            ans = WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.BAR));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {}
        return ans;
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("AddDevicesToGroup", "onConstructionError");
        e.printStackTrace();
    }

    @Override
    public boolean canStartDragging() { return false; }

    @Override
    public void onDragStarted() {}

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean result) {}

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) { return null; }


    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState overrideState) {
        // Only logical device rows are bound; other data leaves the widget untouched.
        if (data instanceof LogicalDeviceWidgetData) {
            try {
                // The casts that follow assume a LogicalDeviceBarWidget for this data; the action
                // button is checked only when an override state exists and its actionButtonState
                // is true.
                widget.setWidgetData(data, overrideState);
                ((ListItemBarWidget) widget).setActionButtonChecked(overrideState != null && ((ListItemBarWidget.ListItemBarWidgetState) overrideState).actionButtonState);
                ((LogicalDeviceBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(WidgetData widgetData, Boolean checked) {
                        LogicalDeviceWidgetData ldwidgetData = (LogicalDeviceWidgetData) widgetData;
                        // The key is built from the row's own data, so turning the same partition
                        // on and off hits the same map entry.
                        if (checked){
                            logicalDevicesToAdd.put(ldwidgetData.getId() + "." + ldwidgetData.getSubId(), ldwidgetData.getLogicalDevice());
                        }
                        else{
                            logicalDevicesToAdd.remove(ldwidgetData.getId() + "." + ldwidgetData.getSubId());
                        }
                    }
                });
            } catch (MindoLifeWidget.WidgetParameterException e) {
                // If setting the data fails, the exception is only logged and this row gets no
                // toggle callback.
                e.printStackTrace();
            }
        }
    }


    /**
     * Called with true by confirm and false by cancel; only true with a non-empty selection
     * touches the group.
     */
    public void finishAdding(boolean addDevicesToGroup){
        if (addDevicesToGroup){

            if (logicalDevicesToAdd.size() > 0) {
                // addDevices takes a map from device to string, and every selected device is given
                // an empty string.
                Map<LogicalDevice, String> logicalDevicesIdsInView = new HashMap<>();
                for (LogicalDevice logicalDevice : logicalDevicesToAdd.values()) {
                    logicalDevicesIdsInView.put(logicalDevice, "");
                }
                this.group.addDevices(logicalDevicesIdsInView);
                // Leaving is posted to the UI thread after the group has been updated.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddLogicalDevicesToGroup.this.onBackPressed();
                    }
                });
            }
            else{
                this.onBackPressed();
            }
        }
        else{
            this.onBackPressed();
        }
    }

}
