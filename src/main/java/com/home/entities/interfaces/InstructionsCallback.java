package com.home.entities.interfaces;

/**
 * Single action with no arguments and no result, run through DO.
 */
public interface InstructionsCallback {
    void DO();
}
