package com.home.entities.interfaces;

import com.home.entities.States.ShutterState;

/**
 * ChangeFeatureCallback fixed to ShutterState.MechanicalStatus values, with results reported
 * through string callbacks.
 */
public interface MechanicalChangeCallback extends ChangeFeatureCallback<ShutterState.MechanicalStatus> {
}
