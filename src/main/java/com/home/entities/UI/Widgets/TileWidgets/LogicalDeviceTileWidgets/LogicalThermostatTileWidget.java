/*
 * Shows a thermostat logical device's temperature in a tile. setWidgetData checks the data type
 * and then calls init, which reads the main feature as a temperature feature and builds a
 * white-outlined 90x40 dp rounded box holding one line of text. The box is added to the main area.
 * The text is the feature's status string at 20 sp when the feature reports null, and the
 * formatted temperature at 25 sp otherwise. redraw and redrawFromNew let the superclass rebuild
 * first and then run init again, so the fields always point at the newest views.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.Features.TemperatureFeature;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalThermostatWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

/**
 * Logical device thermostat widget
 */
public class LogicalThermostatTileWidget extends LogicalDeviceTileWidget {
    /**
     * Box around the temperature text, replaced by a new instance on every init.
     */
    protected RelativeLayout tempLayout;
    /**
     * Used by invalidateView, so it stays null until setWidgetData or a redraw has run init.
     */
    protected TextView tempTextView;

    public LogicalThermostatTileWidget(Context context) {
        super(context);
    }

    public LogicalThermostatTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalThermostatTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // This check makes the cast to LogicalThermostatWidgetData in init succeed; it says
        // nothing about the type of the main feature.
        if (!(widgetData instanceof LogicalThermostatWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalThermostatWidgetData.");
        }
        super.setWidgetData(widgetData);
        init();
    }

    private void init(){
        // The cast assumes the thermostat data's main feature is a TemperatureFeature; any other
        // feature type throws ClassCastException here.
        TemperatureFeature tf = (TemperatureFeature)((LogicalThermostatWidgetData)widgetData).getMainFeature();

        // init gui
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT); // transparent fill
        // A 2 dp white outline with 5 dp corners over a transparent fill, so the tile background
        // shows through the box.
        gd.setStroke(Utils.convertDpToPx(2), Color.WHITE);
        gd.setSize(Utils.convertDpToPx(90), Utils.convertDpToPx(40));
        gd.setCornerRadius(Utils.convertDpToPx(5));

        // temperature display
        tempLayout = new RelativeLayout(context);
        tempLayout.setLayoutParams(new RelativeLayout.LayoutParams(Utils.convertDpToPx(90),Utils.convertDpToPx(40)));
        tempLayout.setBackgroundDrawable(gd);
        tempLayout.setGravity(Gravity.CENTER);
        tempTextView = new TextView(context);
        tempTextView.setTextColor(Color.WHITE);
        tempTextView.setGravity(14);
        tempTextView.setMaxLines(1);
        tempTextView.setText(tf.textFormator(false));
        // A null feature has no temperature to format, so its status string is shown in a smaller
        // size to fit the 90 dp box.
        if(tf.isNull()){
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            tempTextView.setText(tf.getStrStatus());
        }
        else {
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            tempTextView.setText(tf.textFormator(false));
        }

        // setElevation exists only from API 21; with a strict greater-than the 10 dp shadow is
        // applied on API 22 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            tempLayout.setElevation(Utils.convertDpToPx(10));
        }
        tempLayout.addView(tempTextView);
        addViewToMainArea(tempLayout);
    }

    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();
        // The superclass redraws first, then init builds a new temperature box and adds it to the
        // main area.
        init();
    }

    @Override
    public void redrawFromNew(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        super.redrawFromNew(widgetData);
        init();
    }

    @Override
    public void invalidateView() {
        super.invalidateView();
        // Requires init to have run, since tempTextView is only assigned there.
        tempTextView.invalidate();
    }
}
