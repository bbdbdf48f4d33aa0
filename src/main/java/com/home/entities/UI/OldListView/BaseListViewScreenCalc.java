/*
 * Computes a grid's column count and gap from the default display's width in pixels, and converts
 * dp to pixels by the ratio of densityDpi to the 160 dpi default. calcWidgetSpace recomputes the
 * column count and tile width, then spreads the leftover pixels over the count plus one gaps.
 */
package com.home.entities.UI.OldListView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

public class BaseListViewScreenCalc {

    private static float calcWidgetFinalWidth(Activity activity, int space, float minWidth) {
        int screenWidth = getWidth(activity);
        int widgetsNum = calcNumOfWidgets(activity, space, minWidth);

        // All operands are ints, so this division truncates; if calcNumOfWidgets returns 0, it
        // throws ArithmeticException.
        return (screenWidth - space * (widgetsNum + 1)) / widgetsNum;
    }

    public static int calcWidgetSpace(Activity activity, int space, float minWidth) {
        int screenWidth = getWidth(activity);
        int widgetsNum = calcNumOfWidgets(activity, space, minWidth);
        float finalWidth = calcWidgetFinalWidth(activity, space, minWidth);

        return (int) ((screenWidth - finalWidth * widgetsNum) / (widgetsNum + 1));
    }

    public static int calcNumOfWidgets(Activity activity, int space, float minWidth) {
        int screenWidth = getWidth(activity);
        // n tiles fit when n*minWidth + (n+1)*space <= width; solving for n gives (width -
        // space)/(minWidth + space), truncated to an int.
        return (int) ((screenWidth - space) / (minWidth + space));
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Same scaling as the float overload, with the result truncated toward zero.
     */
    public static int convertDpToPixel(int dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    private static int getWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }
}
