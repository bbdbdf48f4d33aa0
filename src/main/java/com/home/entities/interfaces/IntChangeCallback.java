package com.home.entities.interfaces;

/**
 * ChangeFeatureCallback fixed to Integer, so doJob receives an Integer value.
 */
public interface IntChangeCallback extends ChangeFeatureCallback<Integer> {
}
