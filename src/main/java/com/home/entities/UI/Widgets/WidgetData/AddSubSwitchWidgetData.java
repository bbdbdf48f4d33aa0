/*
 * Holds fixed data for an add-sub-switch tile: a plus icon, a localized name from the app
 * resources and a set color, with no backing entity.
 */
package com.home.entities.UI.Widgets.WidgetData;

import com.home.Utils.MindoLifeApplication;
import com.home.smarthome.R;

public class AddSubSwitchWidgetData extends WidgetData {

    private static long typeID = getTypeID();

    public AddSubSwitchWidgetData() {

        super();
        iconResId = R.drawable.add_circled_white;
        name = MindoLifeApplication.getAppContext().getResources().getString(R.string.add_subswitch);
        bgColorResId = R.color.sub_switch_widget_color;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int getBgColorResId() {
        return bgColorResId;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public long getFullID() {
        // Multiplying by 0 drops the id part, so the full ID is the type ID alone; for example,
        // type ID 4 gives 4.
        return (long) (Math.pow(10,getTypeIDDigits()) * 0 + typeID);
    }
}
