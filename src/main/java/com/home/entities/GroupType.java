package com.home.entities;

/**
 * This class is used for describing group type
 */
public enum GroupType {
    /**
     * Declaration order fixes ordinal(): Regular is 0, Room 1 and Administrative 2.
     */
    Regular,
    Room,
    Administrative
}
