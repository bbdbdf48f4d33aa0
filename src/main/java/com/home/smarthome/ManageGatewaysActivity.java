/*
 * Shows the stored gateways as a grid of tiles and lets the user delete some of them. The activity
 * is the delegate of the tile wrapper: getDataSet builds one GatewayWidgetData per gateway,
 * getWidgetClassIndex picks each item's tile class, and onBind fills each tile. The editMode flag
 * and the gatewaysWidgetDataToRemove list are shared by these methods. setEditMode changes the
 * flag, empties the list and rebuilds the grid, so onBind sees the new mode. In edit mode each
 * tile's select toggle adds its data to the list or takes it out, and removeSelected sends one
 * removal request per entry.
 */
package com.home.smarthome;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.home.Utils.Utils;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.GatewayWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.devices.Gateway;
import com.home.services.GatewaysManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Lists the stored gateways as tiles. A tile's extend button switches to its gateway. Trash enters
 * a selection mode and ok removes the chosen gateways; add scans a new one. It is shown before
 * login, so it extends BaseActivity.
 */
public class ManageGatewaysActivity extends BaseActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    private ImageView add;
    private TileGridRecycleViewWrapper recycler;
    private ImageView trash;
    /**
     * Read by onBind on every rebuild. A tile gets its select toggle callback only while this is
     * true.
     */
    private boolean editMode;
    private Button ok;
    private Button cancel;
    private LinearLayout toolBar;
    /**
     * Filled only by the select toggles that onBind installs, and emptied by every setEditMode
     * call. A selection therefore never outlives the mode it was made in.
     */
    private ArrayList<GatewayWidgetData> gatewaysWidgetDataToRemove;
    private LoadToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_gateways);
        Configuration config = getResources().getConfiguration();
        // The toast is laid out in the direction of the current locale. It shows while removals
        // run and ends as success or error.
        this.toast = new LoadToast(this, config.getLayoutDirection());
        this.editMode = false;
        gatewaysWidgetDataToRemove = new ArrayList<>();

        trash = (ImageView) findViewById(R.id.trash);
        toolBar = (LinearLayout) findViewById(R.id.toolbar);
        ok = (Button) findViewById(R.id.ok_btn);
        cancel = (Button) findViewById(R.id.cancel_btn);
        add = (ImageView) findViewById(R.id.add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ManageGatewaysActivity.this, ScanQRcodeActivity.class));
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelected();
            }
        });

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
            }
        });

        // The wrapper receives this activity as its delegate. updateDataSet then builds the first
        // grid, outside edit mode.
        recycler = new TileGridRecycleViewWrapper(this, (RecyclerView) findViewById(R.id.manage_gateways_recycler_view), this);
        recycler.updateDataSet();
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The list is cleared both when entering and when leaving edit mode. Cancel, back and a
        // finished removal therefore all drop any earlier ticks.
        gatewaysWidgetDataToRemove.clear();
        toolBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        trash.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Rebinding is needed because tiles only take up the new editMode flag in onBind.
        recycler.updateDataSet();
    }

    /**
     * Removes the chosen gateways one by one and rebuilds the list when the last answer arrives.
     * The manager refuses the current gateway, which shows as an error.
     */
    private void removeSelected() {
        // With nothing ticked, ok just leaves edit mode. No toast is shown and no request is sent.
        if (gatewaysWidgetDataToRemove.isEmpty()) {
            setEditMode(false);
            return;
        }
        toast.show();
        // The counter starts at the number of requests. For example, with three tiles ticked it
        // goes 3, 2, 1, 0, and only the call that reaches 0 schedules the final UI update.
        final AtomicInteger left = new AtomicInteger(gatewaysWidgetDataToRemove.size());
        // A one-element array, so the anonymous callbacks can record a failure from any reply.
        final boolean[] failed = {false};
        // The loop runs over a copy. If a reply came back at once on the UI thread, runOnUiThread
        // would run setEditMode immediately, and that clears the list while it is being iterated.
        for (GatewayWidgetData gatewayWidgetData : new ArrayList<>(gatewaysWidgetDataToRemove)) {
            GatewaysManager.getInstance().removeGateway(gatewayWidgetData.getId(), this, new Utils.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    done();
                }

                @Override
                public void onFailure(Object response) {
                    failed[0] = true;
                    done();
                }

                private void done() {
                    if (left.decrementAndGet() == 0) {
                        // Replies may come on another thread, and the mode change and toast touch
                        // views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setEditMode(false);
                                if (failed[0]) toast.error();
                                else toast.success();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the selection mode first.
        if (editMode) setEditMode(false);
        else super.onBackPressed();
    }

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        // Returns no container, and dragging is refused below, so the empty drag callbacks at the
        // end are never needed.
        return null;
    }

    @Override
    public boolean canStartDragging() {
        return false;
    }

    @Override
    public void onBind(MindoLifeWidget mindoLifeWidget, WidgetData widgetData, MindoLifeWidget.WidgetState widgetState) {
        // Only gateway data is bound. Any other data type leaves the tile untouched.
        if (widgetData instanceof GatewayWidgetData) {
            try {
                mindoLifeWidget.setWidgetData(widgetData, widgetState);
                mindoLifeWidget.setEditMode(editMode);
                if (editMode) {
                    ((MindoLifeTileWidget) mindoLifeWidget).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(WidgetData widgetData, Boolean isChecked) {
                            if (widgetData instanceof GatewayWidgetData) {
                                // Ticking adds the data object and unticking removes it. Each
                                // setEditMode call rebuilds the grid with fresh data objects after
                                // clearing the list.
                                if (isChecked) gatewaysWidgetDataToRemove.add((GatewayWidgetData) widgetData);
                                else gatewaysWidgetDataToRemove.remove(widgetData);
                            }
                        }
                    });
                }
            } catch (MindoLifeWidget.WidgetParameterException e) {
                // A tile that rejects its data is only logged and stays unbound.
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        // A new list of new GatewayWidgetData objects is made on every call, in the order
        // GatewaysManager returns its gateways.
        List<WidgetData> dataSet = new ArrayList<>();
        for (Gateway gateway : GatewaysManager.getInstance().getGateways()) {
            dataSet.add(new GatewayWidgetData(gateway));
        }
        return dataSet;
    }

    @Override
    public int getWidgetClassIndex(WidgetData widgetData) {
        try {
            // -1 signals that no tile class fits this data item.
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    @Override
    public void onConstructionError(Exception e) {
        // Construction errors are only logged. The grid goes on without the failed tile.
        Log.i("ManageGatewaysActivity", "onConstructionError");
        e.printStackTrace();
    }

    @Override
    public void onDragStarted() {
    }

    @Override
    public void onDragFinished(int startPosition, int finishPosition, boolean changed) {
    }
}
