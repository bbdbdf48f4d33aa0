// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }

    /** One bar per entry from zero to its value, then the value labels. */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        Plot plot = new Plot(xVals, dataSet.yVals, width, height);
        plot.legend(canvas, dataSet.label, dataSet.color);
        float half = plot.slot() * (1 - dataSet.barSpacePercent / 100f) / 2;
        for (BarEntry e : dataSet.yVals) {
            float x = plot.x(e.xIndex);
            plot.paint.setStyle(Paint.Style.FILL);
            plot.paint.setColor(dataSet.color);
            canvas.drawRect(x - half, Math.min(plot.y(e.val), plot.y(0)), x + half, Math.max(plot.y(e.val), plot.y(0)), plot.paint);
            plot.label(canvas, formatter, e);
        }
    }
}
