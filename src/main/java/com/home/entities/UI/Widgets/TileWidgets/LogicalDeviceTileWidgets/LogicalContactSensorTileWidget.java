/*
 * Contact-sensor tile that shows the sensor's state as a disabled toggle with no text in the main
 * area of a logical device tile. The LogicalDeviceTileWidget superclass sets the name, clears the
 * main area and applies edit mode. After each of setWidgetData, redraw and redrawFromNew returns
 * from the superclass, the local init adds a fresh toggle. This order matters: the superclass
 * clears the main area first, so repeated rebuilds do not stack toggles.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.Features.ContactFeature;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ContactFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalContactSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class LogicalContactSensorTileWidget extends LogicalDeviceTileWidget {

    /**
     * Replaced by a new instance on every init, and null until widget data has been set.
     */
    protected ToggleButton contactToggle;

    public LogicalContactSensorTileWidget(Context context) {
        super(context);
    }

    public LogicalContactSensorTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalContactSensorTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // Only contact-sensor data is accepted; null fails the instanceof test and is rejected as
        // well.
        if (!(widgetData instanceof LogicalContactSensorWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalSensorWidgetData.");
        }
        super.setWidgetData(widgetData);
        this.init();
    }

    private void init() {
        final LogicalContactSensorWidgetData widgetData = (LogicalContactSensorWidgetData)this.widgetData;
        // The main feature must be a ContactFeature and the factory result a
        // ContactFeatureWidgetData, otherwise these casts throw ClassCastException.
        ContactFeature feature = (ContactFeature)widgetData.getMainFeature();
        ContactFeatureWidgetData contactWidgetData = (ContactFeatureWidgetData)FeatureWidgetDataFactory.Create(feature);

        this.contactToggle = new ToggleButton(this.context);
        // Blank text for both states, so only the state-dependent background drawable is visible.
        contactToggle.setText("");
        contactToggle.setTextOff("");
        contactToggle.setTextOn("");
        // Disabled so the toggle only displays the sensor value and a tap cannot change it.
        contactToggle.setEnabled(false);
        contactToggle.setBackgroundResource(contactWidgetData.getBackgroundResource());

        contactToggle.setChecked(feature.getValue().getRealBoolean());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(50),
                Utils.convertDpToPx(50));
        contactToggle.setLayoutParams(layoutParams);

        this.addViewToMainArea(contactToggle);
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

    @Override
    public void invalidateView() {
        super.invalidateView();
        // contactToggle is set only by init; calling this before setWidgetData throws a
        // NullPointerException.
        contactToggle.invalidate();
    }

}
