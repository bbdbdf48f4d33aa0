/*
 * Shows a device's RMS history as a filled line chart inside a bar widget. setWidgetData checks
 * the data type, hands it to the parent, paints the widget white and then calls init. init builds
 * a new chart, places it in the content area at once and asks DevicesLogManager for the values of
 * the logical device. The chart stays empty until the asynchronous reply arrives; the success
 * callback then moves to the main thread to attach the entries and x labels and redraw. Each
 * setWidgetData call builds a fresh chart.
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
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.RMSFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DevicesLogManager;
import com.home.smarthome.R;

import java.util.ArrayList;

public class RMSGraphFeatureBarWidget extends FeatureBarWidget {
    private final int WIDGET_HEIGHT = 135; // DP
    private LineChart chart;
    /**
     * Passed straight to setMargins, which takes pixels, so the chart sits 10 px inside the
     * content area on every side.
     */
    private final int MARGIN = 10;

    public RMSGraphFeatureBarWidget(Context context) {
        super(context);
    }

    public RMSGraphFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RMSGraphFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // Rejects any other data type before the parent stores it, so the cast at the start of
        // init cannot fail.
        if (!(widgetData instanceof RMSFeatureWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be GraphChartFeatureWidgetData");
        }

        // Must run before init, which reads the inherited widgetData field and casts it to
        // RMSFeatureWidgetData.
        super.setWidgetData(widgetData);

        setWidgetBackgroundColor(R.color.md_white);

        init();
    }

    private void init() {
        final RMSFeatureWidgetData widgetData = (RMSFeatureWidgetData) this.widgetData;

        setWidgetHeight(WIDGET_HEIGHT);

        chart = new LineChart(context);
        chart.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams) chart.getLayoutParams()).setMargins(MARGIN, MARGIN, MARGIN, MARGIN);

        chart.setDescription("My Chart");
        chart.animateXY(750, 750);

        // Only the left axis shows value labels; the right axis, which the data set is bound to
        // below, draws no labels, grid or line.
        chart.getAxisLeft().setDrawLabels(true);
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
        chart.setDoubleTapToZoomEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.setBackgroundColor(context.getResources().getColor(R.color.md_white));

        // Starts with no entries; the callback fills it later through setYVals. Line, fill and
        // circle colors all come from the widget data's background color resource, and per-point
        // circles are turned off.
        final LineDataSet data = new LineDataSet(new ArrayList<Entry>(), context.getResources().getString(R.string.rms));
        data.setDrawFilled(true);
        data.setFillColor(context.getResources().getColor(widgetData.getBgColorResId()));
        data.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.setColor(context.getResources().getColor(widgetData.getBgColorResId()));
        data.setCircleColor(context.getResources().getColor(widgetData.getBgColorResId()));
        data.setDrawCircles(false);
        data.setHighLightColor(context.getResources().getColor(R.color.md_brown_900));

        // As read below, index 0 of the result holds the Entry list for the y values and index 1
        // the String list of x labels; a null result leaves the chart empty.
        DevicesLogManager.getInstance().getRMSValues(widgetData.getLogicalDeviceWidgetData().getId(), new Utils.ResponseCallback<ArrayList<Object>>() {
            @Override
            public void onSuccess(final ArrayList<Object> data2) {
                if (data2 != null) {
                    // The reply may arrive off the UI thread, and Android views may only be
                    // changed on the main thread, so the chart update is posted to the main
                    // looper.
                    final Handler handler = new Handler(context.getMainLooper());
                    final Runnable r = new Runnable() {
                        public void run() {
                            data.setYVals((ArrayList<Entry>) data2.get(0));
                            LineData dataI = new LineData((ArrayList<String>) data2.get(1), data);
                            // Returns an empty string for every point, so no value text is drawn
                            // above the line.
                            dataI.setValueFormatter(new ValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                    return "";
                                }
                            });
                            chart.setData(dataI);
                            chart.invalidate();
                        }
                    };

                    handler.post(r);
                }
            }

            @Override
            public void onFailure(ArrayList<Object> data) {

            }
        });

        // Runs right after the request is sent, so the empty chart is shown first and filled when
        // the posted update runs.
        clearContentArea();
        addViewToContentArea(chart);
    }
}
