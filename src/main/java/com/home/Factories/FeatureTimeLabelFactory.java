/*
 * Builds localized "last changed" labels for device features by measuring the time since a date
 * and naming its largest unit. elapsed splits a millisecond difference into years through seconds
 * using fixed unit lengths. getTimeDiffString chooses one unit and its string resource from that
 * split. Create puts a caption for the feature type in front and wraps the result in a "now" or
 * "ago" form. Text comes from StringHolder and from the application context's resources, so both
 * must be ready before these methods run.
 */
package com.home.Factories;

import android.content.Context;

import com.home.Utils.MindoLifeApplication;
import com.home.Utils.enums.FeatureType;
import com.home.entities.Features.Feature;
import com.home.entities.UI.Utils.StringHolder;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.Date;

public class FeatureTimeLabelFactory {

    /**
     * Unit lengths in milliseconds. A month here is exactly four weeks (28 days) and a year is
     * twelve such months (336 days), so long spans drift from calendar months and years.
     */
    static long secondsInMilli = 1000;
    static long minutesInMilli = secondsInMilli * 60;
    static long hoursInMilli = minutesInMilli * 60;
    static long daysInMilli = hoursInMilli * 24;
    static long weekInMilli = daysInMilli * 7;
    static long monthInMilli = weekInMilli * 4;
    static long yearInMilli = monthInMilli * 12;


    /**
     * Feature types without a caption, such as a toggle, leave the label empty. The moreThan
     * wording appears only in the now form; the ago form always uses the plain difference. A null
     * lastChanged turns the difference into the error string.
     */
    public static String Create(Feature feature, Date lastChanged, boolean moreThan, boolean now) {

        String label = "";

        if (feature.getType() == FeatureType.onFeature)
            label = StringHolder.getInstance().getString("last_time_on");
        else if (feature.getType() == FeatureType.motionFeature)
            label = StringHolder.getInstance().getString("last_time_motion_detected");
        else if (feature.getType() == FeatureType.contactFeature)
            label = StringHolder.getInstance().getString("last_time_door_opened");
        else if (feature.getType() == FeatureType.temperatureFeature)
            label = StringHolder.getInstance().getString("last_time_temperature_change");
        else if (feature.getType() == FeatureType.mechanicalFeature || feature.getType() == FeatureType.mechanicalIntRangeFeature)
            label = StringHolder.getInstance().getString("last_time_shutter_change");

        // Measured against the current clock at call time, using the verbose, non-simple form.
        String timeDiff = FeatureTimeLabelFactory.getTimeDiffString(lastChanged, new Date());

        String nowTimeDiff = timeDiff;
        if (moreThan) {
            nowTimeDiff = String.format(StringHolder.getInstance().getString("more_than"), timeDiff);
        }

        if (now)
            return label + StringHolder.getInstance().getString("now") + " (" + nowTimeDiff + ")";
        else
            return label + String.format(StringHolder.getInstance().getString("time_ago"), timeDiff);
    }

    /**
     * Returns b minus a in milliseconds, or null when either date is null. elapsed turns that null
     * into an empty list, and getTimeDiffString turns the empty list into its error string.
     */
    public static Long calculateDifference(Date a, Date b)
    {
        if (b != null && a != null) {
            return b.getTime() - a.getTime();
        }

        return null;
    }

    public static String getTimeDiffString(Date a, Date b)
    {
        return getTimeDiffString(a, b, false);
    }

    /**
     * Returns seven values: years, months, weeks, days, hours, minutes and seconds. Each is taken
     * from what remains after the larger units, and leftover milliseconds are dropped. For example
     * 90061000 ms gives [0,0,0,1,1,1,1]: one day, one hour, one minute and one second.
     */
    public static ArrayList<Long> elapsed (Date a, Date b)
    {
        ArrayList<Long> res = new ArrayList<>();
        Long timeDiff = calculateDifference(a, b);

        if (timeDiff != null) {
            long years = timeDiff / yearInMilli;
            res.add(years);

            timeDiff = timeDiff % yearInMilli;
            long months = timeDiff / monthInMilli;
            res.add(months);

            timeDiff = timeDiff % monthInMilli;
            long weeks = timeDiff / weekInMilli;
            res.add(weeks);

            timeDiff = timeDiff % weekInMilli;
            long diffDays = timeDiff / daysInMilli;
            res.add(diffDays);

            timeDiff = timeDiff % daysInMilli;
            long diffHours = timeDiff / hoursInMilli;
            res.add(diffHours);

            timeDiff = timeDiff % hoursInMilli;
            long diffMinutes = timeDiff / minutesInMilli;
            res.add(diffMinutes);

            timeDiff = timeDiff % minutesInMilli;
            long diffSeconds = timeDiff / secondsInMilli;
            res.add(diffSeconds);
        }

        return res;
    }

    /**
     * With simple set, returns a short format for the largest nonzero unit, or the now string when
     * only seconds remain. If every unit is zero it falls through to the verbose form. The verbose
     * form picks the largest unit that is at least one, so 3 days gives "3 " plus the days string
     * and 1 day gives the single-day string alone.
     */
    public static String getTimeDiffString(Date a, Date b, boolean simple)
    {
        ArrayList<Long> res = elapsed(a, b);

        // The list is empty only when a date was null; otherwise it always holds all seven indexes
        // read below.
        if (res.size() != 0)
        {
            long Y = res.get(0);
            long M = res.get(1);
            long W = res.get(2);
            long D = res.get(3);
            long H = res.get(4);
            long m = res.get(5);
            long s = res.get(6);

            Context appContext = MindoLifeApplication.getAppContext();

            String str = "";
            Long n = 1L;

            if (simple) {
                if (Y > 0) return String.format(appContext.getResources().getString(R.string.year_Y), Y);
                else if (M > 0) return String.format(appContext.getResources().getString(R.string.month_M), M);
                else if (W > 0) return String.format(appContext.getResources().getString(R.string.week_W), W);
                else if (D > 0) return String.format(appContext.getResources().getString(R.string.day_D), D);
                else if (H > 0) return String.format(appContext.getResources().getString(R.string.hour_H), H);
                else if (m > 0) return String.format(appContext.getResources().getString(R.string.minute_M), m);
                else if (s > 0) return appContext.getResources().getString(R.string.now);
            }

            // Verbose label, also used when the simple form has nothing to show
            if (Y > 1) {
                n = Y;
                str = appContext.getResources().getString(R.string.time_unit_years);
            } else if (Y == 1) {
                n = Y;
                str = appContext.getResources().getString(R.string.time_unit_a_year);
            } else if (M > 1) {
                n = M;
                str = appContext.getResources().getString(R.string.time_unit_months);
            } else if (M == 1) {
                n = M;
                str = appContext.getResources().getString(R.string.time_unit_a_month);
            } else if (W > 1) {
                n = W;
                str = appContext.getResources().getString(R.string.time_unit_weeks);
            } else if (W == 1) {
                n = W;
                str = appContext.getResources().getString(R.string.time_unit_a_week);
            } else if (D > 1) {
                n = D;
                str = appContext.getResources().getString(R.string.time_unit_days);
            } else if (D == 1) {
                n = D;
                str = appContext.getResources().getString(R.string.time_unit_a_day);
            } else if (H > 1) {
                n = H;
                str = appContext.getResources().getString(R.string.time_unit_hours);
            } else if (H == 1) {
                n = H;
                str = appContext.getResources().getString(R.string.time_unit_an_hour);
            } else if (m > 1) {
                n = m;
                str = appContext.getResources().getString(R.string.time_unit_minutes);
            } else if (m == 1) {
                n = m;
                str = appContext.getResources().getString(R.string.time_unit_a_minute);
            } else if (s > 1) {
                n = s;
                str = appContext.getResources().getString(R.string.time_unit_seconds);
            } else if (s == 1) {
                n = s;
                str = appContext.getResources().getString(R.string.time_unit_a_second);
            } else {
                // Also reached when a lies after b: every unit is then zero or negative, so -5000
                // ms gives the less-than-a-second string.
                n = 1L;
                str = appContext.getResources().getString(R.string.time_unit_less_than_a_second);
            }

            // A count of one is carried by the singular or sub-second string itself, so only
            // larger counts are written out before the unit.
            if (n == 1)
                return str;
            else
                return n.toString() + " " + str;
        }
        else
        {
            return MindoLifeApplication.getAppContext().getResources().getString(R.string.error);
        }
    }


}
