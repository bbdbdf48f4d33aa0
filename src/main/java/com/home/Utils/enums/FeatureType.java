/*
 * Enum naming the kinds of device features; its constants carry no data or behaviour.
 */
package com.home.Utils.enums;

public enum FeatureType {
    onFeature, lockFeature, mechanicalFeature, NotificationFeature, toggleFeature, motionFeature, contactFeature, temperatureFeature, scheduleFeature, mechanicalIntRangeFeature, sensitivityFeature, chartFeature, RMSFeature
}
