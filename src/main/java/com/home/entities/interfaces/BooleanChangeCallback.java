package com.home.entities.interfaces;

import com.home.entities.BitType;

/**
 * ChangeFeatureCallback fixed to BitType, so doJob receives a BitType value.
 */
public interface BooleanChangeCallback extends ChangeFeatureCallback<BitType> {
}
