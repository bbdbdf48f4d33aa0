/*
 * Declares the orange palette: a shared helper holding the 300, 500 and 800 colour resource ids,
 * and an enum that pairs each shade's colour resource with a black or white text colour resource.
 * Each instance points the inherited colorPalette at that one shared helper. MindoLifeColorPalette
 * lists this helper at index 3 of six, so id 3 maps to orange, and so does id -3, since (-3 % 6 +
 * 6) % 6 = 3.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design orange palette. Shade colours are colour resource ids.
 */
public class MaterialDesignColorOrange extends MaterialDesignColor {

    /**
     * Read into MindoLifeColorPalette's list when that class is first loaded. Assigning a new
     * helper here afterwards would not change that list, which keeps the old object.
     */
    public static MaterialDesignColorHelper orangePalette =
            new MaterialDesignColorHelper(R.color.md_orange_300, R.color.md_orange_500, R.color.md_orange_800);

    public MaterialDesignColorOrange() {
        colorPalette = orangePalette;
    }

    /**
     * A new list on every call, so callers may remove shades from their own copy.
     */
    @Override
    public List<MaterialDesignShade> getShades() {
        return new ArrayList<MaterialDesignShade>(Arrays.asList(Shade.values()));
    }

    /**
     * Text stays black up to 700 and on every accent. Only 800 and 900 use white.
     */
    public enum Shade implements MaterialDesignShade {
        ORANGE_50(R.color.md_orange_50, R.color.md_black),
        ORANGE_100(R.color.md_orange_100, R.color.md_black),
        ORANGE_200(R.color.md_orange_200, R.color.md_black),
        ORANGE_300(R.color.md_orange_300, R.color.md_black),
        ORANGE_400(R.color.md_orange_400, R.color.md_black),
        ORANGE_500(R.color.md_orange_500, R.color.md_black),
        ORANGE_600(R.color.md_orange_600, R.color.md_black),
        ORANGE_700(R.color.md_orange_700, R.color.md_black),
        ORANGE_800(R.color.md_orange_800, R.color.md_white),
        ORANGE_900(R.color.md_orange_900, R.color.md_white),
        ORANGE_A100(R.color.md_orange_a100, R.color.md_black),
        ORANGE_A200(R.color.md_orange_a200, R.color.md_black),
        ORANGE_A400(R.color.md_orange_a400, R.color.md_black),
        ORANGE_A700(R.color.md_orange_a700, R.color.md_black);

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
