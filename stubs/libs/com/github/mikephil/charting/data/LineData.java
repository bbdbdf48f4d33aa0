// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }

    /** A polyline through the entries, its fill and circles, then the value labels. */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        List<Entry> entries = dataSet.yVals;
        Plot plot = new Plot(xVals, entries, width, height);
        // Only the data set's label is drawn, as plain text at the top left; MPAndroidChart
        // instead draws a legend entry with a colour form, by default below the chart on the left.
        plot.legend(canvas, dataSet.label, dataSet.color);
        if (entries.isEmpty())
            return;
        Path line = new Path();
        line.moveTo(plot.x(entries.get(0).xIndex), plot.y(entries.get(0).val));
        for (Entry e : entries)
            line.lineTo(plot.x(e.xIndex), plot.y(e.val));
        Paint paint = plot.paint;
        if (dataSet.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(plot.x(entries.get(entries.size() - 1).xIndex), plot.y(0));
            fill.lineTo(plot.x(entries.get(0).xIndex), plot.y(0));
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dataSet.fillColor);
            paint.setAlpha(dataSet.fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(plot.density);
        paint.setColor(dataSet.color);
        canvas.drawPath(line, paint);
        for (Entry e : entries) {
            if (dataSet.drawCircles) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(dataSet.circleColor);
                canvas.drawCircle(plot.x(e.xIndex), plot.y(e.val), dataSet.circleRadius * plot.density, paint);
            }
            plot.label(canvas, formatter, e);
        }
    }
}
