package com.home.entities.MindoLifeColors.MaterialDesignColors;

import com.home.entities.MindoLifeColors.MaterialDesignShade;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Material Design brown palette. Shade colours are colour resource ids. Brown has no accent
 * shades.
 */
public class MaterialDesignColorBrown extends MaterialDesignColor {

    /**
     * A new list on every call, so callers may remove shades from their own copy.
     */
    @Override
    public List<MaterialDesignShade> getShades() {
        return new ArrayList<MaterialDesignShade>(Arrays.asList(Shade.values()));
    }

    public enum Shade implements MaterialDesignShade {
        BROWN_50(R.color.md_brown_50, R.color.md_black),
        BROWN_100(R.color.md_brown_100, R.color.md_black),
        BROWN_200(R.color.md_brown_200, R.color.md_black),
        BROWN_300(R.color.md_brown_300, R.color.md_white),
        BROWN_400(R.color.md_brown_400, R.color.md_white),
        BROWN_500(R.color.md_brown_500, R.color.md_white),
        BROWN_600(R.color.md_brown_600, R.color.md_white),
        BROWN_700(R.color.md_brown_700, R.color.md_white),
        BROWN_800(R.color.md_brown_800, R.color.md_white),
        BROWN_900(R.color.md_brown_900, R.color.md_white);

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
