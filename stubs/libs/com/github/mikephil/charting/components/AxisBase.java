// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.components;

/** This simple renderer draws no axes or grid lines, so the settings are accepted and not used. */
public abstract class AxisBase {
    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
