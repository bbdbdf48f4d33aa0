/*
 * Wraps a NotificationAction as widget data, so the action can be shown as a widget. The widget's
 * full ID is built from the action's device ID, and the widget's background is a fixed green
 * rounded rectangle.
 */
package com.home.entities.Policy.policyActions.WidgetData;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Policy.policyActions.NotificationAction;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class NotificationActionWidgetData extends WidgetData {
    private static long typeID = getTypeID();

    NotificationAction action;
    public NotificationActionWidgetData(NotificationAction a){
        action = a;
    }

    public NotificationAction getAction() {
        return action;
    }

    @Override
    public long getFullID() {
        // Shifts the device ID left by getTypeIDDigits() decimal digits and adds the class's
        // typeID. For example, with 3 digits, device 42 and typeID 7, the result is 42007.
        return (long) (Math.pow(10, getTypeIDDigits()) * action.getDeviceId() + typeID);
    }

    public Drawable generateTapLayout() {
        float[] corners = {12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f};
        GradientDrawable mDrawable = new GradientDrawable();
        // The width is 1 px and the height is 75 dp converted to pixels.
        mDrawable.setSize(1, Utils.convertDpToPx(75));
        mDrawable.setColor(MindoLifeApplication.getAppContext().getResources().getColor(android.R.color.holo_green_light));
        mDrawable.setCornerRadii(corners);
        return mDrawable;
    }

}
