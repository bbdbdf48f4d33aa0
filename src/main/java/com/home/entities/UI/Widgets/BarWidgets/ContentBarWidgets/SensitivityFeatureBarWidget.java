/*
 * Lets the user set a sensitivity value with a seek bar under a live text readout, in a
 * pink-tinted bar widget. setWidgetData checks the type, stores the data through the parent and
 * calls init. init lays out the icon and name in the top area and a vertical content area holding
 * the text above the bar. The bar's listener keeps the last progress, refreshes the text on every
 * change and writes the value to the SensitivityFeature only when a touch starts or ends.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.Features.SensitivityFeature;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPink;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.SensitivityFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class SensitivityFeatureBarWidget extends FeatureBarWidget {
    private final int WIDGET_HEIGHT = 135; // DP
    private final int TOP_AREA_MARGIN = 18; // DP
    private final int CONTENT_AREA_TOP_MARGIN = 55; // DP
    /**
     * These pixel sizes are converted once, when the widget object is created, while the DP
     * constants above are handed to the parent's setters unconverted.
     */
    private final int SEEKBAR_WIDTH = Utils.convertDpToPx(270);
    private final int SEEKBAR_HEIGHT = Utils.convertDpToPx(50);
    private final int PRECENTAGE_TEXT_VIEW_LEFT_MARGIN = Utils.convertDpToPx(45);

    private SeekBar seekbar;
    private TextView precentage;
    private MaterialDesignColorPink widgetColorPalette = new MaterialDesignColorPink();

    public SensitivityFeatureBarWidget(Context context) {
        super(context);
    }

    public SensitivityFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensitivityFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof SensitivityFeatureWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be SensitivityFeatureWidgetData");
        }

        super.setWidgetData(widgetData);

        init();
    }

    private void init() {
        // Relies on the feature inside SensitivityFeatureWidgetData being a SensitivityFeature;
        // any other type throws ClassCastException here.
        final SensitivityFeature feature = (SensitivityFeature) (((SensitivityFeatureWidgetData) widgetData).getFeature());

        setWidgetHeight(WIDGET_HEIGHT);

        setTopAreaMargins(TOP_AREA_MARGIN, TOP_AREA_MARGIN, 0, 0);

        setTopAreaGravity(Gravity.START, Gravity.TOP);

        setIconVisibility(true);

        setWidgetNameTextVisibility(true);
        setWidgetNameTextSizeSP(23);

        precentage = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a left margin, so the readout starts 45 dp in from the content area's left edge.
        llp.setMargins(PRECENTAGE_TEXT_VIEW_LEFT_MARGIN, 0, 0, 0);

        precentage.setLayoutParams(llp);
        precentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        precentage.setTextColor(Color.WHITE);
        precentage.setMaxLines(1);
        precentage.setSingleLine(true);
        precentage.setGravity(Gravity.START);
        // Initial text comes from the stored value; the listener later switches to the formatter
        // that takes an explicit progress.
        precentage.setText(feature.textFormator(false));

        seekbar = new SeekBar(context);
        seekbar.setLayoutParams(new LinearLayout.LayoutParams(SEEKBAR_WIDTH, SEEKBAR_HEIGHT));
        Drawable progressDrawable = seekbar.getProgressDrawable();
        // SRC_IN keeps the drawable's shape and replaces its colors with pink 900; the thumb gets
        // the same tint below.
        progressDrawable.setColorFilter(getResources().getColor(R.color.md_pink_900), PorterDuff.Mode.SRC_IN);
        seekbar.setProgressDrawable(progressDrawable);
        ColorDrawable indeterminateProgressIcon = new ColorDrawable();
        indeterminateProgressIcon.setColorFilter(getResources().getColor(R.color.md_white), PorterDuff.Mode.SRC_IN);
        seekbar.setIndeterminateDrawable(indeterminateProgressIcon);
        seekbar.getThumb().setColorFilter(getResources().getColor(R.color.md_pink_900), PorterDuff.Mode.SRC_IN);
        // The bar runs from the SeekBar default of 0 up to the range end; with an end of 100 and a
        // stored value of 40 the thumb starts at 40 percent of the width.
        seekbar.setMax(feature.getRange().getEndRange());
        seekbar.setProgress(feature.getValue());

        // Attached after setProgress, so the initial progress does not reach the listener.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen, seeded with the stored value so a touch that moves nothing
            // writes back the same value.
            int progress = feature.getValue();


            @Override
            public void onProgressChanged(SeekBar seekBar, final int progressValue, boolean fromUser) {
                // Changes from code as well as from the user land here, but they only update the
                // text; the feature is written in the touch callbacks.
                progress = progressValue;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        precentage.setText(feature.textFormator(true, progressValue));
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Writes the value held before the drag, so a drag from 40 to 75 stores 40 here
                // and 75 when the touch stops.
                feature.setValue(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                feature.setValue(progress);
            }
        });

        // The content area is switched to a linear layout before its orientation, margins and
        // gravity are set; the text is added before the bar, so it sits above it.
        switchContentAreaToLinear();
        setContentAreaOrientation(LinearLayout.VERTICAL);

        setContentAreaMargins(0, CONTENT_AREA_TOP_MARGIN, 0, 0);

        setContentAreaGravity(Gravity.TOP, Gravity.CENTER_HORIZONTAL);

        clearContentArea();
        addViewToContentArea(precentage);
        addViewToContentArea(seekbar);
    }
}
