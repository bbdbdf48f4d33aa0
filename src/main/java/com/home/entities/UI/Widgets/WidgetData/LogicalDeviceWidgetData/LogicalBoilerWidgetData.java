/*
 * Gives boiler devices a widget with on, schedule, lock and toggle features, plus an orange color
 * helper, and a deep orange background picked by device id. When the class loads, the light shades
 * are removed once from a shared static list. Each constructor then calls generateBackgroundColor,
 * which indexes that list with the id.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalBoiler;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorOrange;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalBoilerWidgetData extends LogicalDeviceWidgetData {
    private static List<MaterialDesignShade> shades = new MaterialDesignColorOrange().getShades();
    /**
     * Static field initializers run in textual order before the static block, so both shades and
     * this array already exist when the loop below removes entries.
     */
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{MaterialDesignColorOrange.Shade.ORANGE_50, MaterialDesignColorOrange.Shade.ORANGE_100, MaterialDesignColorOrange.Shade.ORANGE_200, MaterialDesignColorOrange.Shade.ORANGE_300, MaterialDesignColorOrange.Shade.ORANGE_A100, MaterialDesignColorOrange.Shade.ORANGE_A200, MaterialDesignColorOrange.Shade.ORANGE_A400, MaterialDesignColorOrange.Shade.ORANGE_A700};

    static {
        for (MaterialDesignShade forbiddenShade : forbiddenShades) {
            shades.remove(forbiddenShade);
        }
    }

    ArrayList<FeatureType> displayFeature = new ArrayList<>(Arrays.asList(
            FeatureType.onFeature,
            FeatureType.scheduleFeature,
            FeatureType.lockFeature,
            FeatureType.toggleFeature
    ));

    public LogicalBoilerWidgetData(LogicalBoiler logicalBoiler) {
        // The base constructor stores R.color.boiler_color first; generateBackgroundColor at the
        // end of this constructor overwrites it.
        super(logicalBoiler, R.drawable.boiler, R.color.boiler_color, false);
        lastTimeFeature = FeatureType.onFeature;
        this.displayFeatures = displayFeature;
        generateBackgroundColor();
    }

    @Override
    public void generateBackgroundColor() {
        // The id is wrapped into the shade list. With five remaining shades, id 12 picks index 12
        // % 5 = 2, so widgets with equal ids always share a color.
        bgColorResId = shades.get(logicalDevice.getId() % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorOrange.orangePalette;
    }
}
