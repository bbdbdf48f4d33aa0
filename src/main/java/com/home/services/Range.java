package com.home.services;

/**
 * Inclusive bounds of an integer feature. The default range is 0..100 (percent).
 */
public class Range {
    private final int startRange;
    private final int endRange;

    public Range() {
        this(0, 100);
    }

    public Range(int start, int end) {
        this.startRange = start;
        this.endRange = end;
    }

    public int getStartRange() {
        return startRange;
    }

    /**
     * Callers use it as a SeekBar max and divide by it, so it should not be 0.
     */
    public int getEndRange() {
        return endRange;
    }
}
