/*
 * Shows a feature toggle as a 40 dp button whose state drives the feature's on/off value and the
 * bar's label. setWidgetData checks the type, stores the data through the parent and calls init.
 * init names the widget with the enabled or disabled string for the current value and shows it in
 * the inherited name text view. getFeatureView builds the button from the current value; each real
 * change writes the new value to the ToggleFeature and runs init again to update the label.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.ToggleFeature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ToggleFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class ToggleFeatureBarWidget extends ToggleableFeatureBarWidget {
    private ToggleButton toggleToggle;

    public ToggleFeatureBarWidget(Context context) {
        super(context);
    }

    public ToggleFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof ToggleFeatureWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be ToggleFeatureWidgetData");
        }

        super.setWidgetData(widgetData);

        init();
    }

    private void init() {
        ToggleFeatureWidgetData widgetData = (ToggleFeatureWidgetData) this.widgetData;

        // getRealBoolean picks the label key; the chosen string is also stored as the widget
        // data's name.
        if ((((ToggleFeature) widgetData.getFeature())).getValue().getRealBoolean()) {
            widgetData.setName(StringHolder.getInstance().getString("toggle_enabled"));
        } else {
            widgetData.setName(StringHolder.getInstance().getString("toggle_disabled"));
        }

        // Uses the inherited text view, which must already exist when setWidgetData calls init.
        featureNameTextView.setText(widgetData.getName());
    }

    @Override
    protected View getFeatureView() {
        final ToggleFeature feature = ((ToggleFeature) (((ToggleFeatureWidgetData) widgetData).getFeature()));

        toggleToggle = new ToggleButton(context);
        // All three texts are emptied so only the selector background shows the state.
        toggleToggle.setText("");
        toggleToggle.setTextOff("");
        toggleToggle.setTextOn("");
        toggleToggle.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDpToPx(40), Utils.convertDpToPx(40)));
        toggleToggle.setBackgroundResource(R.drawable.shuffle_selector);
        // Set before the listener is attached, so building the view does not write to the feature.
        toggleToggle.setChecked(feature.getValue().getRealBoolean());
        toggleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early when the feature already holds this state, so a setChecked call
                // matching the stored value neither writes the feature nor renames the widget.
                if (feature.getValue().getRealBoolean() == isChecked) return;

                feature.setValue(BitType.fromBoolean(isChecked));

                // Rebuilds the label from the value just written.
                init();
            }
        });

        return toggleToggle;
    }
}
