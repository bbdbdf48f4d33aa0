/*
 * Widget for a sensor that lists sensitivity then chart features and records motionFeature as its
 * last-time feature. Its background is a pink shade chosen by device id, and the pink palette is
 * its color helper. The light pink shades leave the shared static list once, when the class loads.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalSensor;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPink;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalSensorWidgetData extends LogicalDeviceWidgetData {

    private static List<MaterialDesignShade> shades = new MaterialDesignColorPink().getShades();
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{MaterialDesignColorPink.Shade.PINK_50, MaterialDesignColorPink.Shade.PINK_100, MaterialDesignColorPink.Shade.PINK_200, MaterialDesignColorPink.Shade.PINK_300, MaterialDesignColorPink.Shade.PINK_A100, MaterialDesignColorPink.Shade.PINK_A200, MaterialDesignColorPink.Shade.PINK_A400, MaterialDesignColorPink.Shade.PINK_A700};

    static {
        for (MaterialDesignShade forbiddenShade : forbiddenShades) {
            shades.remove(forbiddenShade);
        }
    }

    /**
     * Instance initializers run right after the base constructor returns, so this list is ready
     * when the constructor assigns it to displayFeatures.
     */
    ArrayList<FeatureType> displayFeature = new ArrayList<>(Arrays.asList(
            FeatureType.sensitivityFeature,
            FeatureType.chartFeature
    ));

    public LogicalSensorWidgetData(LogicalSensor logicalSensor) {
        super(logicalSensor, R.drawable.sensor, R.color.sensor_color, false);
        lastTimeFeature = FeatureType.motionFeature;
        this.displayFeatures = displayFeature;
        generateBackgroundColor();
    }

    @Override
    public void generateBackgroundColor() {
        // Replaces the sensor_color set by the base constructor. For example, id 9 with four
        // shades picks index 9 % 4 = 1.
        bgColorResId = shades.get(logicalDevice.getId() % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorPink.pinkPalette;
    }
}
