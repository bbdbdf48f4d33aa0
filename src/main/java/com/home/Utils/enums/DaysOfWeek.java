/*
 * Day-of-week enum whose text comes from the StringHolder singleton. toString looks up a lowercase
 * full-name key such as "monday", and ToShortString looks up a three-letter key such as "mon". The
 * displayed text therefore follows whatever strings StringHolder holds.
 */
package com.home.Utils.enums;

import com.home.entities.UI.Utils.StringHolder;

public enum DaysOfWeek {
    /**
     * Declaration starts at Sunday, so ordinal() runs from 0 for Sunday to 6 for Saturday.
     */
    Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday;

    @Override
    public String toString() {
        switch (this) {
            case Sunday:
                return StringHolder.getInstance().getString("sunday");

            case Monday:
                return StringHolder.getInstance().getString("monday");

            case Tuesday:
                return StringHolder.getInstance().getString("tuesday");

            case Wednesday:
                return StringHolder.getInstance().getString("wednesday");

            case Thursday:
                return StringHolder.getInstance().getString("thursday");

            case Friday:
                return StringHolder.getInstance().getString("friday");

            case Saturday:
                return StringHolder.getInstance().getString("saturday");
        }

        // Only reached if a constant had no case above, so the result is an empty string and not
        // null.
        return "";
    }

    /**
     * Uses the same lookup as toString, but the keys are three letters, e.g. Friday looks up
     * "fri".
     */
    public String ToShortString() {
        switch (this) {
            case Sunday:
                return StringHolder.getInstance().getString("sun");

            case Monday:
                return StringHolder.getInstance().getString("mon");

            case Tuesday:
                return StringHolder.getInstance().getString("tue");

            case Wednesday:
                return StringHolder.getInstance().getString("wed");

            case Thursday:
                return StringHolder.getInstance().getString("thu");

            case Friday:
                return StringHolder.getInstance().getString("fri");

            case Saturday:
                return StringHolder.getInstance().getString("sat");
        }

        return "";
    }
}
