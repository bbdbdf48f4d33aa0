// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** Drawn as straight segments; this renderer has no highlight, no cubic curves and no circle holes. */
public class LineDataSet {
    List<Entry> yVals;
    final String label;
    int color = Color.DKGRAY;
    int circleColor = Color.DKGRAY;
    int fillColor = Color.DKGRAY;
    int fillAlpha = 85;
    float circleRadius = 4f;
    boolean drawCircles = true;
    boolean drawFilled;

    public LineDataSet(List<Entry> yVals, String label) {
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

    public void setYVals(List<Entry> yVals) {
        this.yVals = yVals;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = Math.max(0, Math.min(255, alpha));
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }
}
