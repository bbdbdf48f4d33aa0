/*
 * Settings tile for a multi-switch that shows an icon, the switch name and the number of
 * sub-switches, and opens the edit screen from its extend button. setWidgetData checks the type,
 * sets the select-button drawable and the layered background colours, then runs init. init
 * rebuilds the main area as a vertical list and fills the secondary area. redraw and redrawFromNew
 * reuse init after the superclass step, and setEditMode switches between the select button in edit
 * mode and the extend button otherwise.
 */
package com.home.entities.UI.Widgets.TileWidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.LogicalDWidgetHolder;
import com.home.smarthome.EditMultiSwitchActivity;
import com.home.smarthome.R;

public class MultiSwitchSettingsTileWidget extends MindoLifeTileWidget {

    protected TextView subSwitchCountTextView;
    protected TextView multiSwitchNameTextView;
    protected ImageView iconImageView;

    protected final int MULTI_SWITCH_ICON = R.drawable.multi_switch_drawable;
    /**
     * Three colour resources passed to setWidgetLayerBackgroundColors, with the top colour given
     * twice and the bottom colour last.
     */
    protected final int[] MULTI_SWITCH_DRAWABLE_COLORS = new int[]{R.color.multi_switch_top, R.color.multi_switch_top, R.color.multi_switch_bottom };

    public MultiSwitchSettingsTileWidget(Context context) {
        super(context);
    }

    public MultiSwitchSettingsTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSwitchSettingsTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof LogicalMultiSwitchWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalMultiSwitchWidgetData");
        }
        super.setWidgetData(widgetData);
        this.setSelectButton(R.drawable.circle_checkbox_selector);
        this.setWidgetLayerBackgroundColors(MULTI_SWITCH_DRAWABLE_COLORS);
        this.init();
    }

    private void init() {
        final LogicalMultiSwitchWidgetData widgetData = (LogicalMultiSwitchWidgetData)this.widgetData;

        this.switchMainAreaToLinear();
        this.setMainAreaOrientation(LinearLayout.VERTICAL);
        this.setTopAreaOverlapped(true);

        this.setMainAreaGravity(Gravity.CENTER);
        // Cleared after the switch to a linear layout, so each redraw starts with an empty main
        // area before the icon and name are added.
        this.clearMainArea();

        // The built-in icon and name are hidden because this tile draws its own icon and a
        // two-line name view in the main area.
        this.setIconVisibility(false);
        this.setWidgetNameTextVisibility(false);
        this.switchSelectButtonToToggle();
        // A size error is printed and ignored so the rest of the tile is still built.
        try {
            setSelectButtonSize(30, 30);
        } catch (MindoLifeWidget.WidgetParameterException e) {
            e.printStackTrace();
        }

        iconImageView = new ImageView(context);
        iconImageView.setImageResource(MULTI_SWITCH_ICON);
        LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(40), Utils.convertDpToPx(40));
        iconImageView.setLayoutParams(iconImageViewLayoutParams);

        multiSwitchNameTextView = new TextView(context);
        multiSwitchNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        multiSwitchNameTextView.setTextColor(Color.WHITE);
        multiSwitchNameTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams multiSwitchNameTextViewLayoutParams = new LinearLayout.LayoutParams(Utils.convertDpToPx(90), LinearLayout.LayoutParams.WRAP_CONTENT);
        multiSwitchNameTextView.setLayoutParams(multiSwitchNameTextViewLayoutParams);
        multiSwitchNameTextView.setMaxLines(2);
        multiSwitchNameTextView.setText(widgetData.getName());

        this.addViewToMainArea(iconImageView);
        this.addViewToMainArea(multiSwitchNameTextView);

        subSwitchCountTextView = new TextView(context);
        subSwitchCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subSwitchCountTextView.setTextColor(Color.WHITE);
        subSwitchCountTextView.setGravity(Gravity.CENTER);
        // Counts of 0 and 1 both take the else branch and use the one-sub-switch text. Larger
        // counts are passed as a string into sub_switches; for example, 3 becomes the argument
        // "3".
        int subSwitchCount = widgetData.getSubDevices().size();
        // The leading character of the count text is shown in bold
        if (subSwitchCount > 1) {
            String str = context.getResources().getString(R.string.sub_switches, "" + subSwitchCount);
            subSwitchCountTextView.setText(Html.fromHtml("<b>" + str.substring(0,1) + "</b>" + str.substring(1)));
        } else {
            String str = context.getResources().getString(R.string.one_sub_switch);
            // Bolds the first character only when it is the digit 1; otherwise the text is shown
            // unchanged.
            if (str.charAt(0) == '1') {
                subSwitchCountTextView.setText(Html.fromHtml("<b>" + str.substring(0,1) + "</b>" + str.substring(1)));
            } else {
                subSwitchCountTextView.setText(str);
            }

        }

        this.setSecondaryAreaGravity(Gravity.CENTER);
        this.addViewToSecondaryArea(subSwitchCountTextView);

        this.setExtendButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent has no extras, so the edit activity gets this multi-switch only
                // through the LogicalDWidgetHolder singleton, which is saved just before the
                // activity starts.
                LogicalDWidgetHolder.getInstance().save(widgetData);
                Intent intent = new Intent(context, EditMultiSwitchActivity.class);
                context.startActivity(intent);
            }
        });

        // Reapplies the stored edit mode so button visibility matches it after each rebuild.
        this.setEditMode(this.editMode);
    }

    @Override
    public void setEditMode(boolean b) {
        super.setEditMode(b);
        // Edit mode shows only the select button; outside edit mode only the extend button is
        // visible.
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
        // These views are created by init, so calling invalidateView before setWidgetData throws a
        // NullPointerException.
        iconImageView.invalidate();
        multiSwitchNameTextView.invalidate();
        subSwitchCountTextView.invalidate();
    }
}
