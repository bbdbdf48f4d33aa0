/*
 * Lists every device except multi-switches as a bar row with a toggle, lets the user mark rows for
 * removal, and sends the marked device ids with a password to DeviceManager. The activity is the
 * recycler wrapper's delegate: getDataSet builds one widget datum per device, getWidgetClassIndex
 * picks the bar widget class, and onBind restores each row's check from controlsToRemove and
 * records toggles back into it. After each removal attempt the device list is fetched again and
 * the rows rebuilt. A DeviceManager callback, registered only between onResume and onPause, also
 * rebuilds them.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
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
import com.home.entities.interfaces.SCCallback;
import com.home.services.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Lists the controls with a check box each. Add opens AddDeviceActivity, which returns here after
 * the new devices are named. Trash asks for the removal password and deletes the checked
 * controls.
 */
public class ManageControlsActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {

    private ImageView add;
    private ImageView trash;
    /**
     * Spinner shown while a removal runs. refresh ends it with success or error.
     */
    private LoadToast toast;
    /**
     * Keyed "<id>.<subId>" so the same device partition is held once; unchecking removes it.
     */
    private Map<String, LogicalDeviceWidgetData> controlsToRemove = new HashMap<>();

    /**
     * Created last in onCreate. onResume and every refresh rely on it being set.
     */
    private MindoLifeRecyclerViewWrapper recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_controls);
        Configuration config = getResources().getConfiguration();
        toast = new LoadToast(this, config.getLayoutDirection());

        add = (ImageView) findViewById(R.id.add);
        trash = (ImageView) findViewById(R.id.trash);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageControlsActivity.this, AddDeviceActivity.class);
                // Read back by NameDeviceActivty, which returns here after naming.
                intent.putExtra("activity", ManageControlsActivity.class.getName());
                startActivity(intent);
            }
        });

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent, and no dialog shown, while no row is checked.
                if (!controlsToRemove.isEmpty()) askPassword();
            }
        });

        recycler = new BarItemListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.manage_controls_recycler_view), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices named after an add arrive through this callback once the server list is read.
        DeviceManager.getInstance().registerCallback("ManageControls", new SCCallback() {
            @Override
            public void doJob(boolean result) {
                recycler.updateDataSet();
            }
        });
        // Also rebuilt at once on every resume, so the list is current without waiting for the
        // callback.
        recycler.updateDataSet();
    }

    @Override
    protected void onPause() {
        // Unregistered under the same key used in onResume, so a paused screen gets no rebuild
        // calls.
        DeviceManager.getInstance().unregisterCallback("ManageControls");
        super.onPause();
    }

    private void askPassword() {
        final EditText password = new EditText(this);
        // Masks the typed text. An empty entry is still sent, as an empty password.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(R.string.remove_control_password)
                .setView(password)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on Delete. Cancel has no listener, so it only closes the dialog and
                        // the selection stays.
                        removeSelected(password.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Both partitions of a device share its id, so each id is sent once. Afterwards the list is
     * read from the server again, on failure too, since the manager drops the devices locally
     * before it asks the server.
     */
    private void removeSelected(String password) {
        // For example, device 12 with partitions 1 and 2 both checked gives keys 12.1 and 12.2 but
        // sends 12 once.
        Set<Integer> ids = new LinkedHashSet<>();
        for (LogicalDeviceWidgetData widgetData : controlsToRemove.values()) {
            ids.add(widgetData.getId());
        }
        // Cleared before the request, so rows rebuilt afterwards show unchecked whether or not the
        // removal succeeds. After a failure the rows must be checked again.
        controlsToRemove.clear();
        toast.show();
        DeviceManager.getInstance().removeDevice(password, new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                refresh(true, null);
            }

            @Override
            public void onFailure(String response) {
                // The server's answer is passed on so refresh can show it, or the wrong-password
                // text for code 6.
                refresh(false, response);
            }
        }, ids.toArray(new Integer[0]));
    }

    private void refresh(final boolean removed, final String error) {
        // Both outcomes of this refresh lead to showResult. The toast's success or error reflects
        // only the removal, not this refresh.
        DeviceManager.getInstance().refreshDevicesContainers(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                showResult();
            }

            @Override
            public void onFailure(String response) {
                showResult();
            }

            private void showResult() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are rebuilt inside runOnUiThread, the only place this method
                        // touches views.
                        recycler.updateDataSet();
                        if (removed) {
                            toast.success();
                        } else {
                            toast.error();
                            // The server answers a wrong removal password with code 6.
                            if (error != null)
                                Toast.makeText(ManageControlsActivity.this, "6".equals(error) ? getString(R.string.remove_control_wrong_password) : error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> ans = new ArrayList<>();
        for (LogicalDevice logicalDevice : DeviceManager.getInstance().getGroupedLogicalDevices()) {
            // A multi-switch is a group of devices, removed in ManageMultiSwitchesActivity.
            if (logicalDevice instanceof LogicalMultiSwitch) continue;
            LogicalDeviceWidgetData widgetData = LogicalDeviceWidgetDataFactory.Create(logicalDevice);
            // The factory returns null for devices it has no widget data for, and those devices
            // are left out of the list.
            if (widgetData != null) {
                ans.add(widgetData);
            }
        }
        return ans;
    }

    @Override
    public int getWidgetClassIndex(WidgetData data) {
        // -1 is returned when WidgetClassFactory throws NoSuchWidgetException for this data. That
        // exception is not logged.
        int ans = -1;
        try {
            ans = WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.BAR));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {}
        return ans;
    }

    @Override
    public void onConstructionError(Exception e) {
        // Only logs. No row is retried here.
        Log.i("ManageControls", "onConstructionError");
        e.printStackTrace();
    }

    /**
     * Dragging is turned off, so the three drag-related callbacks below do nothing.
     */
    @Override
    public boolean canStartDragging() { return false; }

    @Override
    public void onDragStarted() {}

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean result) {}

    /**
     * No separate container is supplied for any widget.
     */
    @Override
    public View getContainerForWidget(MindoLifeWidget widget) { return null; }

    /**
     * A row shows checked only while it is in the removal map, so a rebuilt list keeps the
     * selection.
     */
    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState overrideState) {
        // Data of any other type is not bound at all.
        if (data instanceof LogicalDeviceWidgetData) {
            try {
                widget.setWidgetData(data, overrideState);
                // The casts below expect the widget to be both a ListItemBarWidget and a
                // LogicalDeviceBarWidget.
                LogicalDeviceWidgetData ldWidgetData = (LogicalDeviceWidgetData) data;
                ((ListItemBarWidget) widget).setActionButtonChecked(controlsToRemove.containsKey(ldWidgetData.getId() + "." + ldWidgetData.getSubId()), false);
                ((LogicalDeviceBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(WidgetData widgetData, Boolean checked) {
                        // The key comes from the data passed to the callback, in the same id.subId
                        // form as the check above. Both must stay in step, or rebuilt rows lose
                        // their check.
                        LogicalDeviceWidgetData ldWidgetData = (LogicalDeviceWidgetData) widgetData;
                        String key = ldWidgetData.getId() + "." + ldWidgetData.getSubId();
                        // Checking the same partition again replaces its entry, and unchecking an
                        // absent key does nothing.
                        if (checked) controlsToRemove.put(key, ldWidgetData);
                        else controlsToRemove.remove(key);
                    }
                });
            } catch (MindoLifeWidget.WidgetParameterException e) {
                // If setWidgetData throws, neither the check state nor a new toggle callback is
                // set for this row.
                e.printStackTrace();
            }
        }
    }
}
