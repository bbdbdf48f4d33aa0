/*
 * Wraps one Group for a tile; the id, full ID and delete call all go to that group.
 */
package com.home.entities.UI.Widgets.WidgetData;

import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.smarthome.R;

public class GroupWidgetData extends WidgetData {

    private static long typeID = getTypeID();

    protected Group group;

    public GroupWidgetData(Group newGroup) {
        super(newGroup.getName(), R.drawable.groups_tab_icon_selected, R.color.device_group_color);
        group = newGroup;
    }

    @Override
    public int getId() {
        return group.getId();
    }

    @Override
    public long getFullID() {
        // With 2 type-ID digits, group 5 and type ID 13 give 100 × 5 + 13 = 513.
        return (long) (Math.pow(10, getTypeIDDigits()) * getId() + typeID);
    }

    public Group getGroup()
    {
        return group;
    }

    public void delete(Utils.ResponseCallback<String> cb) {
        group.delete(cb);
    }
}
