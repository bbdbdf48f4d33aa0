/*
 * User tile that limits the name to one line and turns the select button into a 30 by 30 toggle
 * that is shown only in edit mode. Outside edit mode, the extend button opens the change-user
 * screen for this tile's user. setWidgetData validates the type and sets the select drawable.
 * init, run again by redraw and redrawFromNew, reapplies the name, button and listener settings.
 */
package com.home.entities.UI.Widgets.TileWidgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.UserWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.UserHolder;
import com.home.smarthome.ChangeUserActivity;
import com.home.smarthome.R;

public class UserTileWidget extends MindoLifeTileWidget {

    public UserTileWidget(Context context) {
        super(context);
    }

    public UserTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // Null and any non-user data are rejected before the superclass stores the data.
        if (!(widgetData instanceof UserWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be UserWidgetData");
        }
        super.setWidgetData(widgetData);
        this.setSelectButton(R.drawable.circle_checkbox_selector);
        this.init();
    }

    private void init() {
        final UserWidgetData widgetData = (UserWidgetData)this.widgetData;

        setWidgetNameTextMaxLines(1);
        this.switchSelectButtonToToggle();
        try {
            // A size error is printed and ignored so the listener and edit mode are still set up.
            setSelectButtonSize(30, 30);
        } catch (MindoLifeWidget.WidgetParameterException e) {
            e.printStackTrace();
        }

        this.setExtendButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so only the user object is passed, through the
                // UserHolder singleton, and it is saved before the activity starts.
                UserHolder.getInstance().save(widgetData.getUser());
                Intent intent = new Intent(context, ChangeUserActivity.class);
                context.startActivity(intent);
            }
        });

        // Reapplies the current edit mode once init has set up the buttons.
        this.setEditMode(this.editMode);
    }

    @Override
    public void setEditMode(boolean b) {
        super.setEditMode(b);
        this.setSelectButtonVisibility(b);
        this.setExtendButtonVisibility(!b);
    }

    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();

        this.init();
    }

    @Override
    public void redrawFromNew(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        super.redrawFromNew(widgetData);

        this.init();
    }

    @Override
    public void invalidateView() {
        super.invalidateView();
    }
}
