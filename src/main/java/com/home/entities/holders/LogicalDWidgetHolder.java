/*
 * Carries one LogicalDeviceWidgetData, optionally with a device id, through a lazily created
 * shared instance. retrieve hands the object over once and clears it, while retrieveAndKeep reads
 * it without clearing, so several readers can see it.
 */
package com.home.entities.holders;

import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;

public class LogicalDWidgetHolder {
    protected static LogicalDWidgetHolder instance;
    protected LogicalDeviceWidgetData ref;
    protected int deviceId;

    protected LogicalDWidgetHolder() {
    }

    public static LogicalDWidgetHolder getInstance() {
        if (instance == null) {
            instance = new LogicalDWidgetHolder();
        }

        return instance;
    }

    /**
     * Leaves deviceId unchanged, so getId still reports the id from the last two-argument save, or
     * 0 if there was none.
     */
    public void save(LogicalDeviceWidgetData ref) {
        this.ref = ref;
    }

    public void save(LogicalDeviceWidgetData ref, int deviceId) {
        this.ref = ref;
        this.deviceId = deviceId;
    }

    public LogicalDeviceWidgetData retrieve() {
        if (ref == null) {
            return null;
        }
        LogicalDeviceWidgetData temp = ref;
        ref = null;
        return temp;
    }
    public LogicalDeviceWidgetData retrieveAndKeep() {
        return ref;
    }
    /**
     * The id is never cleared by retrieve, so it can outlive the widget data it was saved with.
     */
    public int getId(){
        return deviceId;
    }
}
