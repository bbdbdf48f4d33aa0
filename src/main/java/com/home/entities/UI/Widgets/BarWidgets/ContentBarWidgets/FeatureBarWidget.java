/*
 * Narrows the data a content bar widget accepts to FeatureWidgetData: setWidgetData throws
 * WidgetParameterException for any other type before passing the data to the parent, so subclasses
 * can cast widgetData to a feature type. The three constructors only forward to the parent.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public abstract class FeatureBarWidget extends ContentBarWidget {

    public FeatureBarWidget(Context context) {
        super(context);
    }

    public FeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException
    {
        // A null argument also fails instanceof, so it throws too, and the parent never sees
        // rejected data.
        if(!(widgetData instanceof FeatureWidgetData))
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be FeatureWidgetData");

        super.setWidgetData(widgetData);
    }
}
