/*
 * Widget for a plug that shows on and lock features, records onFeature, and uses the indigo
 * palette as color helper. Its background is an indigo shade chosen by device id. The static shade
 * list is shared by all plug widgets and loses its light shades once at class load, before any
 * constructor indexes it.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.LogicalDevicies.LogicalPlug;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorIndigo;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogicalPlugWidgetData extends LogicalDeviceWidgetData {
    private static List<MaterialDesignShade> shades = new MaterialDesignColorIndigo().getShades();
    private static MaterialDesignShade[] forbiddenShades = new MaterialDesignShade[]{MaterialDesignColorIndigo.Shade.INDIGO_50, MaterialDesignColorIndigo.Shade.INDIGO_100, MaterialDesignColorIndigo.Shade.INDIGO_200, MaterialDesignColorIndigo.Shade.INDIGO_300, MaterialDesignColorIndigo.Shade.INDIGO_A100, MaterialDesignColorIndigo.Shade.INDIGO_A200, MaterialDesignColorIndigo.Shade.INDIGO_A400, MaterialDesignColorIndigo.Shade.INDIGO_A700};

    static {
        for (MaterialDesignShade forbiddenShade : forbiddenShades) {
            shades.remove(forbiddenShade);
        }
    }

    public LogicalPlugWidgetData(LogicalPlug logicalPlug) {
        super(logicalPlug, R.drawable.plug, R.color.plug_color, false);
        lastTimeFeature = FeatureType.onFeature;
        // A fresh list is built for each instance, so changing one widget's list leaves other plug
        // widgets untouched.
        this.displayFeatures = new ArrayList<>(Arrays.asList(
                FeatureType.onFeature,
                FeatureType.lockFeature
        ));
        generateBackgroundColor();
    }

    @Override
    public void generateBackgroundColor() {
        // The index is the id modulo the list size, so with six shades left, device id 20 maps to
        // index 20 % 6 = 2.
        bgColorResId = shades.get(logicalDevice.getId() % shades.size()).getColor();
    }

    @Override
    public MaterialDesignColorHelper getColorHelper() {
        return MaterialDesignColorIndigo.indigoPalette;
    }
}
