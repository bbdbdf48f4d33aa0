/*
 * Boiler tile that accepts either boiler or multi-switch widget data and leaves all layout and
 * behaviour to OnLogicalDeviceTileWidget. Each of setWidgetData, redraw and redrawFromNew calls
 * the superclass first and then a local init whose body is empty.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalBoilerWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class LogicalBoilerTileWidget extends OnLogicalDeviceTileWidget {

    public LogicalBoilerTileWidget(Context context) {
        super(context);
    }

    public LogicalBoilerTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalBoilerTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // Boiler data and multi-switch data both pass this check; any other type is rejected
        // before the superclass stores it. Null is rejected too, because instanceof is false for
        // null.
        if (!(widgetData instanceof LogicalBoilerWidgetData) && !(widgetData instanceof LogicalMultiSwitchWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalBoilerWidgetData.");
        }
        super.setWidgetData(widgetData);
        this.init();
    }

    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();
        this.init();
    }

    @Override
    public void redrawFromNew(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        super.redrawFromNew(widgetData);
        this.init();
    }

    /**
     * Empty hook called last by setWidgetData, redraw and redrawFromNew, so anything added here
     * runs after the superclass has built the tile.
     */
    private void init() {
    }

    @Override
    public void invalidateView() {
        super.invalidateView();
    }

}
