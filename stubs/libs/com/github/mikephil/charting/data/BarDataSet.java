// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** Bars are drawn in one colour; this renderer has no highlight and a single, unlabelled y axis. */
public class BarDataSet {
    List<BarEntry> yVals;
    final String label;
    int color = Color.DKGRAY;
    float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setYVals(List<BarEntry> yVals) {
        this.yVals = yVals;
    }
}
