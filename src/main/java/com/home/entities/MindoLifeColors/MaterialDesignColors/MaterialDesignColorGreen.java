/*
 * Declares the green palette: a shared helper holding the 300, 500 and 800 colour resource ids,
 * and an enum that pairs each shade's colour resource with a black or white text colour resource.
 * Each instance points the inherited colorPalette at that one shared helper. MindoLifeColorPalette
 * also lists this helper at index 2 of six, so id 8 gives 8 % 6 = 2 and picks green.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design green palette. Shade colours are colour resource ids.
 */
public class MaterialDesignColorGreen extends MaterialDesignColor {

    /**
     * Read into MindoLifeColorPalette's list when that class is first loaded. Assigning a new
     * helper here afterwards would not change that list, which keeps the old object.
     */
    public static MaterialDesignColorHelper greenPalette =
            new MaterialDesignColorHelper(R.color.md_green_300, R.color.md_green_500, R.color.md_green_800);

    public MaterialDesignColorGreen() {
        colorPalette = greenPalette;
    }

    /**
     * A new list on every call, so callers may remove shades from their own copy.
     */
    @Override
    public List<MaterialDesignShade> getShades() {
        return new ArrayList<MaterialDesignShade>(Arrays.asList(Shade.values()));
    }

    /**
     * Text turns white from 500 up, and all four accents keep black text.
     */
    public enum Shade implements MaterialDesignShade {
        GREEN_50(R.color.md_green_50, R.color.md_black),
        GREEN_100(R.color.md_green_100, R.color.md_black),
        GREEN_200(R.color.md_green_200, R.color.md_black),
        GREEN_300(R.color.md_green_300, R.color.md_black),
        GREEN_400(R.color.md_green_400, R.color.md_black),
        GREEN_500(R.color.md_green_500, R.color.md_white),
        GREEN_600(R.color.md_green_600, R.color.md_white),
        GREEN_700(R.color.md_green_700, R.color.md_white),
        GREEN_800(R.color.md_green_800, R.color.md_white),
        GREEN_900(R.color.md_green_900, R.color.md_white),
        GREEN_A100(R.color.md_green_a100, R.color.md_black),
        GREEN_A200(R.color.md_green_a200, R.color.md_black),
        GREEN_A400(R.color.md_green_a400, R.color.md_black),
        GREEN_A700(R.color.md_green_a700, R.color.md_black);

        /**
         * Both are resource ids, not ARGB values, so they must be resolved through Resources
         * before drawing.
         */
        private final int color;
        private final int textColor;

        Shade(int color, int textColor) {
            this.color = color;
            this.textColor = textColor;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public int getTextColor() {
            return textColor;
        }
    }
}
