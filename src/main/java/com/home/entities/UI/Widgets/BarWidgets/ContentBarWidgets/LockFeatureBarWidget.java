/*
 * Shows a lock feature as a 40 dp icon toggle whose checked state mirrors the feature's value and
 * writes user changes back to it. setWidgetData accepts only LockFeatureWidgetData, then the
 * parent repeats its own FeatureWidgetData check. getFeatureView overrides a hook of the
 * toggleable parent; each call builds a new ToggleButton and keeps it in lockToggle.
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
import com.home.entities.Features.LockFeature;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.LockFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class LockFeatureBarWidget extends ToggleableFeatureBarWidget {

    private ToggleButton lockToggle;

    public LockFeatureBarWidget(Context context) {
        super(context);
    }

    public LockFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException
    {
        // Null fails instanceof as well, so it is rejected here before the parent checks run.
        if(!(widgetData instanceof LockFeatureWidgetData))
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LockFeatureWidgetData");

        super.setWidgetData(widgetData);
    }

    @Override
    protected View getFeatureView() {

        final LockFeature feature = (LockFeature) ((LockFeatureWidgetData)widgetData).getFeature();

        lockToggle = new ToggleButton(context);
        // All three texts are empty, so only the locker_selector background shows the locked or
        // unlocked state.
        lockToggle.setText("");
        lockToggle.setTextOff("");
        lockToggle.setTextOn("");
        lockToggle.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDpToPx(40),Utils.convertDpToPx(40)));
        lockToggle.setBackgroundResource(R.drawable.locker_selector);
        // The initial state is set before the listener is attached, so showing the current value
        // does not write it back to the feature.
        lockToggle.setChecked(feature.getValue().getBoolean());

        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Returns early when the feature already holds isChecked, so only a real change
                // reaches setValue.
                if(feature.getValue().getRealBoolean() == isChecked)
                    return;

                feature.setValue(BitType.fromBoolean(isChecked));
            }
        });

        return lockToggle;
    }
}
