// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** The entries of a data set, drawn in one colour; this renderer has no highlight and a single, unlabelled y axis. */
public abstract class DataSet<E extends Entry> {
    List<E> yVals;
    final String label;
    int color = Color.DKGRAY;

    DataSet(List<E> yVals, String label) {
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

    public void setYVals(List<E> yVals) {
        this.yVals = yVals;
    }
}
