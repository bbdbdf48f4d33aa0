// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.data;

/** A value at an x position (the index of its x label). */
public class Entry {
    final float val;
    final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
