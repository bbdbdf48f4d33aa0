// Stand-in for MPAndroidChart 2.x's BarChart: own code, a plain View that draws its data as bars; only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }
}
