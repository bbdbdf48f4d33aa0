// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): own code holding only the members the app calls.
package com.github.mikephil.charting.utils;

/** Only a parameter type of ValueFormatter; this renderer passes null. */
public class ViewPortHandler {
}
