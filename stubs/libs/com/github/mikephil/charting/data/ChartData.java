// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** The x labels, the data set and the value formatter of a chart. */
public abstract class ChartData<T extends DataSet<?>> {
    final List<String> xVals;
    final T dataSet;
    ValueFormatter formatter;

    ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Called by the chart's onDraw. */
    public abstract void draw(Canvas canvas, int width, int height);
}
