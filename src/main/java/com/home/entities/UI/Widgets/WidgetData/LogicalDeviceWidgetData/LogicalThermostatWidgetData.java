/*
 * Builds the widget data for a thermostat: a temperature icon, the thermostat color, a temperature
 * and chart feature list, and a red background shade. The class loads the red shades once and
 * removes the pale and accent ones in its static block. Each instance then picks one of the
 * remaining shades from its device id, so a given device keeps the same color.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalThermostat;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorRed;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalThermostatWidgetData extends LogicalDeviceWidgetData {
    /**
     * Filled once per class load; the static block below then shrinks it.
     */
    private static List<MaterialDesignShade> shades = new MaterialDesignColorRed().getShades();
    /**
     * These shades are removed from the choices.
     */
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{
            MaterialDesignColorRed.Shade.RED_50,
            MaterialDesignColorRed.Shade.RED_100,
            MaterialDesignColorRed.Shade.RED_200,
            MaterialDesignColorRed.Shade.RED_300,
            MaterialDesignColorRed.Shade.RED_A100,
            MaterialDesignColorRed.Shade.RED_A200,
            MaterialDesignColorRed.Shade.RED_A400,
            MaterialDesignColorRed.Shade.RED_A700,
    };

    ArrayList<FeatureType> displayFeature = new ArrayList<>(
            Arrays.asList(
                    FeatureType.temperatureFeature,
                    FeatureType.chartFeature
            )
    );

    static {
        // Runs before any constructor, so generateBackgroundColor only ever sees the reduced list.
        for (MaterialDesignShade shade : forbiddenShades)
            shades.remove(shade);
    }

    public LogicalThermostatWidgetData(LogicalThermostat logicalThermostat) {
        super(logicalThermostat, R.drawable.temperature_sensor_white, R.color.thermostat_color, false);
        // Set after super returns, then the background is computed from the device stored by the
        // superclass.
        lastTimeFeature = FeatureType.temperatureFeature;
        displayFeatures = displayFeature;
        generateBackgroundColor();
    }

    @Override
    public void generateBackgroundColor() {
        // Index is device id modulo the remaining shade count. For example, with six shades left,
        // id 9 picks index 3. An empty list would make the modulo throw.
        bgColorResId = shades.get(logicalDevice.getId() % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorRed.redPalette;
    }
}
