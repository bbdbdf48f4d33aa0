/*
 * Shows the shutters that can be calibrated as a list of bar widgets and lets the user mark which
 * ones to calibrate. The activity is the delegate of the recycler wrapper. The wrapper asks
 * getDataSet for the items, getWidgetClassIndex for each row's widget kind and onBind to fill each
 * row. The shared selection list and the editMode flag decide what onBind does. switchToEditMode
 * swaps the menu items, shows or hides the bottom bar and forces a rebind, so the options menu
 * must already be created before it runs.
 */
package com.home.smarthome;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.LogicalDevicies.LogicalShutter;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ShutterCalibrationBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class CalibrationActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate
{

    //region fields
    private List<WidgetData> selectedForCalibration;
    /**
     * Starts as false so the first bind shows the plain list with no selection controls.
     */
    private boolean editMode = false;
    private BarItemListRecyclerViewWrapper recycler;
    private RelativeLayout calibrationMenu;
    private TextView calibrateTextView;
    private TextView cancelTextView;
    private ActionBar bar;
    /**
     * Stored by onCreateOptionsMenu so that switchToEditMode can change which items are visible.
     * It is null until the menu has been created.
     */
    private Menu menu;
    //endregion

    //region Activity methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        bar = getSupportActionBar();
        bar.setIcon(android.R.color.transparent);
        // The title is made bold with HTML markup, and its text comes from the shared string
        // holder by key.
        String str = "<b><font size=22>" + StringHolder.getInstance().getString("calibration") + "</font></b>";
        bar.setTitle(Html.fromHtml(str));
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_background_color)));

        // The activity is passed both as the context and as the adapter delegate, so the wrapper
        // calls back into getDataSet and onBind below. updateDataSet then does the first load.
        recycler = new BarItemListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.calibration_activity_recycler_view), this);
        recycler.updateDataSet();

        this.calibrationMenu = (RelativeLayout) findViewById(R.id.calibration_menu);
        this.calibrateTextView = (TextView) findViewById(R.id.calibrate_text_view);
        this.cancelTextView = (TextView) findViewById(R.id.cancel_text_view);

        calibrateTextView.setText(calibrateTextView.getText().toString().toUpperCase());
        calibrateTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves edit mode but keeps the selection. The rebind marks each selected shutter
                // as checked and takes it out of the list.
                editMode = false;
                switchToEditMode();
            }
        });

        cancelTextView.setText(cancelTextView.getText().toString().toUpperCase());
        cancelTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel differs from calibrate only in emptying the selection first, so the
                // rebind shows no checked rows.
                editMode = false;
                selectedForCalibration.clear();
                switchToEditMode();
            }
        });

        // The list is created after the listeners are attached. They only read it inside a click,
        // and no click can arrive before onCreate returns.
        selectedForCalibration = new ArrayList<>();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calibration_activity, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Entering selection mode swaps this item for select-all and shows the calibrate/cancel
        // bar.
        if (item.getItemId() == R.id.multiple_selection)
        {
            editMode = true;
            switchToEditMode();
        }

        if (item.getItemId() == R.id.select_all)
        {
            // A freshly built data set replaces the whole selection, then a rebind draws every row
            // checked. onBind matches entries to rows by id and sub id, not by reference.
            List<WidgetData> newDataSet = new ArrayList<>(getDataSet());
            selectedForCalibration.clear();
            selectedForCalibration.addAll(newDataSet);
            this.recycler.updateDataSet();
        }

        return true;
    }
    //endregion

    //region implementation
    private void switchToEditMode()
    {
        // Both branches end in a full rebind, so every row picks up the new editMode through
        // onBind.
        if (editMode)
        {
            menu.findItem(R.id.multiple_selection).setVisible(false);
            menu.findItem(R.id.select_all).setVisible(true);
            calibrationMenu.setVisibility(View.VISIBLE);
        }
        else
        {
            menu.findItem(R.id.select_all).setVisible(false);
            menu.findItem(R.id.multiple_selection).setVisible(true);
            calibrationMenu.setVisibility(View.INVISIBLE);
        }
        recycler.updateDataSet();
    }

    //region WidgetAdapterDelegate
    @Override
    public void onDragFinished(int newPosition, int oldPosition, boolean canView)
    {

    }

    @Override
    public void onDragStarted()
    {

    }

    @Override
    public boolean canStartDragging()
    {
        // Rows cannot be reordered, and the drag callbacks above are left empty to match.
        return false;
    }

    @Override
    public View getContainerForWidget(MindoLifeWidget widget)
    {
        return null;
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState widgetState)
    {
        // Only shutter data is bound, and any other data type leaves the widget untouched. The
        // casts below expect every shutter row to be a ShutterCalibrationBarWidget.
        if(data instanceof LogicalShutterWidgetData)
        {
            try
            {
                widget.setWidgetData(data, widgetState);
                widget.setEditMode(editMode);

                if (!editMode)
                {
                    // The for-each loop breaks right after removing an entry, so the iterator
                    // never advances past the change. Each selected entry checks one row and is
                    // then used up.
                    for (WidgetData selected : selectedForCalibration)
                    {
                        if (selected.getId() == data.getId() && selected.getSubId() == data.getSubId())
                        {
                            ((ShutterCalibrationBarWidget) widget).setActionButtonChecked(true);
                            selectedForCalibration.remove(selected);
                            break;
                        }
                    }
                }
                else
                {
                    // In edit mode the entries stay in the list, so a row keeps its checked state
                    // across later rebinds.
                    for (WidgetData selected : selectedForCalibration)
                    {
                        if (selected.getId() == data.getId() && selected.getSubId() == data.getSubId())
                        {
                            ((ShutterCalibrationBarWidget) widget).setActionButtonChecked(true);
                            break;
                        }
                    }

                    ((ShutterCalibrationBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>()
                    {
                        @Override
                        public void onTriggered(WidgetData data, Boolean wasSelected)
                        {
                            if (wasSelected)
                                selectedForCalibration.add(data);
                            else
                                selectedForCalibration.remove(data);
                        }
                    });
                }

            } catch (MindoLifeWidget.WidgetParameterException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<WidgetData> getDataSet()
    {
        // A new list is built on each call from the device manager's calibratable devices. Only
        // shutters are kept, and any device the factory returns null for is skipped. If no devices
        // are returned, the recycler is empty.
        List<WidgetData> dataSet = new ArrayList<>();

        List<LogicalDevice> socketDevices = DeviceManager.getInstance().getCalibratableDevices();
        for (LogicalDevice device : socketDevices)
        {
            if(device instanceof LogicalShutter)
            {
                LogicalDeviceWidgetData deviceWidgetData = LogicalDeviceWidgetDataFactory.Create(device);
                if (deviceWidgetData != null)
                    dataSet.add(deviceWidgetData);
            }
        }


        return dataSet;
    }

    @Override
    public int getWidgetClassIndex(WidgetData data)
    {
        try
        {
            // Picks the bar-type widget class under the "Calibration" variant, then maps that
            // class to a numeric index. -1 marks data that has no matching widget.
            Class<? extends MindoLifeWidget> widgetClass = WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.BAR, "Calibration");
            return WidgetIndexDictionary.getId(widgetClass);
        } catch (WidgetClassFactory.NoSuchWidgetException e1)
        {
            return -1;
        }
    }

    @Override
    public void onConstructionError(Exception e)
    {
        // Construction failures are only logged. The activity keeps running with whatever rows
        // were built.
        Log.i("CalibrationActivity", "onConstructionError");
        e.printStackTrace();
    }
    //endregion

    //endregion

}
