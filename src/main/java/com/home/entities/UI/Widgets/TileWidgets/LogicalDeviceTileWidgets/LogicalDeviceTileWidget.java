/*
 * Base tile for logical devices. It checks that the data is LogicalDeviceWidgetData, sets the
 * short name and prepares a cleared horizontal main area for subclasses to fill. It also wires the
 * extend button to a detail screen and can show signal strength. setWidgetData, redraw and
 * redrawFromNew each call the superclass and then the private init, and subclasses run their own
 * init after these return. Edit mode decides which of the select and extend buttons is visible,
 * and init reapplies it after each rebuild.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.Interfaces.FavoritableWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.LogicalDWidgetHolder;
import com.home.services.SystemManager;
import com.home.smarthome.BaseLogicalDeviceDetailActivity;
import com.home.smarthome.DevicesActivity;

public abstract class LogicalDeviceTileWidget extends MindoLifeTileWidget implements FavoritableWidget {

    /**
     * Created only when the signal branch in init runs, so it can be null; invalidateView checks
     * for that.
     */
    protected TextView signal;

    public LogicalDeviceTileWidget(Context context) {
        super(context);
    }

    public LogicalDeviceTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalDeviceTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof LogicalDeviceWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalDeviceWidgetData");
        }
        super.setWidgetData(widgetData);
        this.init();
    }

    private void init() {
        final LogicalDeviceWidgetData widgetData = (LogicalDeviceWidgetData)this.widgetData;

        this.setWidgetName(widgetData.getShortName());
        this.setWidgetNameTextMaxLines(2);
        this.setWidgetNameTextLineSpacing(0.7f, 0.7f);
        this.setWidgetNameTextSizeSP(15);
        this.setWidgetNameTextGravity(Gravity.START);

        // Clearing here makes every rebuild start from an empty main area, which subclasses rely
        // on before they add their own views.
        this.clearMainArea();
        this.switchMainAreaToLinear();
        this.setMainAreaOrientation(LinearLayout.HORIZONTAL);
        this.setMainAreaGravity(Gravity.CENTER);

        this.setExtendButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so the tapped device's data reaches the detail
                // activity only through the LogicalDWidgetHolder singleton, and it must be saved
                // before the activity starts.
                LogicalDWidgetHolder.getInstance().save(widgetData);
                Intent intent = new Intent(DevicesActivity.getInstance(), BaseLogicalDeviceDetailActivity.class);
                context.startActivity(intent);
            }
        });

        // Signal strength is only shown to admins when it is known
        if(widgetData.getStrength() != -1 && SystemManager.getInstance().isAdmin()) {
            this.signal = new TextView(this.context);
            this.signal.setHeight(Utils.convertDpToPx(20));
            this.signal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            this.signal.setGravity(14);
            this.signal.setText(String.valueOf(widgetData.getStrength()));
            this.signal.setTextColor(Color.WHITE);
            this.clearSecondaryArea();
            this.setSecondaryAreaGravity(Gravity.CENTER);
            this.addViewToSecondaryArea(this.signal);
        }

        // Reapplies the stored edit mode so that button visibility matches the freshly loaded
        // data, whose favorite or group status may have changed.
        this.setEditMode(this.editMode);
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        // The select button is shown only in edit mode, and only for a tile that is a favorite or
        // in a group. For example, edit mode on a non-favorite device outside any group hides the
        // button and also unchecks it, so no hidden tile stays selected.
        if (editMode && (this.widgetData.isFavorite() || ((LogicalDeviceWidgetData)this.widgetData).isInGroup())) {
            this.setSelectButtonVisibility(true);
        } else {
            this.setSelectButtonVisibility(false);
            try {
                // A parameter error here is only printed, so setEditMode does not pass this
                // checked exception on.
                this.setSelectButtonChecked(false);
            } catch (MindoLifeWidget.WidgetParameterException e) {
                e.printStackTrace();
            }
        }
        this.setExtendButtonVisibility(!editMode);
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
        if (signal != null) {
            signal.invalidate();
        }
    }


}
