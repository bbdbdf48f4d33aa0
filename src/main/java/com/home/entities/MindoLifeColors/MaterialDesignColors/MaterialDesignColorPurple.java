/*
 * Declares the purple palette: a shared helper holding the 300, 500 and 800 colour resource ids,
 * and an enum that pairs each shade's colour resource with a black or white text colour resource.
 * Each instance points the inherited colorPalette at that one shared helper. MindoLifeColorPalette
 * lists this helper at index 1 of six, so id 7 maps to purple, and so does id -5, since (-5 % 6 +
 * 6) % 6 = 1.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design purple palette. Shade colours are colour resource ids.
 */
public class MaterialDesignColorPurple extends MaterialDesignColor {

    /**
     * Read into MindoLifeColorPalette's list when that class is first loaded. Assigning a new
     * helper here afterwards would not change that list, which keeps the old object.
     */
    public static MaterialDesignColorHelper purplePalette =
            new MaterialDesignColorHelper(R.color.md_purple_300, R.color.md_purple_500, R.color.md_purple_800);

    public MaterialDesignColorPurple() {
        colorPalette = purplePalette;
    }

    /**
     * A new list on every call, so callers may remove shades from their own copy.
     */
    @Override
    public List<MaterialDesignShade> getShades() {
        return new ArrayList<MaterialDesignShade>(Arrays.asList(Shade.values()));
    }

    /**
     * Text is black only on 50 to 200 and on A100. From 300 up, and on A200 to A700, it is white.
     */
    public enum Shade implements MaterialDesignShade {
        PURPLE_50(R.color.md_purple_50, R.color.md_black),
        PURPLE_100(R.color.md_purple_100, R.color.md_black),
        PURPLE_200(R.color.md_purple_200, R.color.md_black),
        PURPLE_300(R.color.md_purple_300, R.color.md_white),
        PURPLE_400(R.color.md_purple_400, R.color.md_white),
        PURPLE_500(R.color.md_purple_500, R.color.md_white),
        PURPLE_600(R.color.md_purple_600, R.color.md_white),
        PURPLE_700(R.color.md_purple_700, R.color.md_white),
        PURPLE_800(R.color.md_purple_800, R.color.md_white),
        PURPLE_900(R.color.md_purple_900, R.color.md_white),
        PURPLE_A100(R.color.md_purple_a100, R.color.md_black),
        PURPLE_A200(R.color.md_purple_a200, R.color.md_white),
        PURPLE_A400(R.color.md_purple_a400, R.color.md_white),
        PURPLE_A700(R.color.md_purple_a700, R.color.md_white);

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
