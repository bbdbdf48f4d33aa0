/*
 * Shows motion log values for a logical device as a bar chart on a white card. setWidgetData
 * checks the type, passes the data up, sets the background colour and calls init. init builds an
 * empty chart with no labels, adds it to the content area and asks DevicesLogManager for the
 * device's log values. The result is posted to a Handler on the context's main looper, so the data
 * set is filled and the chart redrawn on the UI thread, whatever thread the callback runs on.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.GraphChartFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DevicesLogManager;
import com.home.smarthome.R;

import java.util.ArrayList;

public class MotionGraphFeatureBarWidget extends FeatureBarWidget {

    private final int WIDGET_HEIGHT = 135;
    /**
     * MARGIN goes to setMargins unconverted, so it is in pixels, not dp.
     */
    private final int MARGIN = 10;
    private BarChart chart;

    public MotionGraphFeatureBarWidget(Context context) {
        super(context);
    }

    public MotionGraphFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionGraphFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException
    {
        if(!(widgetData instanceof GraphChartFeatureWidgetData))
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be GraphChartFeatureWidgetData");

        super.setWidgetData(widgetData);
        setWidgetBackgroundColor(R.color.md_white);
        init();
    }

    private void init() {

        final GraphChartFeatureWidgetData widgetData = (GraphChartFeatureWidgetData)this.widgetData;

        setWidgetHeight(WIDGET_HEIGHT);

        chart = new BarChart(context);
        chart.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams) chart.getLayoutParams()).setMargins(MARGIN,MARGIN,MARGIN,MARGIN);
        chart.setDescription("My Chart");

        // Animates both axes over 750 ms each.
        chart.animateXY(750, 750);

        // Hides the labels, grid lines and axis lines on both Y axes and the X axis, so only the
        // bars are drawn.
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

        // init DataSet
        final BarDataSet data = new BarDataSet(new ArrayList<BarEntry>(),context.getResources().getString(R.string.motion));
        data.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.setColor(context.getResources().getColor(R.color.md_pink_500));
        data.setHighLightColor(context.getResources().getColor(R.color.md_pink_900));
        // A bar space of 0 percent makes neighbouring bars touch.
        data.setBarSpacePercent(0.0f);

        // download data
        DevicesLogManager.getInstance().getLogValues(widgetData.getLogicalDeviceWidgetData().getId(), new Utils.ResponseCallback<ArrayList<Object>>() {
            @Override
            public void onSuccess(ArrayList<Object> result) {
                // A null result is ignored, and onFailure does nothing, so in both cases the chart
                // stays empty.
                if(result != null) {
                    final ArrayList<Object> finalResult = result;
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The result is read by position: index 0 holds the bar entries and
                            // index 1 the x labels as strings; the unchecked casts fail if that
                            // layout differs.
                            data.setYVals((ArrayList<BarEntry>) finalResult.get(0));

                            BarData d = new BarData((ArrayList<String>) finalResult.get(1), data);
                            // Returning an empty string hides the value text drawn over each bar.
                            d.setValueFormatter(new ValueFormatter() {
                                @Override
                                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                                    return "";
                                }
                            });

                            chart.setData(d);
                            // invalidate makes the chart redraw with the new data.
                            chart.invalidate();
                        }
                    });
                }
            }

            @Override
            public void onFailure(ArrayList<Object> result) {

            }
        });

        // add elements to content area
        clearContentArea();
        addViewToContentArea(chart);
    }
}
