/*
 * Abstract base that wraps a Feature as widget data. Subclasses supply the status text and
 * background drawable, while the id, type and null check are read from the wrapped feature.
 */
package com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData;

import com.home.Utils.enums.FeatureType;
import com.home.entities.Features.Feature;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public abstract class FeatureWidgetData extends WidgetData {

    /**
     * Set once when the class loads and shared by every subclass; it forms the low digits of
     * getFullID.
     */
    private static long typeID = getTypeID();

    protected Feature feature;

    public FeatureWidgetData(Feature feature, int id, int iconResId, String name) {
        super(name, iconResId, id);
        this.feature = feature;
    }

    public FeatureWidgetData(Feature feature, int id, String name) {
        super(name, EMPTY_RES_ID, id);
        this.feature = feature;
    }

    public FeatureWidgetData(Feature feature, int id) {
        super("feature", EMPTY_RES_ID, id);
        this.feature = feature;
    }

    public Feature getFeature() {
        return feature;
    }

    public abstract String getStrStatus();

    public Boolean isNull() {
        return feature.isNull();
    }

    public Boolean isReadOnlyFeature() {
        return false;
    }

    public FeatureType getType() {
        return feature.getType();
    }

    /**
     * Returns the feature's id, so the id passed to a constructor is not what this method reports.
     */
    @Override
    public int getId() {
        return feature.getId();
    }

    public abstract int getBackgroundResource();

    @Override
    public long getFullID() {
        // Shifts the feature id left by getTypeIDDigits decimal places and adds typeID; with id 7,
        // two digits and typeID 3 this gives 7*100+3 = 703.
        return (long) (getId() * Math.pow(10, getTypeIDDigits()) + typeID);
    }
}
