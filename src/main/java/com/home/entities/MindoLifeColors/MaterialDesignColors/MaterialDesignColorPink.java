/*
 * Declares the pink palette: a shared helper holding the 300, 500 and 800 colour resource ids, and
 * an enum that pairs each shade's colour resource with a black or white text colour resource. Each
 * instance points the inherited colorPalette at that one shared helper. MindoLifeColorPalette
 * lists this helper at index 4 of six, so id 10 maps to pink, and so does id -2, since (-2 % 6 +
 * 6) % 6 = 4.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design pink palette. Shade colours are colour resource ids.
 */
public class MaterialDesignColorPink extends MaterialDesignColor {

    /**
     * Read into MindoLifeColorPalette's list when that class is first loaded. Assigning a new
     * helper here afterwards would not change that list, which keeps the old object.
     */
    public static MaterialDesignColorHelper pinkPalette =
            new MaterialDesignColorHelper(R.color.md_pink_300, R.color.md_pink_500, R.color.md_pink_800);

    public MaterialDesignColorPink() {
        colorPalette = pinkPalette;
    }

    /**
     * A new list on every call, so callers may remove shades from their own copy.
     */
    @Override
    public List<MaterialDesignShade> getShades() {
        return new ArrayList<MaterialDesignShade>(Arrays.asList(Shade.values()));
    }

    /**
     * Text is black only on 50 to 200 and on A100. From 300 up, and on the other accents, it is
     * white.
     */
    public enum Shade implements MaterialDesignShade {
        PINK_50(R.color.md_pink_50, R.color.md_black),
        PINK_100(R.color.md_pink_100, R.color.md_black),
        PINK_200(R.color.md_pink_200, R.color.md_black),
        PINK_300(R.color.md_pink_300, R.color.md_white),
        PINK_400(R.color.md_pink_400, R.color.md_white),
        PINK_500(R.color.md_pink_500, R.color.md_white),
        PINK_600(R.color.md_pink_600, R.color.md_white),
        PINK_700(R.color.md_pink_700, R.color.md_white),
        PINK_800(R.color.md_pink_800, R.color.md_white),
        PINK_900(R.color.md_pink_900, R.color.md_white),
        PINK_A100(R.color.md_pink_a100, R.color.md_black),
        PINK_A200(R.color.md_pink_a200, R.color.md_white),
        PINK_A400(R.color.md_pink_a400, R.color.md_white),
        PINK_A700(R.color.md_pink_a700, R.color.md_white);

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
