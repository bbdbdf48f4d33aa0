package com.home.entities.MindoLifeColors;

import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorGreen;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorIndigo;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorOrange;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPink;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPurple;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorRed;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a palette by id. The choice is fixed per id (negative ids included), so a policy keeps its
 * colour between screens.
 */
public final class MindoLifeColorPalette {
    private static final List<MaterialDesignColorHelper> palettes = Arrays.asList(
            MaterialDesignColorIndigo.indigoPalette,
            MaterialDesignColorPurple.purplePalette,
            MaterialDesignColorGreen.greenPalette,
            MaterialDesignColorOrange.orangePalette,
            MaterialDesignColorPink.pinkPalette,
            MaterialDesignColorRed.redPalette
    );

    private MindoLifeColorPalette() {
    }

    private static MaterialDesignColorHelper getHelperForId(int id) {
        // The second modulo keeps the index in range for negative ids such as -1 (unsaved policy).
        int size = palettes.size();
        return palettes.get((id % size + size) % size);
    }

    public static MaterialDesignColorHelper getRandom300ColorHelperForId(int id) {
        return getHelperForId(id);
    }

    public static MaterialDesignColorHelper getRandom500ColorHelperForId(int id) {
        return getHelperForId(id);
    }

    /**
     * Returns a colour resource id.
     */
    public static int getRandomMindoLife500ColorForId(int id) {
        return getHelperForId(id).getColor500();
    }

    /**
     * Returns a colour resource id.
     */
    public static int getRandomMindoLife800ColorForId(int id) {
        return getHelperForId(id).getColor800();
    }
}
