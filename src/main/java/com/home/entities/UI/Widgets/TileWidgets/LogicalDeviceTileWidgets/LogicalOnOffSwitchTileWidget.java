/*
 * On/off switch tile that accepts either on/off switch or multi-switch widget data and leaves all
 * building to OnLogicalDeviceTileWidget. setWidgetData, redraw and redrawFromNew each run the
 * superclass step first, followed by an init whose body is empty.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalOnOffSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class LogicalOnOffSwitchTileWidget extends OnLogicalDeviceTileWidget {

    public LogicalOnOffSwitchTileWidget(Context context) {
        super(context);
    }

    public LogicalOnOffSwitchTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalOnOffSwitchTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // On/off switch data and multi-switch data both pass; every other type, and null, is
        // rejected before the superclass stores anything.
        if (!(widgetData instanceof LogicalOnOffSwitchWidgetData) && !(widgetData instanceof LogicalMultiSwitchWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalOnOffSwitchWidgetData.");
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
     * Empty hook run after each superclass build step, so views added here would come after the
     * superclass layout.
     */
    private void init() {

    }

    @Override
    public void invalidateView() {
        super.invalidateView();
    }

}
