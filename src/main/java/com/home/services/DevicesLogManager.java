/*
 * Turns a device's stored logs into chart data built from MPAndroidChart entries. getLogValues
 * maps each logged action to one point with a relative-time label, and getRMSValues builds one bar
 * per minute of the current day. Both look the device up through DeviceManager, which returns null
 * for an unknown ID, so the ID must belong to a loaded device. Each result is a two-element list:
 * the series, then the labels. It is passed to onResponse.onSuccess.
 */
package com.home.services;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.home.Factories.FeatureTimeLabelFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.StatePartition;
import com.home.entities.ActionData;
import com.home.entities.Features.BooleanFeature;
import com.home.entities.Features.ContactFeature;
import com.home.entities.Features.Feature;
import com.home.entities.Features.IntRangeFeature;
import com.home.entities.Features.MotionFeature;
import com.home.entities.Features.TemperatureFeature;
import com.home.entities.RMSData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class DevicesLogManager {
    private static DevicesLogManager instance;


    public static DevicesLogManager getInstance() {
        if (instance == null)
            instance = new DevicesLogManager();
        return instance;
    }

    /**
     * For each action, only the first temperature, motion or contact feature produces a point at x
     * = action index. A label is added for every action, so there can be more labels than points.
     */
    public void getLogValues(int id, final Utils.ResponseCallback<ArrayList<Object>> onResponse) {
        DeviceType currentType = DeviceManager.getInstance().getControllableDevice(id).getType();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date currentDate = calendar.getTime();
        if (currentDate != null) {
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<BarEntry> motionEntries = new ArrayList<BarEntry>();
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<ActionData> logList = new ArrayList<>(DeviceManager.getInstance().getControllableDevice(id).generateActionLog(StatePartition.all).getAction());
            // Reverses a copy of the device's list (newest first), so the loop index is the x position oldest first.
            Collections.reverse(logList);
            for (int i = 0; i < logList.size(); i++) {
                String value = FeatureTimeLabelFactory.getTimeDiffString(logList.get(i).getTime(), currentDate, true);
                for (Feature feature : logList.get(i).getState().getFeatures()) {
                    if (feature instanceof TemperatureFeature) {
                        // The temperature is read through IntRangeFeature and truncated to an int,
                        // so 21.7 is plotted as 21.
                        entries.add(new Entry(((IntRangeFeature) feature).getValue().intValue(), i));
                        break;
                    } else if (feature instanceof MotionFeature || feature instanceof ContactFeature) {
                        // A true reading becomes a bar of height 10 and a false one a bar of
                        // height 1, so both states are visible.
                        if (((BooleanFeature) feature).getValue().getRealBoolean()) {
                            motionEntries.add(new BarEntry(10, i));
                        } else {
                            motionEntries.add(new BarEntry(1, i));
                        }
                        break;
                    }
                }
                labels.add(value);
            }
            ArrayList<Object> result = new ArrayList<>();
            // Sensor and ContactSensor devices get the bar series; every other type gets the
            // temperature line series.
            switch (currentType) {
                case Sensor:
                    result.add(motionEntries);
                    break;
                case ContactSensor:
                    result.add(motionEntries);
                    break;
                default:
                    result.add(entries);
            }
            result.add(labels);

            if(result.size() == 0 && motionEntries.size() == 0)
                onResponse.onSuccess(null);
            onResponse.onSuccess(result);
            return;
        }
        onResponse.onSuccess(null);
    }

    /**
     * Compares era, year and day of year in the default time zone, not in UTC. So the result
     * depends on where the device is.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if(date1 == null || date2 == null)
            throw new IllegalArgumentException("The dates must not be null");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2){
        if(cal1 == null || cal2 == null)
            throw new IllegalArgumentException("The dates must not be null");
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public void getRMSValues(int id, final Utils.ResponseCallback<ArrayList<Object>> onResponse) {
        DeviceManager.getInstance().getControllableDevice(id).getType();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date currentDate = calendar.getTime();
        if (currentDate != null) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<RMSData> logList = DeviceManager.getInstance().getControllableDevice(id).getRMSLogData();
            Calendar date = Calendar.getInstance();
            int currentHour = date.get(Calendar.HOUR_OF_DAY);
            // Builds one zero bar per minute from midnight through the end of the current local
            // hour. At 14:xx this gives 60 × 15 = 900 bars, with labels such as "1:15" for i = 75.
            for(int i = 0; i < 60 * (currentHour + 1); i++){
                entries.add(new BarEntry(0, i));
                int min = (i - 60 * (i/60));
                labels.add(i / 60 + ":" + String.format("%02d", min));
            }

            for (int i = 0; i < logList.size(); i++) {
                RMSData currentEntry = logList.get(i);
                // Only samples from today are placed, at index hour × 60 + minute. A later sample
                // in the same minute overwrites an earlier one, and indexes past the current hour
                // are skipped.
                if(isSameDay(currentEntry.getTime(), currentDate)) {
                    date.setTime(currentEntry.getTime());
                    int min = date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE);
                    if (min < entries.size())
                        entries.set(min, new BarEntry(currentEntry.getRMSValue(), min));
                }

            }
            // Fill empty minutes with the last known value
            BarEntry prev = entries.get(0);
            // Each zero minute takes the last non-zero value before it. Minutes before the first
            // sample stay 0, and a measured value of 0 is treated as a gap.
            for(int i = 0; i < 60 * (currentHour + 1); i++){
                if(entries.get(i).getVal() != 0){
                    prev = entries.get(i);
                } else {
                    entries.set(i, new BarEntry(prev.getVal(), i));
                }
            }
            ArrayList<Object> result = new ArrayList<>();
            result.add(entries);
            result.add(labels);
            onResponse.onSuccess(result);
            return;
        }
        onResponse.onSuccess(null);
    }
}
