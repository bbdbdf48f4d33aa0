/*
 * An abstract base for condition widgets that passes a display name, icon and color to WidgetData.
 */
package com.home.entities.Policy.policyConditions.WidgetData;

import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public abstract class ConditionWidgetData extends WidgetData {
    protected static long typeID = getTypeID();

    public ConditionWidgetData(String name, int icon, int color) {
        super(name, icon, color);
    }



}
