package com.home.entities.UI.Widgets.BarWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

/**
 * Abstract class which defines common rules/parameters for all the MindoLife bar widgets
 * (each widget element will contain an icon + name)
 */
public abstract class MindoLifeBarWidget extends MindoLifeWidget {

    public MindoLifeBarWidget (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MindoLifeBarWidget (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MindoLifeBarWidget (Context context) {
        super(context);
    }

    /**
     * Define the widget data that will be binded to a particular device view
     * @param widgetData Widget data corresponding to the device
     * @throws WidgetParameterException Thrown if widgetData is null
     */
    @Override
    public void setWidgetData(WidgetData widgetData) throws WidgetParameterException {
        // Null is rejected before any field changes, so a failed call keeps the previous data.
        if (widgetData == null)
            throw new WidgetParameterException("WidgetData is null");

        this.bgColorResId = widgetData.getBgColorResId();
        this.widgetName = widgetData.getName();
        this.iconResId = widgetData.getIconResId();
        // All fields, including widgetData, are assigned before the setters run, so overridden
        // setters can already read the new data.
        this.widgetData = widgetData;

        setWidgetBackgroundColor(this.bgColorResId);
        setWidgetName(this.widgetName);
        setIcon(this.iconResId);
    }

}
