/*
 * Bar widget that shows a group. setWidgetData accepts only GroupWidgetData and throws
 * WidgetParameterException for any other type. It then stores the data and runs init, which limits
 * the name to one line, splits the width 75/25 and applies the current editMode again.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class GroupBarWidget extends ListItemBarWidget {

    public GroupBarWidget(Context context) {
        super(context);
    }

    public GroupBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof GroupWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be GroupWidgetData");
        }
        super.setWidgetData(widgetData);
        init();
    }

    private void init() {
        this.setWidgetNameTextMaxLines(1);

        changeSidesSizeRatio(75, 25);

        // Applies the current edit mode again, so the freshly laid out row matches it.
        setEditMode(this.editMode);
    }
}
