// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Drawn as straight segments; this renderer has no highlight, no cubic curves and no circle holes. */
public class LineDataSet extends DataSet<Entry> {
    int circleColor = Color.DKGRAY;
    int fillColor = Color.DKGRAY;
    int fillAlpha = 85;
    float circleRadius = 4f;
    boolean drawCircles = true;
    boolean drawFilled;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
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
