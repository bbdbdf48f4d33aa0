/*
 * Wraps one User for a tile, showing the user's display name. Its id and delete call go to that
 * user, and its sub-id is fixed at 1.
 */
package com.home.entities.UI.Widgets.WidgetData;

import com.home.Utils.Utils;
import com.home.entities.Users.User;
import com.home.smarthome.R;

public class UserWidgetData extends WidgetData {

    private static long typeID = getTypeID();

    private User user;

    public UserWidgetData(User newUser) {
        super(newUser.getDisplayName(), R.drawable.manage_uesrs, R.color.rule_color);

        this.user = newUser;
    }

    @Override
    public int getId() {
        return user.getId();
    }

    public String getDisplayName() {
        return this.user.getDisplayName();
    }

    /**
     * The callback is passed through unchanged to the user's own delete.
     */
    public void delete(Utils.ResponseCallback<String> cb) { user.delete(cb); }

    public User getUser() {return user;}

    @Override
    public long getFullID() {
        // Combines the user id with this class's type ID; with 1 digit, user 3 and type ID 6 give
        // 36.
        return (long) (Math.pow(10, getTypeIDDigits()) * getId() + typeID);
    }

    @Override
    public int getSubId() {
        return 1;
    }
}
