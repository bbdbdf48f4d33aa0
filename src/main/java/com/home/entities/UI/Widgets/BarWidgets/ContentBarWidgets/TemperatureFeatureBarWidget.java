/*
 * Shows a single row with a red temperature icon followed by the current temperature text in a
 * short white bar widget. setWidgetData checks the data type, stores it through the parent, sets
 * the white background and calls init, which builds both views and places them in a horizontal
 * content area. The text is read once in init, so a new value appears only after setWidgetData
 * runs again.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.Features.TemperatureFeature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.TemperatureFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class TemperatureFeatureBarWidget extends FeatureBarWidget {
    private final int WIDGET_HEIGHT = 45; // DP
    private final int CONTENT_AREA_SIZE_MARGIN = 15; // DP
    /**
     * The icon is square, 35 dp converted to pixels when the widget object is created.
     */
    private final int ICON_SIZE = Utils.convertDpToPx(35);
    private final int TEMPERATURE_DRAWABLE = R.drawable.temperature;

    private TextView currentTemperature;
    private ImageView temperatureIcon;

    public TemperatureFeatureBarWidget(Context context) {
        super(context);
    }

    public TemperatureFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof TemperatureFeatureWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be TemperatureFeatureWidgetData");
        }

        super.setWidgetData(widgetData);

        setWidgetBackgroundColor(R.color.md_white);

        init();
    }

    private void init() {
        final TemperatureFeature feature = (TemperatureFeature) (((TemperatureFeatureWidgetData) widgetData).getFeature());

        setWidgetHeight(WIDGET_HEIGHT);

        currentTemperature = new TextView(context);
        currentTemperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // The label string looked up by key, a space, then the feature's value as formatted by
        // textFormator(false).
        currentTemperature.setText(StringHolder.getInstance().getString("current_temperature") + " " + feature.textFormator(false));
        currentTemperature.setTextColor(getResources().getColor(R.color.md_red_500));
        currentTemperature.setGravity(Gravity.TOP);

        temperatureIcon = new ImageView(context);
        temperatureIcon.setLayoutParams(new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE));
        temperatureIcon.setImageResource(TEMPERATURE_DRAWABLE);
        // SRC_IN recolors the icon to the same red as the text while keeping its shape.
        temperatureIcon.setColorFilter(getResources().getColor(R.color.md_red_500), PorterDuff.Mode.SRC_IN);

        switchContentAreaToLinear();
        setContentAreaOrientation(LinearLayout.HORIZONTAL);

        setContentAreaGravity(Gravity.TOP, Gravity.CENTER_HORIZONTAL);

        // Margins are set only on the left and right; top and bottom stay 0.
        setContentAreaMargins(CONTENT_AREA_SIZE_MARGIN, 0, CONTENT_AREA_SIZE_MARGIN, 0);

        clearContentArea();
        // The icon is added before the text, so in the horizontal row it sits on the left.
        addViewToContentArea(temperatureIcon);
        addViewToContentArea(currentTemperature);
    }
}
