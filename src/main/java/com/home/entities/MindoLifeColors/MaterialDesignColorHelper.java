/*
 * Holds three colour values for a palette's 300, 500 and 800 shades, fixed at construction. It
 * also holds text colours for the 300 and 500 shades, which start as the white colour resource and
 * can be replaced through the setters.
 */
package com.home.entities.MindoLifeColors;

import com.home.smarthome.R;

public class MaterialDesignColorHelper {
    int color300, color500, color800;
    int textColor300 = R.color.md_white;
    int textColor500 = R.color.md_white;

    public MaterialDesignColorHelper(int color300, int color500, int color800) {
        this.color300 = color300;
        this.color500 = color500;
        this.color800 = color800;
    }

    public int getColor300() {
        return color300;
    }

    public int getColor500() {
        return color500;
    }

    public int getColor800() {
        return color800;
    }

    public int getTextColor300() {
        return textColor300;
    }

    public int getTextColor500() {
        return textColor500;
    }

    public void setTextColor300(int textColor300) {
        this.textColor300 = textColor300;
    }

    public void setTextColor500(int textColor500) {
        this.textColor500 = textColor500;
    }
}
