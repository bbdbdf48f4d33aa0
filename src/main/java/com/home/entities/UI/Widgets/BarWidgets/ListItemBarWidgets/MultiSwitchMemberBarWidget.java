/*
 * Shows one member of a multi-switch group as a list bar: a main or sub header, plus, in edit
 * mode, a spinner of candidate devices, or otherwise the chosen device's icon and name. setParams
 * must run before setWidgetData, because init reads the copied candidate list and the look values
 * picked there. setWidgetData accepts LogicalDeviceWidgetData or null and rebuilds the views
 * through init. setEditMode then fills the supplemental area with either the spinner or the
 * read-only icon and name. A pick in the spinner replaces widgetData and is passed to the callback
 * along with the isMain flag.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget for Logical Device Data
 */

public class MultiSwitchMemberBarWidget extends ListItemBarWidget {

    private int iconResId;
    private int bgColorResId;
    private int textColorResId;
    private ImageView icon;
    private TextView nameTitle;
    private String title;
    private Spinner spinner;
    /**
     * Filled by setParams and used directly as the adapter's backing list. A null entry is shown
     * as a "choose control" row, and picking it reports failure.
     */
    private List<LogicalDevice> possibleSubSwitches;
    private Utils.ValueResponseCallback<WidgetData, Boolean> callback;
    private boolean isMain;
    private int SUB_SWITCH_ICON = R.drawable.sub_white;
    private final String SUB_SWITCH_TITLE = getResources().getString(R.string.sub_switch);
    private final int SUB_SWITCH_BG_COLOR = R.color.sub_switch_widget_color;
    private final int SUB_SWITCH_TEXT_COLOR = R.color.sub_switch_text_color;
    private final int MAIN_SWITCH_ICON = R.drawable.main_white;
    private final String MAIN_SWITCH_TITLE = getResources().getString(R.string.main_switch);
    private final int MAIN_SWITCH_BG_COLOR = R.color.multi_switch_top;
    private final int MAIN_SWITCH_TEXT_COLOR = R.color.main_switch_text_color;
    private final int SPINNER_SELECTED_BG_COLOR = R.color.multi_switch_spinner_selected_color;
    /**
     * Position in possibleSubSwitches of the device that matches widgetData, or null when nothing
     * matches; init clears it before each search.
     */
    private Integer index = null;

    public MultiSwitchMemberBarWidget(Context context) {
        super(context);
    }

    public MultiSwitchMemberBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSwitchMemberBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParams(List<LogicalDevice> possibleSubSwitches, Utils.ValueResponseCallback<WidgetData, Boolean> callback, boolean isMain) {
        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null argument throws here.
        this.possibleSubSwitches = new ArrayList<>(possibleSubSwitches);
        this.callback = callback;
        this.isMain = isMain;
        // The isMain flag picks the icon, title and colours in one go. init reads these fields, so
        // if setWidgetData runs before this method, init sees zero resource ids and a null title.
        iconResId = isMain ? MAIN_SWITCH_ICON : SUB_SWITCH_ICON;
        title = isMain ? MAIN_SWITCH_TITLE : SUB_SWITCH_TITLE;
        bgColorResId = isMain ? MAIN_SWITCH_BG_COLOR : SUB_SWITCH_BG_COLOR;
        textColorResId = isMain ? MAIN_SWITCH_TEXT_COLOR : SUB_SWITCH_TEXT_COLOR;
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {

        if (widgetData instanceof LogicalDeviceWidgetData) {
            super.setWidgetData(widgetData);
            init();
        } else if (widgetData == null) {
            // no control chosen yet; bypass the base class
            this.widgetData = widgetData;
            // With null data the search below finds no match, so nothing is preselected and the
            // spinner's first automatic selection event is ignored.
            init();
        } else {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalDeviceWidgetData");
        }
    }


    private void init() {

        // Even 50/50 split with no action button; the supplemental area becomes a horizontal row,
        // vertically centred, that holds either the spinner or the icon and name.
        changeSidesSizeRatio(50, 50);
        setActionButtonRemoved(true);
        switchSupplementalAreaToLinear();
        setSupplementalAreaOrientation(LinearLayout.HORIZONTAL);
        setSupplementalAreaGravity(Gravity.CENTER_VERTICAL);
        setWidgetBackgroundColor(bgColorResId);

        setWidgetNameTextMaxLines(1);
        setIcon(iconResId);
        try {
            setIconSize(30, 30);
        } catch (MindoLifeWidget.WidgetParameterException e) {
            e.printStackTrace();
        }
        setWidgetName(title);
        setWidgetNameTextColor(textColorResId);
        setWidgetNameTextBold(true);

        // A new icon and name label are made on each init; setEditMode adds them only outside edit
        // mode.
        icon = new ImageView(context);
        // A 25 dp square icon with a 10 dp gap before the name.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDpToPx(25), Utils.convertDpToPx(25));
        params.setMargins(0, 0, Utils.convertDpToPx(10), 0);
        icon.setLayoutParams(params);
        nameTitle = new TextView(context);
        nameTitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        nameTitle.setTextColor(Color.WHITE);


        // The listener on the spinner being replaced is removed, so it can no longer overwrite
        // widgetData or call the callback.
        if (spinner != null) {
            spinner.setOnItemSelectedListener(null);
        }

        spinner = new Spinner(context);
        spinner.setBackgroundResource(R.color.zxing_transparent);
        spinner.setPopupBackgroundResource(R.color.multi_switch_spinner_bg_color);
        // Both the closed view and the dropdown rows are built by getSpinnerItem, which inflates a
        // new row each time.
        final ArrayAdapter<LogicalDevice> adapter = new ArrayAdapter<LogicalDevice>(context, R.layout.multi_switch_spinner_item, possibleSubSwitches) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getSpinnerItem(this, parent, position, true);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getSpinnerItem(this, parent, position, false);
            }
        };
        spinner.setAdapter(adapter);
        index = null;
        // A device matches only when its id and its state partition's sub id both equal the
        // data's. For example, with the list [null, A(id 5, sub 1), B(id 5, sub 2)] and data of id
        // 5, sub 2, index becomes 2.
        for (LogicalDevice l : possibleSubSwitches) {
            if (l != null && widgetData != null && l.getId() == widgetData.getId() && l.getStatePartition().getSubId() == widgetData.getSubId())
                index = possibleSubSwitches.indexOf(l);
        }

        if (index != null) {
            // Passing false selects the row without animation.
            spinner.setSelection(index, false);
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Set once the single initial event has been skipped. After that, every selection is
            // acted on, even when index was null.
            boolean firstTime = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // ignore the initial selection event while nothing in the list is chosen
                if (!firstTime && (widgetData == null || index == null)) {
                    firstTime = true;
                    return;
                }

                // Any device builds fresh widget data through the factory and reports success. A
                // null row clears widgetData and reports failure with null.
                if (parent.getItemAtPosition(position) != null) {
                    widgetData = LogicalDeviceWidgetDataFactory.Create((LogicalDevice) parent.getItemAtPosition(position));
                    callback.onSuccess(widgetData, isMain);
                } else {
                    widgetData = null;
                    callback.onFailure(widgetData, isMain);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);

        // The area is rebuilt on every mode change. Outside edit mode with null data it is left
        // empty.
        clearSupplementalArea();

        if (this.editMode) {
            addViewToSupplementalArea(spinner);
        } else {
            if (widgetData != null) {
                // Uses the icon and nameTitle views created in init.
                icon.setImageResource(widgetData.getIconResId());
                nameTitle.setText(widgetData.getName());
                addViewToSupplementalArea(icon);
                addViewToSupplementalArea(nameTitle);
            }

        }

    }

    /**
     * Ignores convertView and inflates a new row. A null entry hides the icon and shows the
     * choose-control text. Dropdown rows highlight the spinner's current position, and the closed
     * view shows the dropdown marker.
     */
    private View getSpinnerItem(ArrayAdapter<LogicalDevice> adapter, ViewGroup parent, int position,
                                boolean isDropDown) {
        LogicalDevice logicalDevice = adapter.getItem(position);
        // The cast needs the widget's context to be an Activity.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.multi_switch_spinner_item, parent, false);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        if (logicalDevice != null) {
            text1.setText(logicalDevice.getName());
            iconView.setImageResource(LogicalDeviceWidgetDataFactory.Create(logicalDevice).getIconResId());
        } else {

            iconView.setVisibility(View.GONE);
            text1.setText(R.string.choose_control);
        }
        if (isDropDown) {
            if (position == spinner.getSelectedItemPosition()) {
                view.setBackgroundResource(R.color.multi_switch_spinner_selected_color);
            } else {
                view.setBackgroundResource(R.color.zxing_transparent);
            }
        } else {
            View dropDownView = view.findViewById(R.id.dropdown);
            dropDownView.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
