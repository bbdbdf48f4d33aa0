/*
 * Bar widget that acts as a plain clickable row and hands each click to a callback supplied by the
 * caller. The caller must call setParams before setWidgetData, and must pass
 * AddSubSwitchWidgetData; otherwise setWidgetData throws WidgetParameterException. Only after both
 * checks pass does init lay out the row and attach the click listener.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.AddSubSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class AddSubSwitchBarWidget extends ListItemBarWidget {
    private Utils.ResponseCallback<String> callback;

    public AddSubSwitchBarWidget(Context context) {
        super(context);
    }

    public AddSubSwitchBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddSubSwitchBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParams(Utils.ResponseCallback<String> onClickCallback) {
        callback = onClickCallback;
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // Checked before any data is stored, so a missing callback leaves the widget untouched
        // rather than half set up.
        if (callback == null) {
            throw new MindoLifeWidget.WidgetParameterException("You didn't call setParams with a valid callback.");
        }
        if (!(widgetData instanceof AddSubSwitchWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be AddSubSwitchWidgetData");
        }
        super.setWidgetData(widgetData);
        init();
    }

    private void init(){
        setActionButtonRemoved(true);
        // Gives the whole width to one side and none to the other, since the action button is
        // removed.
        changeSidesSizeRatio(100,0);
        try {
            setIconSize(30,30);
        } catch (MindoLifeWidget.WidgetParameterException e) {
            e.printStackTrace();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on the row reports the same fixed value, "success"; the callback
                // receives no other data.
                callback.onSuccess("success");
            }
        });
    }
}
