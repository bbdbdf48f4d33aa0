package com.home.entities.interfaces;

/**
 * Single-method callback that receives only a boolean condition, with no device or position.
 */
public interface AddTimeConditionCallback {
    void AddCondition(boolean condition);
}
