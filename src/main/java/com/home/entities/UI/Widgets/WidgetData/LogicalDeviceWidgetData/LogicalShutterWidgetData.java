/*
 * Builds the widget data for a shutter device: the shutter icon, its color, which features the
 * widget shows, and a green background shade. The class loads the green shades once and drops the
 * pale and accent ones. Each instance then picks a shade from what is left, keyed by its device
 * id. Calibratable shutters show the int-range mechanical feature, and the others show the plain
 * mechanical one.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalShutter;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorGreen;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalShutterWidgetData extends LogicalDeviceWidgetData {
    /**
     * this list will hold all possible shades for the shutter widget
     */
    private static List<MaterialDesignShade> shades = new MaterialDesignColorGreen().getShades();

    /**
     * these shades are forbidden for the shutter widget
     */
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{
            MaterialDesignColorGreen.Shade.GREEN_50,
            MaterialDesignColorGreen.Shade.GREEN_100,
            MaterialDesignColorGreen.Shade.GREEN_200,
            MaterialDesignColorGreen.Shade.GREEN_300,
            MaterialDesignColorGreen.Shade.GREEN_A100,
            MaterialDesignColorGreen.Shade.GREEN_A200,
            MaterialDesignColorGreen.Shade.GREEN_A400,
            MaterialDesignColorGreen.Shade.GREEN_A700,
    };

    /**
     * Feature list for shutters that are not calibratable.
     */
    ArrayList<FeatureType> displayFeature = new ArrayList<>(
            Arrays.asList(
                    FeatureType.mechanicalFeature,
                    FeatureType.lockFeature
            )
    );

    /**
     * Feature list for calibratable shutters, with the int-range mechanical control in place of
     * the plain one.
     */
    ArrayList<FeatureType> displayFeatureWithCall = new ArrayList<>(
            Arrays.asList(
                    FeatureType.mechanicalIntRangeFeature,
                    FeatureType.lockFeature
            )
    );

    /**
     * remove the forbidden shades from the shades we choose from.
     */
    static {
        // Runs once, before any constructor, so every instance chooses only from the remaining
        // shades.
        for (MaterialDesignShade shade : forbiddenShades)
            LogicalShutterWidgetData.shades.remove(shade);
    }

    public LogicalShutterWidgetData(LogicalShutter logicalShutter, boolean isCalibratable) {
        super(logicalShutter, R.drawable.shutter, R.color.shutter_color, isCalibratable);

        // The branch reads the flag back from the device that the superclass stores.
        // lastTimeFeature is set to the mechanical feature of the chosen list.
        if (getLogicalDevice().isCalibratable()) {
            displayFeatures = displayFeatureWithCall;
            lastTimeFeature = FeatureType.mechanicalIntRangeFeature;
        } else {
            displayFeatures = displayFeature;
            lastTimeFeature = FeatureType.mechanicalFeature;
        }

        // This call must come after super, because it reads the logical device stored there.
        generateBackgroundColor();
    }

    @Override
    public boolean isCalibrated() {
        return logicalDevice.isCalibrated();
    }

    @Override
    public void generateBackgroundColor() {
        // Picks a shade by device id modulo the number of remaining shades, so the same device
        // always gets the same shade. For example, with six shades left, id 14 picks index 2. The
        // call needs at least one shade left after the static block, or the modulo throws.
        bgColorResId = shades.get(this.logicalDevice.getId() % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorGreen.greenPalette;
    }
}
