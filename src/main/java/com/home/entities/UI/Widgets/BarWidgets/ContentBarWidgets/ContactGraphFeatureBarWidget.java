/*
 * Shows a logical device's log as a bar chart inside a content bar widget. setWidgetData accepts
 * only GraphChartFeatureWidgetData, lets the parent classes apply name, icon and background,
 * forces a white background and then builds the chart. The chart goes into the content area at
 * once with an empty data set. The device's log values are then requested from DevicesLogManager,
 * and when they arrive the bars and x-axis labels are filled in on the main thread. A failed or
 * null fetch leaves the chart empty.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.GraphChartFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DevicesLogManager;
import com.home.smarthome.R;

import java.util.ArrayList;

public class ContactGraphFeatureBarWidget extends FeatureBarWidget {

    /**
     * Passed to setWidgetHeight, which treats it as dp and converts it to pixels.
     */
    private final int WIDGET_HEIGHT = 135;
    /**
     * Used directly as pixel margins on the chart, with no dp conversion.
     */
    private final int MARGIN = 10;

    private BarChart chart;

    public ContactGraphFeatureBarWidget(Context context) {
        super(context);
    }

    public ContactGraphFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactGraphFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws WidgetParameterException {
        // Checked before super so a wrong type fails before any field or view is changed.
        if(!(widgetData instanceof GraphChartFeatureWidgetData)) {
            throw new WidgetParameterException("Wrong WidgetData type - should be GraphChartFeatureWidgetData");
        }

        super.setWidgetData(widgetData);

        // Applied after super because the parent chain sets the background from the widget data's
        // own colour.
        setWidgetBackgroundColor(R.color.md_white);

        // init reads this.widgetData, so it must run after super has stored it.
        init();
    }

    private void init() {
        final GraphChartFeatureWidgetData widgetData =
                (GraphChartFeatureWidgetData)this.widgetData;

        // Also records the height and redraws the background shape at the new size.
        setWidgetHeight(WIDGET_HEIGHT);

        chart = new BarChart(context);
        chart.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
            .MATCH_PARENT));

        ((LayoutParams)(chart.getLayoutParams())).setMargins(MARGIN, MARGIN, MARGIN, MARGIN);

        chart.setDescription("My Chart");
        chart.animateXY(750, 750);
        // Both Y axes are hidden completely; the X axis keeps its labels and loses only its grid
        // and axis line.
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setDescription("");
        chart.setDoubleTapToZoomEnabled(false);
        chart.setBackgroundColor(context.getResources().getColor(R.color.md_white));

        // Starts with no entries; the bars are filled in once the log request returns.
        final BarDataSet data = new BarDataSet(new ArrayList<BarEntry>(), context.getResources()
            .getString(R.string.contact));
        // Bound to the right axis, whose labels and lines are hidden above, so only the bars show.
        data.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.setColor(context.getResources().getColor(R.color.md_brown_500));
        data.setHighLightColor(context.getResources().getColor(R.color.md_brown_900));
        // Zero spacing makes adjacent bars touch.
        data.setBarSpacePercent(0f);

        DevicesLogManager.getInstance().getLogValues(
            widgetData.getLogicalDeviceWidgetData().getId(),
            new Utils.ResponseCallback<ArrayList<Object>>() {
                @Override
                public void onSuccess(final ArrayList<Object> dataWeHaveGot) {
                    // A null result is dropped, so the chart keeps its empty data set.
                    if(dataWeHaveGot != null) {
                        // The chart is changed only from the main looper, so the Android UI-thread
                        // rule holds whichever thread runs the callback.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Index 0 holds the bar entries, index 1 the x-axis labels
                                data.setYVals(((ArrayList<BarEntry>)dataWeHaveGot.get(0)));

                                BarData barData = new BarData(((ArrayList<String>)dataWeHaveGot.
                                    get(1)), data);

                                barData.setValueFormatter(new ValueFormatter() {
                                    @Override
                                    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                                    ViewPortHandler viewPortHandler) {
                                        // An empty string for every value keeps numbers from being
                                        // drawn over the bars.
                                        return "";
                                    }
                                });

                                chart.setData(barData);
                                // Forces a redraw so the new data shows without waiting for
                                // another layout pass.
                                chart.invalidate();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(ArrayList<Object> errorData) {

                }
            }
        );

        // Clearing first means a repeated setWidgetData call leaves one chart, not a stack of
        // them.
        clearContentArea();
        addViewToContentArea(chart);
    }

}
