/*
 * Specializes the list row for logical-device data: it rejects any other data type, then, after
 * the base class has applied the data, limits the name to one line, gives the left side a 75:25
 * share and picks a connectivity indicator image from the device status.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.ConnectivityRate;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class LogicalDeviceBarWidget extends ListItemBarWidget {

    public LogicalDeviceBarWidget(Context context) {
        super(context);
    }

    public LogicalDeviceBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalDeviceBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws WidgetParameterException {
        // instanceof is false for null, so null is rejected here with this message before the base
        // class's null check.
        if(!(widgetData instanceof LogicalDeviceWidgetData)) throw new WidgetParameterException("Wrong WidgetData type - should be LogicalDeviceWidgetData");
        super.setWidgetData(widgetData);
        // Runs after super so the default action button set there is in place; the configuration
        // is applied on every data change rather than at construction.
        init();
    }

    private void init(){
        final LogicalDeviceWidgetData data = (LogicalDeviceWidgetData)widgetData;

        setWidgetNameTextMaxLines(1);
        changeSidesSizeRatio(75, 25);
        ConnectivityRate.Status status = data.getStatus();
        // Ok leaves the indicator image as previously set; only Error and Warning choose an image,
        // and visibility is not changed here.
        if(status!= ConnectivityRate.Status.Ok){
            if(status== ConnectivityRate.Status.Error) setIndicator(R.drawable.no_connectivity);
            else if(status== ConnectivityRate.Status.Warning) setIndicator(R.drawable.low_connectivity);
        }

        setEditMode(editMode);
    }

}
