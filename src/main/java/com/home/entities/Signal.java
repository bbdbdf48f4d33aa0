package com.home.entities;

//класс для работы с сигналом
public class Signal {
    public enum Strength {
         /**
         * No signal, rate is equals to -1
         */
        none,
        /**
         * Signal exists, rate is below 140 (other than -1)
         */
        very_low,
        /**
         * Signal exists, rate is equals to 140 to 149
         */
        low,
        /**
         * Signal exists, rate is equals to 150 to 159
         */
        medium,
        /**
         * Signal exists, rate is equals to 160 to 169
         */
        high,
        /**
         * Signal exists, rate is equals to 170 and above
         */
        very_high
    }


    private int strength;

    /**
     * Creates new signal object with given signal strength
     * @param rate Sgnal strength value
     */
    public Signal(int rate) {
        strength = rate;
    }

    /**
     * Creates a copy of the Signal object
     * @param signal The Signal object to copy from
     */
    public Signal(Signal signal) {
        // A null source leaves strength at 0, which reads as very_low, not none.
        if (signal != null) {
            strength = signal.strength;
        }
    }

    /**
     * Gets the signal strength
     * @return int value representing signal rate
     */
    public int getStrength() {
        return strength;
    }

    /**
     * Gets the signal strength as enum value
     * @return Signal.Strength enum value, representing the signal strength
     */
    public Strength getSignal(){
        // Thresholds are checked from the highest down, so each level runs from its lower bound to
        // the next one; for example 155 gives medium.
        if (strength >= 170) {
            return Strength.very_high;
        } else if (strength >= 160) {
            return Strength.high;
        } else if (strength >= 150) {
            return Strength.medium;
        } else if (strength >= 140) {
            return Strength.low;
        } else if (strength >= 130) {
            // Values from 130 to 139 and every value below 130 except -1 give very_low; for
            // example 0 and -5 both do.
            return Strength.very_low;
        } else if (strength == -1) {
            return Strength.none;
        } else {
            return Strength.very_low;
        }
    }
}
