/*
 * Draws a device's temperature log as a smooth, filled red line chart in a bar widget.
 * setWidgetData checks the type, stores the data through the parent, paints the widget white and
 * calls init. init builds a new chart, shows it empty in the content area and requests the log
 * values for the logical device. When a non-null reply arrives, the update is posted to the main
 * thread, where entries and x labels are attached and the chart is redrawn with whole-number point
 * labels. Touch highlighting and double-tap zoom are off.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.GraphChartFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DevicesLogManager;
import com.home.smarthome.R;

import java.util.ArrayList;

public class TemperatureGraphFeatureBarWidget extends FeatureBarWidget {
    private final int WIDGET_HEIGHT = 135; // DP
    private LineChart chart;

    /**
     * Pixel margin applied to all four sides of the chart's layout params.
     */
    private final int MARGIN = 10;

    public TemperatureGraphFeatureBarWidget(Context context) {
        super(context);
    }

    public TemperatureGraphFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureGraphFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // The check matches the cast in init, so any other data type fails here with a widget
        // exception instead of a ClassCastException later.
        if (!(widgetData instanceof GraphChartFeatureWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be GraphChartFeatureWidgetData");
        }

        super.setWidgetData(widgetData);

        setWidgetBackgroundColor(R.color.md_white);

        init();
    }

    private void init() {
        final GraphChartFeatureWidgetData widgetData = (GraphChartFeatureWidgetData) this.widgetData;

        setWidgetHeight(WIDGET_HEIGHT);

        chart = new LineChart(context);
        // Captured by the callback so the reply updates the chart made in this call, even if a
        // later init has replaced the chart field in the meantime.
        final LineChart requestChart = chart;
        chart.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams) chart.getLayoutParams()).setMargins(MARGIN, MARGIN, MARGIN, MARGIN);

        chart.setDescription("My Chart");
        chart.animateXY(1000, 1000);

        // All axis labels, grid lines and axis lines are hidden, so only the line, its fill and
        // the point values show.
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
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);

        chart.setBackgroundColor(context.getResources().getColor(R.color.md_white));

        // Empty at first; the callback swaps in the received entries. The data set is bound to the
        // right axis and drawn with cubic smoothing, radius-1 circles without holes and a red
        // fill.
        final LineDataSet data = new LineDataSet(new ArrayList<Entry>(), context.getResources().getString(R.string.temperature));
        data.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.setCircleRadius(1f);
        data.setDrawCircleHole(false);
        data.setDrawCubic(true);
        data.setDrawFilled(true);
        data.setFillAlpha(1000);
        data.setColor(context.getResources().getColor(R.color.md_red_500));
        data.setHighLightColor(context.getResources().getColor(R.color.md_red_900));
        data.setCircleColor(context.getResources().getColor(R.color.md_red_500));
        data.setFillColor(context.getResources().getColor(R.color.md_red_500));

        // As read below, index 0 of the reply holds the Entry list and index 1 the String x
        // labels; a null reply leaves the chart empty.
        DevicesLogManager.getInstance().getLogValues(widgetData.getLogicalDeviceWidgetData().getId(), new Utils.ResponseCallback<ArrayList<Object>>() {
            @Override
            public void onSuccess(final ArrayList<Object> data2) {
                if (data2 != null) {
                    // Views must be changed on the main thread, and the reply may come from
                    // another thread, so the update is posted to the main looper.
                    final Handler handler = new Handler(context.getMainLooper());
                    final Runnable r = new Runnable() {
                        public void run() {
                            data.setYVals((ArrayList<Entry>) data2.get(0));
                            LineData dataI = new LineData((ArrayList<String>) data2.get(1), data);
                            dataI.setValueFormatter(new ValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                    // Casting to int drops the fraction toward zero: 21.7 shows as
                                    // 21 and -3.6 as -3.
                                    return (int) value + "";
                                }
                            });
                            requestChart.setData(dataI);
                            requestChart.invalidate();
                        }
                    };

                    handler.post(r);
                }
            }

            @Override
            public void onFailure(ArrayList<Object> data) {

            }
        });

        // The chart is added right away, before any data arrives.
        clearContentArea();
        addViewToContentArea(chart);
    }
}
