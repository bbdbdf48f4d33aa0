/*
 * Exposes a TimeCondition to the widget UI with a fixed name, icon, color and cell shapes. Text
 * queries are forwarded to the wrapped condition.
 */
package com.home.entities.Policy.policyConditions.WidgetData;

import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.entities.UI.Utils.StringHolder;
import com.home.smarthome.R;

public class TimeConditionWidgetData extends ConditionWidgetData {
    protected TimeCondition condition;

    /**
     * Leaves condition null. getDaysOfWeekText then returns null, and toString has no such check.
     */
    public TimeConditionWidgetData() {
        super("Time condition", R.drawable.time, R.color.time_condition_color);
    }

    public TimeConditionWidgetData(TimeCondition conditionForWidget) {
        super("Time condition", R.drawable.time, R.color.time_condition_color);
        this.condition = conditionForWidget;
    }


    public TimeCondition getCondition() {
        return condition;
    }

    public String getDaysOfWeekText() {
        if (condition != null) {
            return condition.getDaysOfWeekText();
        }
        return null;
    }

    @Override
    public String toString(){
        return condition.toString();
    }

    public String getSecondaryName() {
        return StringHolder.getInstance().getString("timer");
    }

    @Override
    public long getFullID() {
        // Uses 1 in place of a device ID, so every time-condition widget gets the same full ID.
        // typeID is the static field inherited from ConditionWidgetData.
        return (long) (Math.pow(10, getTypeIDDigits()) * 1 + typeID);
    }

    public int getLayoutID() {
        return R.drawable.time_condition_cell_shape;
    }

    public int roundedLayoutId() {
        return R.drawable.r_time_condition_cell_shape;
    }
}
