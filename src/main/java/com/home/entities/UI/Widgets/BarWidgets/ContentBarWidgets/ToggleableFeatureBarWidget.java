/*
 * Builds a bar widget whose content area holds one bordered frame: a view supplied by a subclass
 * through getFeatureView, with the feature's name beneath it. setWidgetData first lets the
 * superclass store the data and then runs init, which reads that stored data as FeatureWidgetData.
 * So init depends on super.setWidgetData having already set widgetData. Subclasses only supply the
 * feature view, and can style the name through featureNameTextView.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public abstract class ToggleableFeatureBarWidget extends FeatureBarWidget {

    private LinearLayout featureContainerLayout;

    protected TextView featureNameTextView;

    /**
     * Fixed frame size, converted from 120 by 80 dp to pixels once per instance; the feature view
     * and the name label must fit inside it.
     */
    private final int FRAME_WIDTH = Utils.convertDpToPx(120);

    private final int FRAME_HEIGHT = Utils.convertDpToPx(80);

    public ToggleableFeatureBarWidget(Context context) {
        super(context);
    }

    public ToggleableFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleableFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        super.setWidgetData(widgetData);
        // Runs after the superclass call so that widgetData is already set when init casts it.
        init();
    }

    private void init() {
        // The cast assumes the data is a FeatureWidgetData; other WidgetData types fail here with
        // a ClassCastException.
        FeatureWidgetData featureWidgetData = (FeatureWidgetData) widgetData;

        featureNameTextView = new TextView(context);
        featureNameTextView.setText(featureWidgetData.getName());
        featureNameTextView.setHeight(Utils.convertDpToPx(25));
        featureNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        featureNameTextView.setTextColor(Color.WHITE);
        featureNameTextView.setMaxLines(1);
        featureNameTextView.setSingleLine(true);
        featureNameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // Border of 1 dp and 5 dp rounded corners, drawn over a transparent fill, so the bar's own
        // background shows through the frame.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(Utils.convertDpToPx(1), getResources().getColor(R.color.md_white));
        gd.setCornerRadius(Utils.convertDpToPx(5));
        gd.setColor(getResources().getColor(R.color.zxing_transparent));

        featureContainerLayout = new LinearLayout(context);
        featureContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(FRAME_WIDTH, FRAME_HEIGHT));
        featureContainerLayout.setBackgroundDrawable(gd);
        featureContainerLayout.setOrientation(LinearLayout.VERTICAL);
        featureContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View featureView = getFeatureView();
        // The subclass's view must already carry LinearLayout.LayoutParams; only its top (10 dp)
        // and bottom (5 dp) margins are replaced, and its left and right margins are kept.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) featureView.getLayoutParams();
        params.setMargins(params.leftMargin, Utils.convertDpToPx(10), params.rightMargin, Utils.convertDpToPx(5));
        featureView.setLayoutParams(params);
        featureContainerLayout.addView(featureView);

        featureContainerLayout.addView(featureNameTextView);

        // Empties the content area before the new frame goes in, so the frame is what it ends up
        // showing.
        clearContentArea();
        setContentAreaGravity(Gravity.CENTER);
        addViewToContentArea(featureContainerLayout);
    }

    protected abstract View getFeatureView();
}
