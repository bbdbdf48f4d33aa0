package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.Policy.policyConditions.WidgetData.TimeConditionWidgetData;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

/**
 * Widget for Policy Data
 */

public class TimeConditionBarWidget extends ListItemBarWidget {

    public TimeConditionBarWidget(Context context) {
        super(context);
    }

    public TimeConditionBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeConditionBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {

        // Only TimeConditionWidgetData is accepted; null or any other type throws.
        if (widgetData instanceof TimeConditionWidgetData) {
            super.setWidgetData(widgetData);

            init();

        } else {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be TimeConditionWidgetData");
        }
    }


    private void init() {

        TimeConditionWidgetData widgetData = (TimeConditionWidgetData) this.widgetData;

        setWidgetNameTextMaxLines(1);
        // The name side gets three quarters of the width, the same as the policy widgets.
        changeSidesSizeRatio(75, 25);

        // Re-applies the current edit mode so the layout matches the new data.
        setEditMode(editMode);

    }
}
