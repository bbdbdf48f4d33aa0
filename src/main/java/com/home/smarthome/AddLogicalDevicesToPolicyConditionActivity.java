/*
 * Lets the user pick devices, sub-devices and an optional time condition as policy conditions from
 * a list of toggle bar widgets. onCreate loads the entries already used as conditions and the time
 * flag from their holders, then builds the recycler, which calls back into getDataSet,
 * getWidgetClassIndex and onBind. Each toggle goes through addLogicalDevice, which keeps three
 * SparseArrays keyed by device id, each value a two-slot array where slot subIndex-1 holds
 * subIndex. Confirm (save) hands the chosen devices and their types to ConditionsHolder; cancel or
 * back undoes this session's additions and clears the time flag; onDestroy writes the used entries
 * and the flag back for the next session.
 */
package com.home.smarthome;

import android.graphics.drawable.ColorDrawable;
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
import com.home.entities.LogicalDevicies.LogicalTimer;
import com.home.entities.Policy.policyConditions.WidgetData.TimeConditionWidgetData;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ListItemBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.ConditionsHolder;
import com.home.entities.holders.DictionaryHolder;
import com.home.entities.holders.booleanHolder;
import com.home.services.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AddLogicalDevicesToPolicyConditionActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    private BarItemListRecyclerViewWrapper recycler;

    //list of device and its sub-device id
    //non-persistent, with ONLY devices the user choose to add (can and will have null values)
    private SparseArray<Integer[]> logicalDevices;

    //DeviceId and its subIds already used as conditions, kept between sessions
    private SparseArray<Integer[]> usedDevices;

    //DeviceId and its type
    private SparseArray<DeviceType> types;

    //devices and sub-devices added in this session, rolled back on back press
    private SparseArray<Integer[]> new_usedDevices;
    /**
     * When true, getDataSet leaves the time condition row out of the list.
     */
    private boolean hasTimeCondition = false;
    /**
     * Static reference to the most recently created activity, set in onCreate and read through
     * getInstance.
     */
    private static AddLogicalDevicesToPolicyConditionActivity instance;

    /*************************ACTIVITY INIT/DESTROY METHODS*****************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_logical_devices_to_policy_condition);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(R.layout.menu_add_favorites);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_background_color)));
        // Confirm commits the selection through save, which skips the rollback done in
        // onBackPressed.
        actionBar.getCustomView().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLogicalDevicesToPolicyConditionActivity.this.save();
            }
        });
        // Cancel goes through this class's onBackPressed, so the entries added in this session are
        // undone.
        actionBar.getCustomView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        instance = this;
        logicalDevices = new SparseArray<>();
        types = new SparseArray<>();
        // The persisted used entries are needed before the list is built, because getDataSet hides
        // sub-devices already present here.
        usedDevices = DictionaryHolder.getInstance().retrieve();
        new_usedDevices = new SparseArray<>();

        this.setTitle(Html.fromHtml("<b>" + StringHolder.getInstance().getString("conditions") + "</b>"));
        hasTimeCondition = booleanHolder.getInstance().retrieve();


        // Must come after the fields above are set, since updateDataSet pulls rows from
        // getDataSet, which reads usedDevices and hasTimeCondition.
        recycler = new BarItemListRecyclerViewWrapper(
                AddLogicalDevicesToPolicyConditionActivity.this,
                (RecyclerView) findViewById(R.id.add_logical_devices_to_policy_condition_recycler_view), AddLogicalDevicesToPolicyConditionActivity.this);
        recycler.updateDataSet();
    }

    public void setHasTime(boolean has) {
        hasTimeCondition = has;
    }

    public static AddLogicalDevicesToPolicyConditionActivity getInstance() {
        return instance;
    }

    //saves usedDevices and the time condition flag to their holders, for use between sessions
    @Override
    public void onDestroy() {
        DictionaryHolder.getInstance().save(usedDevices);
        booleanHolder.getInstance().save(hasTimeCondition);
        super.onDestroy();
    }

    /***********************LOGICALDEVICE SAVING UTILITY METHODS ******************************/

    public void addLogicalDevice(boolean isChecked, int id, int subIndex) {
        // An id of -1 stands for the time condition and sets the flag; processing then continues
        // with the same id.
        if (id == -1)
            hasTimeCondition = isChecked;

        //sub ids above 2 fall back to the first slot
        if (subIndex > 2)
            subIndex = 1;

        //retrieves existing entries, if any
        Integer[] us = usedDevices.get(id);
        // Both lookups return null when the device has no entry yet.
        Integer[] ld = logicalDevices.get(id);


        //if isChecked: add to dictionaries
        //else: remove from dictionaries (to prevent null entries of including devices)
        if (isChecked) {
            //if exists
            if (us != null) {
                //only slots not recorded in an earlier session are kept for rollback
                if (us[subIndex - 1] == null) {
                    // Only slots first filled in this session are recorded here, so onBackPressed
                    // undoes just those; for example, if device 5 already had slot 0 from an
                    // earlier session, checking subIndex 2 records only slot 1 (value 2).
                    Integer[] nu = new_usedDevices.get(id);
                    if (nu == null) {
                        // subIndex must be 1 or 2 by this point: slot subIndex-1 indexes a
                        // two-element array, so 0 or a negative value would throw.
                        nu = new Integer[]{null, null};
                        new_usedDevices.append(id, nu);
                    }
                    nu[subIndex - 1] = subIndex;
                }
                //add value
                us[subIndex - 1] = subIndex;
            } else {
                //creates, sets index mapped to subindex
                us = new Integer[]{null, null};
                us[subIndex - 1] = subIndex;
                //append to dictionaries
                usedDevices.append(id, us);
                // The same array object goes into both usedDevices and new_usedDevices, so later
                // slot changes made through one are seen through the other.
                new_usedDevices.append(id, us);
            }

            if (ld != null) ld[subIndex - 1] = subIndex;
            else {
                ld = new Integer[]{null, null};
                ld[subIndex - 1] = subIndex;
                logicalDevices.append(id, ld);
                // The device type is fetched asynchronously, once per newly added device; types
                // gets the entry only when onSuccess runs, and DeviceType.valueOf throws if the
                // returned string is not a constant name. A failure leaves no type recorded.
                DeviceManager.getInstance().getDeviceType(id, new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String res) {
                        types.append(id, DeviceType.valueOf(res));
                    }

                    @Override
                    public void onFailure(String result) {

                    }
                });
            }
        } else {
            // Unchecking clears the slot, and the device key is dropped once both slots are null,
            // so no all-null entries remain.
            if (us != null) {
                us[subIndex - 1] = null;
                //checks if all null, remove entry
                if (us[0] == null && us[1] == null) {
                    usedDevices.remove(id);
                }
            }

            // A device that was not picked in this session has nothing to clear in logicalDevices
            // or types.
            if (ld == null) return;
            ld[subIndex - 1] = null;
            //checks if all null, remove entry
            if (ld[0] == null && ld[1] == null) {
                logicalDevices.remove(id);
                // The type is dropped together with the device so save never hands over a type
                // without a matching device.
                types.remove(id);
            }
        }
    }

    /********************ACTIVITY SAVE/EXIT METHODS******************************/

    public void save() {
        //the logical devices dictionary is already ready
        //usedDevices is saved to its holder in onDestroy
        ConditionsHolder.getInstance().save(logicalDevices, types);
        booleanHolder.getInstance().save(hasTimeCondition);
        // Calls the superclass directly so the rollback in this class's onBackPressed does not
        // undo the confirmed choices.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        //rolls back changes by un-checking newly-recorded altered by user records of logical devices
        for (int i = 0; i < new_usedDevices.size(); i++) {
            Integer[] subIds = new_usedDevices.valueAt(i);
            for (int j = 0; j < subIds.length; j++) {
                if (subIds[j] == null) continue;
                else addLogicalDevice(false, new_usedDevices.keyAt(i), subIds[j]);
            }
        }
        //and nullifies time condition
        hasTimeCondition = false;
        // The holder is reset right away; onDestroy later saves hasTimeCondition, which is also
        // false by then.
        booleanHolder.getInstance().save(false);
        super.onBackPressed();
    }

    /**************************RECYCLER METHODS*******************************/


    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> set = new ArrayList<>();
        // Only devices with at least one writable feature can become conditions.
        for (LogicalDevice device : DeviceManager.getInstance().getGroupedLogicalDevices()) {
            if (device.NumOfWritableFeatures() > 0) {
                Integer[] used = usedDevices.get(device.getId());
                // A non-timer device is skipped when the slot for its state partition's sub-id is
                // already used; LogicalTimer devices are never skipped here.
                if (used != null && !(device instanceof LogicalTimer)) {
                    if (used[device.getStatePartition().getSubId() - 1] != null) {
                        continue;
                    }
                }

                // The factory may return null for devices it has no widget data for; those are
                // left out.
                LogicalDeviceWidgetData widget_data = LogicalDeviceWidgetDataFactory.Create(device);
                if (widget_data != null) {
                    set.add(widget_data);
                }
            }
        }

        //if possible, add TimeCondition
        if (!hasTimeCondition) {
            // The time condition is inserted at index 0 so it appears first, and only while no
            // time condition is set.
            set.add(0, new TimeConditionWidgetData());
        }
        return set;
    }

    @Override
    public int getWidgetClassIndex(WidgetData data) {
        try {
            // Returns -1 when no bar widget class exists for the data.
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.BAR));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    @Override
    public boolean canStartDragging() {
        // Dragging is disabled, so the drag callbacks below do nothing.
        return false;
    }

    @Override
    public void onDragStarted() {

    }

    @Override
    public void onDragFinished(int raw_from_index, int raw_target_index, boolean moved) {

    }

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        return null;
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState widgetState) {
        // Only device rows and the time row are bound; any other data is left untouched.
        if (data instanceof LogicalDeviceWidgetData || data instanceof TimeConditionWidgetData) {
            try {
                widget.setWidgetData(data, widgetState);

                ((ListItemBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(WidgetData data, Boolean value) {
                        addLogicalDevice(value, data.getId(), data.getSubId());
                    }
                });
                if (data instanceof LogicalDeviceWidgetData)
                    ((ListItemBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(WidgetData data, Boolean value) {
                            addLogicalDevice(value, data.getId(), data.getSubId());
                        }
                    });
                else if (data instanceof TimeConditionWidgetData)
                    ((ListItemBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(WidgetData data, Boolean value) {
                            setHasTime(value);
                        }
                    });
            } catch (MindoLifeWidget.WidgetParameterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConstructionError(Exception ex) {
        Log.i("AddLDToPolicyCondition", "onConstructionError");
        ex.printStackTrace();
    }
}
