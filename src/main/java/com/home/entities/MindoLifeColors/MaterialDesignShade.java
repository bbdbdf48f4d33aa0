package com.home.entities.MindoLifeColors;

/**
 * One shade of a palette, together with the text colour drawn on it.
 */
public interface MaterialDesignShade {
    public int getColor();

    public int getTextColor();

    public int getColorCode();

    public int getColorName();
}
