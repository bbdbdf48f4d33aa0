// Stand-in for MPAndroidChart 2.x's LineChart: own code, a plain View that draws its data as a polyline; only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.LineData;

/** No highlight, drag or scale: those settings are accepted and not used. */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }
}
