/*
 * Declares the red palette: a shared helper holding the 300, 500 and 800 colour resource ids, and
 * an enum that pairs each shade's colour resource with a black or white text colour resource. Each
 * instance points the inherited colorPalette at that one shared helper. MindoLifeColorPalette
 * lists it last of six, so an unsaved policy with id -1 gets red, since (-1 % 6 + 6) % 6 = 5.
 */
package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design red palette. Shade colours are colour resource ids.
 */
public class MaterialDesignColorRed extends MaterialDesignColor {

    /**
     * Read into MindoLifeColorPalette's list when that class is first loaded. Assigning a new
     * helper here afterwards would not change that list, which keeps the old object.
     */
    public static MaterialDesignColorHelper redPalette =
            new MaterialDesignColorHelper(R.color.md_red_300, R.color.md_red_500, R.color.md_red_800);

    public MaterialDesignColorRed() {
        colorPalette = redPalette;
    }

    /**
     * A new list on every call, so callers may remove shades from their own copy.
     */
    @Override
    public List<MaterialDesignShade> getShades() {
        return new ArrayList<MaterialDesignShade>(Arrays.asList(Shade.values()));
    }

    /**
     * Text is black through 300 and on A100. From 400 up, and on the other accents, it is white.
     */
    public enum Shade implements MaterialDesignShade {
        RED_50(R.color.md_red_50, R.color.md_black),
        RED_100(R.color.md_red_100, R.color.md_black),
        RED_200(R.color.md_red_200, R.color.md_black),
        RED_300(R.color.md_red_300, R.color.md_black),
        RED_400(R.color.md_red_400, R.color.md_white),
        RED_500(R.color.md_red_500, R.color.md_white),
        RED_600(R.color.md_red_600, R.color.md_white),
        RED_700(R.color.md_red_700, R.color.md_white),
        RED_800(R.color.md_red_800, R.color.md_white),
        RED_900(R.color.md_red_900, R.color.md_white),
        RED_A100(R.color.md_red_a100, R.color.md_black),
        RED_A200(R.color.md_red_a200, R.color.md_white),
        RED_A400(R.color.md_red_a400, R.color.md_white),
        RED_A700(R.color.md_red_a700, R.color.md_white);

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
