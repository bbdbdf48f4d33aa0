/*
 * Motion-sensor tile that shows the main motion feature as a disabled toggle with no text in a
 * logical device tile. The superclass clears the main area and sets up the name and buttons. After
 * setWidgetData, redraw or redrawFromNew returns from the superclass, the local init adds a new
 * toggle, so rebuilds do not stack toggles.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.Features.MotionFeature;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MotionFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class LogicalSensorTileWidget extends LogicalDeviceTileWidget {

    /**
     * Replaced on every init, and null until widget data has been set.
     */
    protected ToggleButton motionToggle;

    public LogicalSensorTileWidget(Context context) {
        super(context);
    }

    public LogicalSensorTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalSensorTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof LogicalSensorWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalSensorWidgetData.");
        }
        super.setWidgetData(widgetData);
        this.init();
    }

    private void init() {
        final LogicalSensorWidgetData widgetData = (LogicalSensorWidgetData)this.widgetData;
        // The main feature must be a MotionFeature and the factory result a
        // MotionFeatureWidgetData, or these casts throw ClassCastException.
        MotionFeature feature = (MotionFeature)widgetData.getMainFeature();
        MotionFeatureWidgetData motionWidgetData = (MotionFeatureWidgetData)FeatureWidgetDataFactory.Create(feature);

        this.motionToggle = new ToggleButton(this.context);
        motionToggle.setText("");
        motionToggle.setTextOff("");
        motionToggle.setTextOn("");
        // Disabled and blank so the toggle acts purely as a state indicator drawn by its
        // background.
        motionToggle.setEnabled(false);
        motionToggle.setBackgroundResource(motionWidgetData.getBackgroundResource());

        motionToggle.setChecked(feature.getValue().getRealBoolean());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(50),
                Utils.convertDpToPx(50));
        motionToggle.setLayoutParams(layoutParams);

        this.addViewToMainArea(motionToggle);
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
        // Set only by init, so calling this before setWidgetData throws a NullPointerException.
        motionToggle.invalidate();
    }

}
