/*
 * Abstract base that pairs a palette helper with the list of shades each subclass supplies; the
 * palette stays null unless a subclass assigns it.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;

import java.util.List;

public abstract class MaterialDesignColor {
    protected MaterialDesignColorHelper colorPalette;

    public abstract List<MaterialDesignShade> getShades();

    public MaterialDesignColorHelper getColorPalette() {
        return colorPalette;
    }
}
