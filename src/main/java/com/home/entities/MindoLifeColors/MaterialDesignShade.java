package com.home.entities.MindoLifeColors;

import com.home.Utils.MindoLifeApplication;

/**
 * One shade of a palette, together with the text colour drawn on it.
 */
public interface MaterialDesignShade {
    public int getColor();

    public int getTextColor();

    /** The ARGB value, read from the colour resource that getColor names. */
    public default int getColorCode() {
        return MindoLifeApplication.getAppContext().getResources().getColor(getColor());
    }

    /** There are no colour name strings, so this is 0 (no resource). */
    public default int getColorName() {
        return 0;
    }
}
