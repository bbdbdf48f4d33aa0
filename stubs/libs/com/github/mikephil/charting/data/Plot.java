// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** Maps entries into a view: one slot per x label, y from min(0, lowest) to the highest value. */
final class Plot {
    final float density = Resources.getSystem().getDisplayMetrics().density;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int count;
    private final float min, max, width, height, top;

    Plot(List<String> xVals, List<? extends Entry> entries, int width, int height) {
        int n = xVals == null ? 0 : xVals.size();
        float lo = 0, hi = 0;
        for (Entry e : entries) {
            n = Math.max(n, e.xIndex + 1);
            lo = Math.min(lo, e.val);
            hi = Math.max(hi, e.val);
        }
        count = Math.max(n, 1);
        min = lo;
        max = hi > lo ? hi : lo + 1;
        this.width = width;
        this.height = height;
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        top = 2.5f * paint.getTextSize();
    }

    float slot() {
        return width / count;
    }

    float x(int xIndex) {
        return (xIndex + 0.5f) * width / count;
    }

    float y(float val) {
        return top + (max - val) * (height - top) / (max - min);
    }

    /** The data set's label in its colour at the top left. */
    void legend(Canvas canvas, String label, int color) {
        if (label == null)
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, 0, paint.getTextSize(), paint);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The formatted value above a point; an empty text draws nothing. */
    void label(Canvas canvas, ValueFormatter formatter, Entry e) {
        String text = formatter == null ? String.valueOf(e.val) : formatter.getFormattedValue(e.val, e, 0, null);
        if (text == null || text.isEmpty())
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, x(e.xIndex), y(e.val) - 4 * density, paint);
    }
}
