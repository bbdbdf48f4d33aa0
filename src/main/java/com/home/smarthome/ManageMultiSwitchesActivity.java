/*
 * Shows the multi-switches held by MultiSwitchManager as a grid of tiles, and lets the user add
 * new ones, drag tiles, and select tiles for deletion. The activity is the delegate of
 * TileGridRecycleViewWrapper: getDataSet builds tile data from the manager, getWidgetClassIndex
 * picks each tile's widget class, and onBind pushes the current editMode into every tile and, in
 * edit mode, routes each tile's select toggle to updateSelected. The selection lives in selected
 * and multiSwitchWidgetDatasToRemove, and switchEditMode resets both. removeSelected deletes the
 * collected items, waits on a latch for every callback, then reloads the grid and toggles edit
 * mode back off. The static isUpdating flag is set while refresh reloads groups, and
 * switchEditMode does nothing until that load reports back.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalMultiSwitch;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DeviceManager;
import com.home.services.GroupManager;
import com.home.services.MultiSwitchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ManageMultiSwitchesActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    private ImageView add;
    private ImageView edit;
    private ImageView confirm;
    private ImageView returnButton;
    private TextView title;
    /**
     * When true, tiles show select toggles, the add and edit icons are hidden, back leaves edit
     * mode instead of closing, and dragging is refused.
     */
    private boolean editMode = false;
    /**
     * Running count of checked tiles, changed by +1 or -1 from the tile toggles and reset to 0 on
     * every edit-mode switch.
     */
    int selected = 0;
    /**
     * Delete-confirmation dialog built by the confirm button; dismissDialog and removeSelected
     * expect it to have been created there first.
     */
    private AlertDialog dialog;
    private Context context;
    /**
     * Static, so one value is shared by every instance of this activity; it is true from the start
     * of refresh until loadGroups reports back.
     */
    private static boolean isUpdating;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TileGridRecycleViewWrapper recycler;
    /**
     * Items checked in edit mode; switchEditMode replaces it with a new empty list rather than
     * clearing it.
     */
    private ArrayList<LogicalMultiSwitchWidgetData> multiSwitchWidgetDatasToRemove;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_multi_switches);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.multi_switches_status_bar));

        }

        context = this;
        edit = (ImageView) findViewById(R.id.edit);
        returnButton = (ImageView) findViewById(R.id.return_button);
        add = (ImageView) findViewById(R.id.add);
        title = (TextView) findViewById(R.id.title);
        confirm = (ImageView) findViewById(R.id.confirm);

        // The wrapper gets this activity as its delegate, so it pulls data through getDataSet and
        // getWidgetClassIndex and calls onBind for each tile.
        recycler = new TileGridRecycleViewWrapper(this, (RecyclerView) findViewById(R.id.manage_multi_switches_recycler_view), this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.manage_multi_switches_swipe_refresh_layout);
        multiSwitchWidgetDatasToRemove = new ArrayList<>();

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_orange_light);
        // Pull-to-refresh reloads groups through refresh, whose callbacks turn the spinner off
        // again.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so that in edit mode the return button cancels the
                // selection instead of closing the screen.
                ManageMultiSwitchesActivity.this.onBackPressed();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchEditMode();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens EditMultiSwitchActivity with no extras; onResume reloads the grid when the
                // user comes back.
                Intent intent = new Intent(ManageMultiSwitchesActivity.this, EditMultiSwitchActivity.class);
                startActivity(intent);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's buttons are not wired here; dismissDialog and removeSelected take a
                // View, the signature Android uses for click handlers declared in a layout.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo));
                LayoutInflater inflater = getLayoutInflater();
                builder.setView(inflater.inflate(R.layout.delete_multi_switches_dialog, null));

                dialog = builder.create();
                dialog.show();
                // Keeps the soft keyboard shown while the dialog is open; dismissDialog switches
                // it back to hidden before dismissing.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        // Either outcome of a MultiSwitchManager response reloads the grid, so the tiles follow
        // whatever the manager now holds.
        MultiSwitchManager.getInstance().registerCallback(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                recycler.updateDataSet();
            }

            @Override
            public void onFailure(String response) {
                recycler.updateDataSet();
            }
        });
    }

    /**
     * Sets the shared isUpdating flag before loadGroups so edit mode cannot be toggled mid-load;
     * both outcomes clear it and stop the spinner, and the grid itself is not reloaded here.
     */
    public void refresh() {
        setUpdating(true);
        GroupManager.getInstance().loadGroups(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                setUpdating(false);

                // runOnUiThread makes the spinner change run on the main thread, whichever thread
                // delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }

            @Override
            public void onFailure(String response) {
                setUpdating(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });


    }

    public void dismissDialog(View view) {
        // Hides the keyboard mode set by the confirm button before closing the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.dismiss();
    }

    /**
     * The count always changes, but the title, the confirm icon and the list are only touched in
     * edit mode. Example: from 0, checking two tiles gives 2, the title shows 2 and confirm is
     * visible; unchecking both brings it back to 0 and hides confirm. Removal goes through the
     * list's equals lookup and drops only the first match.
     */
    public void updateSelected(int difference, LogicalMultiSwitchWidgetData logicalMultiSwitchWidgetData) {
        selected += difference;
        if (editMode) {

            title.setText(getResources().getString(R.string.items_selected, selected + ""));
            confirm.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
            if (difference > 0) {
                multiSwitchWidgetDatasToRemove.add(logicalMultiSwitchWidgetData);
            } else {
                multiSwitchWidgetDatasToRemove.remove(logicalMultiSwitchWidgetData);
            }
        }
    }

    public void removeSelected(View view) {
        dismissDialog(view);


        swipeRefreshLayout.setRefreshing(true);

        // One count per item to delete; with an empty list the latch starts at zero and is already
        // open.
        final CountDownLatch latch = new CountDownLatch(multiSwitchWidgetDatasToRemove.size());

        for (LogicalMultiSwitchWidgetData logicalMultiSwitchWidgetData : multiSwitchWidgetDatasToRemove) {
            // Success and failure both count down, so the follow-up runs once every delete has
            // answered, whatever the results.
            logicalMultiSwitchWidgetData.delete(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    latch.countDown();
                }

                @Override
                public void onFailure(String response) {
                    latch.countDown();
                }
            });
        }

        // After all deletes, reload the grid, stop the spinner and call switchEditMode, which
        // toggles back out of edit mode and resets the selection unless isUpdating is set.
        Utils.runOnUiThreadAfter(latch, this, new Runnable() {
            @Override
            public void run() {
                recycler.updateDataSet();
                swipeRefreshLayout.setRefreshing(false);
                switchEditMode();
            }
        });


    }

    /**
     * Public and static, so any code can set the flag that switchEditMode checks.
     */
    public static void setUpdating(boolean isUpdating) {
        ManageMultiSwitchesActivity.isUpdating = isUpdating;
    }

    /**
     * Ignored while isUpdating is true. Otherwise it flips editMode, resets the count and the
     * list, and reloads the grid so that onBind passes the new mode to every tile. In edit mode
     * the return button shows the delete icon and acts as cancel; confirm is only hidden when
     * leaving, and updateSelected shows it once something is checked.
     */
    public void switchEditMode() {
        if(!isUpdating) {
            selected = 0;
            multiSwitchWidgetDatasToRemove = new ArrayList<>();
            editMode = !editMode;
            recycler.updateDataSet();
            title.setText(editMode ? getResources().getString(R.string.items_selected, selected + "") : getResources().getString(R.string.multi_switches));
            returnButton.setImageDrawable(editMode ? getResources().getDrawable(R.drawable.delete_white) : getResources().getDrawable(R.drawable.back_white));
            add.setVisibility(editMode ? View.GONE : View.VISIBLE);
            edit.setVisibility(editMode ? View.GONE : View.VISIBLE);
            if (!editMode)
                confirm.setVisibility(View.GONE);
        }
    }


    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        return null;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back cancels the selection and the screen stays open.
        if (editMode) switchEditMode();
        else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // An empty grid means nothing is loaded yet, so device containers and then groups are
        // fetched before reloading; any failure along the way still reloads whatever the manager
        // holds. A non-empty grid is reloaded at once, which picks up switches added on the edit
        // screen.
        if (recycler.getItemCount() == 0) {
            DeviceManager.getInstance().refreshDevicesContainers(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    GroupManager.getInstance().loadGroups(new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            recycler.updateDataSet();
                        }

                        @Override
                        public void onFailure(String response) {
                            recycler.updateDataSet();
                        }
                    });

                }

                @Override
                public void onFailure(String response) {
                    recycler.updateDataSet();
                }
            });
        } else {
            recycler.updateDataSet();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBind(MindoLifeWidget mindoLifeWidget, WidgetData widgetData, MindoLifeWidget.WidgetState widgetState) {
        // Only multi-switch data is bound here; any other data type leaves the widget untouched.
        if (widgetData instanceof LogicalMultiSwitchWidgetData) {
            try {
                mindoLifeWidget.setWidgetData(widgetData, widgetState);
                // Edit mode is set on every bind, because switchEditMode rebinds all tiles to show
                // or hide their toggles.
                mindoLifeWidget.setEditMode(editMode);
                if (editMode) {
                    ((MindoLifeTileWidget) mindoLifeWidget).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(WidgetData widgetData, Boolean isChecked) {
                            updateSelected(isChecked ? 1 : -1, (LogicalMultiSwitchWidgetData) widgetData);
                        }
                    });
                }


            } catch (MindoLifeWidget.WidgetParameterException e) {
                // A widget that rejects its data is logged and left as it was.
                e.printStackTrace();

            }
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        // Builds a new list on each call, with one tile entry per switch in the manager's order;
        // the grid is not arranged by any saved order here.
        List<WidgetData> dataSet = new ArrayList<>();
        for (LogicalMultiSwitch multiSwitch : MultiSwitchManager.getInstance().getMultiSwitches()) {
            dataSet.add(LogicalDeviceWidgetDataFactory.Create(multiSwitch,false));
        }

        return dataSet;
    }


    @Override
    public int getWidgetClassIndex(WidgetData widgetData) {
        try {

            // Any data with no matching tile widget class gets -1.
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.TILE,"Settings"));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }


    @Override
    public void onConstructionError(Exception e) {
        Log.i("ManageMultiSwitches", "onConstructionError");
        e.printStackTrace();
    }


    @Override
    public void onDragStarted() {
        // The edit icon, the add icon and pull-to-refresh are disabled while a tile is dragged,
        // and onDragFinished enables them again.
        edit.setEnabled(false);
        add.setEnabled(false);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDragFinished(int startPosition, int finishPosition, boolean changed) {
        // The drag positions are not stored anywhere; only the controls are re-enabled.
        edit.setEnabled(true);
        add.setEnabled(true);
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    public boolean canStartDragging() {
        // No dragging while a refresh spinner is showing or while tiles are being selected.
        return !swipeRefreshLayout.isRefreshing() && !editMode;
    }


}
