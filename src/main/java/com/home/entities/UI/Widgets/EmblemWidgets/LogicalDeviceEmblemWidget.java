/*
 * Emblem widget for a logical device. It accepts only LogicalDeviceWidgetData and passes it to the
 * base emblem widget, which applies the colour, name and icon. Any other data type is rejected
 * with a WidgetParameterException.
 */
package com.home.entities.UI.Widgets.EmblemWidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class LogicalDeviceEmblemWidget extends MindoLifeEmblemWidget {

	public LogicalDeviceEmblemWidget(Context context) {
		super(context);
	}

	public LogicalDeviceEmblemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LogicalDeviceEmblemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public WidgetState getWidgetStateWhenRecycled() {
		// Returning null means a recycled instance hands no state to the data it is rebound to.
		return null;
	}

	@Override
	public void setWidgetData(WidgetData widgetData) throws WidgetParameterException {
		if(widgetData instanceof LogicalDeviceWidgetData)
		{
			super.setWidgetData(widgetData);
			init();
		}
		else
		{
			throw new WidgetParameterException("Wrong WidgetData type - should be LogicalDeviceWidgetData");
		}
	}

	private void init() {

	}
}
