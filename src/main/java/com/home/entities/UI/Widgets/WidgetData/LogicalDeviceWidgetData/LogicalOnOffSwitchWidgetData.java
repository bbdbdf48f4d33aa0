/*
 * Widget for an on/off switch with a lamp icon, on, lock and toggle features, and the purple
 * palette as color helper. The light shades are dropped once from a shared static purple list at
 * class load. Each constructor then picks a shade from both the id and the sub id, so separate
 * partitions of one device can get different colors.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalOnOffSwitch;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPurple;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalOnOffSwitchWidgetData extends LogicalDeviceWidgetData {

    private static List<MaterialDesignShade> shades = new MaterialDesignColorPurple().getShades();
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{MaterialDesignColorPurple.Shade.PURPLE_50, MaterialDesignColorPurple.Shade.PURPLE_100, MaterialDesignColorPurple.Shade.PURPLE_200, MaterialDesignColorPurple.Shade.PURPLE_300, MaterialDesignColorPurple.Shade.PURPLE_A100, MaterialDesignColorPurple.Shade.PURPLE_A200, MaterialDesignColorPurple.Shade.PURPLE_A400, MaterialDesignColorPurple.Shade.PURPLE_A700};

    static {
        for (MaterialDesignShade forbiddenShade : forbiddenShades) {
            shades.remove(forbiddenShade);
        }
    }

    ArrayList<FeatureType> displayFeature = new ArrayList<>(Arrays.asList(
            FeatureType.onFeature,
            FeatureType.lockFeature,
            FeatureType.toggleFeature
    ));

    public LogicalOnOffSwitchWidgetData(LogicalOnOffSwitch logicalOnOffSwitch) {
        super(logicalOnOffSwitch, R.drawable.lamp, R.color.on_off_switch_color, false);
        lastTimeFeature = FeatureType.onFeature;
        this.displayFeatures = displayFeature;
        generateBackgroundColor();
    }

    @Override
    public void generateBackgroundColor() {
        // Math.abs drops the sign of a negative id, and the sub id is appended as the last decimal
        // digit. With five shades, id 3 and sub id 1 give 31 % 5 = 1, while sub id 2 gives 32 % 5
        // = 2.
        bgColorResId = shades.get((Math.abs(getId()) * 10 + getSubId()) % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorPurple.purplePalette;
    }
}
