/*
 * Splits a state into index ranges: first is 0–3, second is 4–7 and all is 0–7. all and first
 * share sub-id 1, and second has sub-id 2.
 */
package com.home.Utils.enums;

public enum StatePartition {
    all, first, second;

    public int getSubId() {
        if (this == all || this == first)
            return 1;
        return 2;
    }

    public int getStart() {
        if (this == first)
            return 0;
        if (this == second)
            return 4;
        return 0;
    }

    public int getEnd() {
        if (this == first)
            return 3;
        return 7;
    }
}
