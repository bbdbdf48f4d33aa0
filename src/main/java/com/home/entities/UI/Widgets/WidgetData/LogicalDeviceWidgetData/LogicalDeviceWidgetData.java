/*
 * Abstract widget model that wraps a LogicalDevice and forwards name, id, signal, status,
 * calibration and feature queries to it, so a rename through changeName shows in getName at once.
 * Subclass constructors fill displayFeatures and lastTimeFeature, and getFeaturesInDisplayOrder
 * matches the device's real features against that list. The full id packs device id,
 * state-partition sub id and a class-wide type id into one long, and the tap background is drawn
 * from bgColorResId.
 */
package com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.FeatureType;
import com.home.entities.ActionLog;
import com.home.entities.ConnectivityRate;
import com.home.entities.Features.DisplayOnlyFeature;
import com.home.entities.Features.Feature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.Signal;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

import java.util.ArrayList;
import java.util.List;

public abstract class LogicalDeviceWidgetData extends WidgetData {

    /**
     * Read once when this class initializes, so every subclass shares this one type id.
     */
    private static long typeID = WidgetData.getTypeID();
    protected LogicalDevice logicalDevice;
    public FeatureType lastTimeFeature;
    /**
     * Ordered feature types to show. Subclass constructors replace this list, and
     * getDisplayFeatures hands out this very object rather than a copy.
     */
    protected List<FeatureType> displayFeatures = new ArrayList<>();
    protected boolean isCalibratable;
    protected boolean isInGroup = false;


    public LogicalDeviceWidgetData(LogicalDevice logicalDevice, int iconResId, int bgColorResId, boolean isCalibratable) {
        super(logicalDevice.getName(), iconResId, bgColorResId);
        this.logicalDevice = logicalDevice;
        this.isCalibratable = isCalibratable;
    }

    public boolean isInGroup() {
        return isInGroup;
    }

    public void setIsInGroup(boolean isInGroup) {
        this.isInGroup = isInGroup;
    }


    public boolean isCalibratable() { return isCalibratable; }

    public boolean isCalibrated() { return logicalDevice.isCalibrated(); }

    public double getCalibrationLength() { return logicalDevice.getCalibrationLength(); }

    public boolean isPartOfPolicy() {
        return logicalDevice.isPartOfPolicy();
    }

    public int getStrength() {
        return logicalDevice.getStrength();
    }

    @Override
    public String getName() {
        return logicalDevice.getName();
    }

    public ActionLog getActionLog() {
        return logicalDevice.getActionLog();
    }

    public void changeName(String name) {
        logicalDevice.setName(name);
    }

    public Signal.Strength getSignal() {
        return logicalDevice.getSignal();
    }

    public ConnectivityRate.Status getStatus() {
        return logicalDevice.getStatus();
    }

    @Override
    public int getId() {
        return logicalDevice.getId();
    }

    public DeviceType getType() {
        return logicalDevice.getType();
    }

    public String getShortName() {
        String name = logicalDevice.getName();
        // A name longer than 24 characters becomes its first 23 characters plus "...", so a
        // 30-character name shows as 26 characters. A name of exactly 24 characters is returned
        // whole.
        if (name.length() > 24) {
            return logicalDevice.getName().substring(0, 23) + "...";
        } else {
            return name;
        }
    }

    @Override
    public int getSubId() {
        return logicalDevice.getStatePartition().getSubId();
    }

    public Feature getMainFeature() {
        return logicalDevice.getMainFeature();
    }

    public ArrayList<Feature> getFeatures() {
        return logicalDevice.getFeatures();
    }

    /**
     * Builds one entry per display type, in list order. Each entry is the first device feature
     * whose type matches, or else a DisplayOnlyFeature with id -1 so the slot still appears. An
     * RMS entry is appended last when the device reports RMS. For display types [on, lock] on a
     * device that has only an on feature, the result is [device's on feature, display-only lock].
     */
    public ArrayList<Feature> getFeaturesInDisplayOrder() {
        ArrayList<Feature> result = new ArrayList<>();
        boolean found;
        for (FeatureType displayFeature : displayFeatures) {
            found = false;
            for (Feature feature : getFeatures()) {
                if (feature.getType().equals(displayFeature)) {
                    result.add(feature);
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(new DisplayOnlyFeature(-1, displayFeature));
            }
        }
        if (logicalDevice.hasRMS()) {
            result.add(new DisplayOnlyFeature(-1, FeatureType.RMSFeature));
        }
        return result;
    }

    public List<FeatureType> getDisplayFeatures() {
        return displayFeatures;
    }

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public int NumOfWritableFeatures() {
        return logicalDevice.NumOfWritableFeatures();
    }

    public Drawable selectedTapLayout() {
        return generateTapLayout();
    }

    private Drawable generateTapLayout() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The drawable is one pixel wide and 75 dp tall, with the dp value converted to pixels for
        // the current screen.
        gradientDrawable.setSize(1, Utils.convertDpToPx(75));
        gradientDrawable.setColor(MindoLifeApplication.getAppContext().getResources().getColor(bgColorResId));
        // The eight values give an x and a y radius for each of the four corners, here 12 px
        // everywhere.
        gradientDrawable.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
        return gradientDrawable;
    }

    @Override
    public long getFullID() {
        int digits = getTypeIDDigits();
        // The id and sub id form one decimal number, which is shifted left by the type id's digit
        // count before typeID is added. For example, id 5, sub id 2, two digits and type id 7 give
        // 52 * 100 + 7 = 5207.
        return (long) ((getId() * 10 + getSubId()) * Math.pow(10, digits) + typeID);
    }

    /**
     * Does nothing by default; subclasses that pick a shade override it and call it from their own
     * constructors.
     */
    public void generateBackgroundColor() {}

    public MaterialDesignColorHelper getColorHelper() { return null; }
}
