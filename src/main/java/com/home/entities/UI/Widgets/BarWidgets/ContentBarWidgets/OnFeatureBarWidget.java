/*
 * Shows an on/off feature as a styled switch that mirrors the feature's value and writes user
 * changes back to it. setWidgetData accepts only OnFeatureWidgetData. getFeatureView builds a new
 * MindoLifeSwitch on each call, makes its track partly transparent, and gives it a round thumb.
 * The thumb is filled white when checked, and filled with the bar's bgColorResId inside a white
 * ring when unchecked. It returns getRealSwitch() rather than the wrapper itself.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.OnFeature;
import com.home.entities.UI.Utils.MindoLifeSwitch;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.OnFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class OnFeatureBarWidget extends ToggleableFeatureBarWidget {

    private MindoLifeSwitch onSwitch;

    public OnFeatureBarWidget(Context context) {
        super(context);
    }

    public OnFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException
    {
        if(!(widgetData instanceof OnFeatureWidgetData))
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be OnFeatureWidgetData");

        super.setWidgetData(widgetData);
    }

    @Override
    protected View getFeatureView() {

        final OnFeature feature = (OnFeature) ((OnFeatureWidgetData)widgetData).getFeature();

        onSwitch = new MindoLifeSwitch(context);
        // A single space in place of each label keeps the switch from showing on/off text.
        onSwitch.setText(" ");
        onSwitch.setTextOn(" ");
        onSwitch.setTextOff(" ");
        onSwitch.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDpToPx(50), Utils.convertDpToPx(50)));

        // mutate keeps the colour filter and alpha from changing other users of the same track
        // drawable; 0xE5 is about 90% opacity.
        Drawable trackDrawable = onSwitch.getTrackDrawable().mutate();
        trackDrawable.setColorFilter(getResources().getColor(R.color.md_white), PorterDuff.Mode.MULTIPLY);
        trackDrawable.setAlpha(0xE5);
        onSwitch.setTrackDrawable(trackDrawable);

        StateListDrawable stateDrawable = new StateListDrawable();

        GradientDrawable uncheckedDrawable = new GradientDrawable();
        uncheckedDrawable.setColor(getResources().getColor(bgColorResId));

        // The thumb is 25 dp square below Lollipop and 24 dp from Lollipop on; the checked thumb
        // below uses the same sizes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            uncheckedDrawable.setSize(Utils.convertDpToPx(25), Utils.convertDpToPx(25));
        }
        else {
            uncheckedDrawable.setSize(Utils.convertDpToPx(24), Utils.convertDpToPx(24));
        }

        uncheckedDrawable.setShape(GradientDrawable.OVAL);
        uncheckedDrawable.setStroke(Utils.convertDpToPx(1), getResources().getColor(R.color.md_white));

        GradientDrawable checkedDrawable = new GradientDrawable();
        checkedDrawable.setColor(getResources().getColor(R.color.md_white));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            checkedDrawable.setSize(Utils.convertDpToPx(25), Utils.convertDpToPx(25));
        }
        else {
            checkedDrawable.setSize(Utils.convertDpToPx(24), Utils.convertDpToPx(24));
        }

        checkedDrawable.setShape(GradientDrawable.OVAL);

        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything, so the checked entry must be added before it.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateDrawable.addState(new int[]{}, uncheckedDrawable);
        onSwitch.setThumbDrawable(stateDrawable);

        // The initial state is set before the listener is attached, so showing the current value
        // does not write it back.
        onSwitch.setChecked(feature.getValue().getBoolean());
        onSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Returns early when the feature already holds isChecked, so only a real change
                // reaches setValue.
                if(feature.getValue().getRealBoolean() == isChecked)
                    return;

                feature.setValue(BitType.fromBoolean(isChecked));
            }
        });

        // The inner switch from getRealSwitch is what the parent places, not the MindoLifeSwitch
        // wrapper.
        return onSwitch.getRealSwitch();
    }
}
