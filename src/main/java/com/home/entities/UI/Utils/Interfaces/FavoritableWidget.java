package com.home.entities.UI.Utils.Interfaces;

/**
 * Marks a widget that might be added to the favorite widgets panel.
 */
public interface FavoritableWidget {
}
