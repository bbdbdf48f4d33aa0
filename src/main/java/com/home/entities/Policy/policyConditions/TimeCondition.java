/*
 * Defines a time-based policy condition made of a set of weekdays plus year, month, day, hour and
 * minute strings. An empty string leaves a field unset. It can be built from values, from JSON, or
 * as a copy, and it serializes back into XML attributes. The weekdays use a 1-based number list
 * that the JSON parser reads and xmlContent writes. Both isTrue overloads return false, so
 * matching is not done in this class.
 */
package com.home.entities.Policy.policyConditions;

import android.util.Log;

import com.home.Utils.Utils;
import com.home.Utils.enums.DaysOfWeek;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class TimeCondition extends PolicyCondition {
    protected String year;
    protected String day;
    protected String month;
    /**
     * A set, so a day listed twice is stored once.
     */
    protected Set<DaysOfWeek> daysOfWeek = new HashSet<>(7);
    protected String hour;
    protected String minute;

    public TimeCondition(Set<DaysOfWeek> daysOfWeek, String year, String month, String day, String hour, String minute) {
        super(PolicyCondition.ConditionType.time);
        this.daysOfWeek.addAll(daysOfWeek);
        this.year = new String(year);
        this.month = new String(month);
        this.day = new String(day);
        this.hour = new String(hour);
        this.minute = new String(minute);
    }

    public TimeCondition(JSONObject json) {
        super(PolicyCondition.ConditionType.time);
        try {

            // Any missing key makes getString throw. The outer catch then logs it and leaves the
            // remaining string fields null.
            final String tmp = json.getString("daysOfWeek");
            if(tmp != null && !tmp.equals("")) {
                java.util.List<String> days = Utils.splitString(tmp, ",");
                for (String s : days) {
                    try {
                        int temp = Integer.parseInt(s);
                        // Numbers are 1-based: "1,3" gives values()[0] and values()[2]. A
                        // non-number, or a number out of range such as 0 or 8, throws; that entry
                        // is logged and skipped, and the rest are still read.
                        DaysOfWeek d = DaysOfWeek.values()[temp - 1];
                        daysOfWeek.add(d);
                    }
                    catch (Exception ex) {
                        Log.e("error", ex.toString());
                    }
                }
            }
            year = new String(json.getString("year"));
            month = new String(json.getString("month"));
            day = new String(json.getString("day"));
            hour = new String(json.getString("hour"));
            minute = new String(json.getString("minute"));
        }
        catch (Exception ex) {
            Log.w("time_parsing_error", ex);
        }
    }

    public TimeCondition (TimeCondition condition) {
        super(PolicyCondition.ConditionType.time);
        daysOfWeek.addAll(condition.daysOfWeek);
        year = new String(condition.year);
        month = new String(condition.month);
        day = new String(condition.day);
        hour = new String(condition.hour);
        minute = new String(condition.minute);
    }

    public void update(Set<DaysOfWeek> daysOfWeeks, String year, String month, String day, String hour, String minute) {
        try {
            // Replaces the set rather than clearing it, so a set returned earlier by getDaysOfWeek
            // keeps its old contents.
            daysOfWeek = new HashSet<>(7);
            daysOfWeek.addAll(daysOfWeeks);
            this.year = new String(year);
            this.month = new String(month);
            this.day = new String(day);
            this.hour = new String(hour);
            this.minute = new String(minute);
        }
        catch (Exception ex) {
            Log.w("time_update_error", ex);
        }
    }

    @Override
    public boolean isTrue() {
        return false;
    }

    @Override
    public boolean isTrue(String c) {
        return false;
    }

    @Override
    public void releave(){

    }

    @Override
    public String xmlContent() {
        // A condition with nothing set serializes to "", which makes xml() omit it.
        if (daysOfWeek.isEmpty() && year.equals("") && month.equals("") && day.equals("") && hour.equals("") && minute.equals("")) return "";
        String days = "";
        if (!daysOfWeek.isEmpty()) {
            for (DaysOfWeek d : daysOfWeek) {
                if (!days.isEmpty()) {
                    days += ",";
                }
                // Writes ordinal+1, the inverse of the JSON parser. The order follows HashSet
                // iteration.
                days += String.valueOf(d.ordinal() + 1);
            }
        }
        return  "daysOfWeek=\"" + days +
                "\" year=\"" + year +
                "\" month=\"" + month +
                "\" day=\"" + day +
                "\" hour=\"" + hour +
                "\" minute=\"" + minute + "\"";
    }

    @Override
    public void update() {

    }

    @Override
    public boolean isNull() {
        return false;
    }

    public Set<DaysOfWeek> getDaysOfWeek() {
        // Returns the live set, so changes the caller makes alter this condition.
        return daysOfWeek;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setYear(String year) {
        this.year = new String(year);
    }

    public void setMonth(String month) {
        this.month = new String(month);
    }

    public void setDay(String day) {
        this.day = new String(day);
    }

    public void setHour(String hour) {
        this.hour = new String(hour);
    }

    public void setMinute(String minute) {
        this.minute = new String(minute);
    }

    public void setDaysOfWeek(Set<DaysOfWeek> daysOfWeek) {
        this.daysOfWeek = new HashSet<>(7);
        this.daysOfWeek.addAll(daysOfWeek);
    }

    public String toString(){
        String ans = "";
        // An empty hour means every hour. For example, hour "" and minute "15" give "Every hour At
        // the minute: 15", while hour "8" and minute "30" give "At: 8:30".
        if(hour.length() == 0){
            ans += "Every hour ";
            ans += "At the minute: " + minute;
        }
        else{
            ans += "At: ";
            ans += hour + ":";
            ans += minute;
        }
        return ans;
    }

    public String getDaysOfWeekText()
    {
        ArrayList<String> daysOfWeekStr = new ArrayList<>(daysOfWeek.size());

        for (DaysOfWeek d : daysOfWeek) {
            daysOfWeekStr.add(d.ToShortString());
        }

        String str = "";
        int i = 0;
        // Joins the short day names with ", " in HashSet iteration order.
        for (String s : daysOfWeekStr) {
            if (i == 0) str += s;
            else str += ", " + s;
            ++i;
        }

        return str;
    }

    /**
     * Resets every field to empty, after which xmlContent returns "".
     */
    public void clearTimeCondition(){
        setDay("");
        setHour("");
        setMinute("");
        setMonth("");
        setYear("");
        // The assignment installs an empty set, and setDaysOfWeek then copies it into another new
        // empty set.
        setDaysOfWeek(daysOfWeek = new HashSet<>(7));
    }


    public enum ConditionField {
        DaysOfWeek,
        Year,
        Month,
        Day,
        Hour,
        Minute;

    }
}
