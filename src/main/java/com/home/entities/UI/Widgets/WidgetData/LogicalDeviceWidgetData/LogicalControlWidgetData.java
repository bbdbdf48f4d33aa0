/*
 * Widget data for a control device with a house icon, a black background, and toggle then lock
 * features. It sets no last-time feature, so that field stays null, and it keeps the base class
 * background and null color helper.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalControl;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LogicalControlWidgetData extends LogicalDeviceWidgetData {

    ArrayList<FeatureType> displayFeature = new ArrayList<>(Arrays.asList(
            FeatureType.toggleFeature,
            FeatureType.lockFeature
    ));

    public LogicalControlWidgetData(LogicalControl logicalControl) {
        super(logicalControl, R.drawable.home, R.color.black_color, false);
        this.displayFeatures = displayFeature;
    }
}
