/*
 * Describes a contact sensor widget that shows only a chart feature and records contactFeature as
 * its last-time feature. Its background comes from a static brown shade list indexed by device id,
 * and its color helper is the pink palette. The static block runs once at class load and calls
 * remove for each listed shade on that shared list before any constructor reads it.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalContactSensor;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorBrown;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPink;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalContactSensorWidgetData extends LogicalDeviceWidgetData {

    private static List<MaterialDesignShade> shades = new MaterialDesignColorBrown().getShades();
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{MaterialDesignColorPink.Shade.PINK_50, MaterialDesignColorPink.Shade.PINK_100, MaterialDesignColorPink.Shade.PINK_200, MaterialDesignColorPink.Shade.PINK_300, MaterialDesignColorPink.Shade.PINK_A100, MaterialDesignColorPink.Shade.PINK_A200, MaterialDesignColorPink.Shade.PINK_A400, MaterialDesignColorPink.Shade.PINK_A700};

    static {
        for (MaterialDesignShade forbiddenShade : forbiddenShades) {
            shades.remove(forbiddenShade);
        }
    }

    ArrayList<FeatureType> displayFeature = new ArrayList<>(Arrays.asList(
            FeatureType.chartFeature
    ));

    public LogicalContactSensorWidgetData(LogicalContactSensor logicalContactSensor) {
        // The base constructor writes sensor_color, which generateBackgroundColor replaces at the
        // end of this constructor.
        super(logicalContactSensor, R.drawable.contact_sensor_white, R.color.sensor_color, false);
        lastTimeFeature = FeatureType.contactFeature;
        this.displayFeatures = displayFeature;
        generateBackgroundColor();
    }

    @Override
    public void generateBackgroundColor() {
        // The index is the id modulo the list size, so id 7 with four shades gives index 3.
        bgColorResId = shades.get(logicalDevice.getId() % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorPink.pinkPalette;
    }
}
