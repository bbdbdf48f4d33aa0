/*
 * Shows on-demand policy data as a list bar with a one-line name on a 75/25 split. setWidgetData
 * accepts only OnDemandPolicyWidgetData and throws for any other type. It colours the background
 * from the 800-shade palette, using the data's id, before init sets up the layout.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.MindoLifeColors.MindoLifeColorPalette;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

/**
 * Widget for Policy Data
 */

public class OnDemandPolicyBarWidget extends ListItemBarWidget {

    public OnDemandPolicyBarWidget(Context context) {
        super(context);
    }

    public OnDemandPolicyBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnDemandPolicyBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {

        if (widgetData instanceof OnDemandPolicyWidgetData) {
            super.setWidgetData(widgetData);

            setWidgetBackgroundColor(MindoLifeColorPalette.getRandomMindoLife800ColorForId(widgetData.getId()));

            init();

        } else {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be OnDemandPolicyWidgetData");
        }
    }


    private void init() {

        OnDemandPolicyWidgetData widgetData = (OnDemandPolicyWidgetData) this.widgetData;

        setWidgetNameTextMaxLines(1);
        changeSidesSizeRatio(75, 25);

        // Reapplies the current editMode so the base class lays out again for the new data.
        setEditMode(editMode);

    }
}
