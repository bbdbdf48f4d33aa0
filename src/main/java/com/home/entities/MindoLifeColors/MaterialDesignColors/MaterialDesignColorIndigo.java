/*
 * Declares the indigo palette: a shared helper holding the 300, 500 and 800 colour resource ids,
 * and an enum that pairs each shade's colour resource with a black or white text colour resource.
 * Each instance points the inherited colorPalette at that one shared helper. MindoLifeColorPalette
 * lists this helper first of six, so ids 0, 6 and -6 all map to indigo, since (-6 % 6 + 6) % 6 =
 * 0.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design indigo palette. Shade colours are colour resource ids.
 */
public class MaterialDesignColorIndigo extends MaterialDesignColor {

    /**
     * Read into MindoLifeColorPalette's list when that class is first loaded. Assigning a new
     * helper here afterwards would not change that list, which keeps the old object.
     */
    public static MaterialDesignColorHelper indigoPalette =
            new MaterialDesignColorHelper(R.color.md_indigo_300, R.color.md_indigo_500, R.color.md_indigo_800);

    public MaterialDesignColorIndigo() {
        colorPalette = indigoPalette;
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
        INDIGO_50(R.color.md_indigo_50, R.color.md_black),
        INDIGO_100(R.color.md_indigo_100, R.color.md_black),
        INDIGO_200(R.color.md_indigo_200, R.color.md_black),
        INDIGO_300(R.color.md_indigo_300, R.color.md_white),
        INDIGO_400(R.color.md_indigo_400, R.color.md_white),
        INDIGO_500(R.color.md_indigo_500, R.color.md_white),
        INDIGO_600(R.color.md_indigo_600, R.color.md_white),
        INDIGO_700(R.color.md_indigo_700, R.color.md_white),
        INDIGO_800(R.color.md_indigo_800, R.color.md_white),
        INDIGO_900(R.color.md_indigo_900, R.color.md_white),
        INDIGO_A100(R.color.md_indigo_a100, R.color.md_black),
        INDIGO_A200(R.color.md_indigo_a200, R.color.md_white),
        INDIGO_A400(R.color.md_indigo_a400, R.color.md_white),
        INDIGO_A700(R.color.md_indigo_a700, R.color.md_white);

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
