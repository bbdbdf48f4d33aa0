/*
 * Enum for one position of a bit expression: 0 and 1, don't-care, a negation marker, and plus and
 * minus signs. getNot pairs each value with its opposite. getStr and getType convert to and from a
 * one-character symbol, and the boolean helpers map values to Java booleans.
 */
package com.home.entities;

//объект бита для выражении
public enum BitType {
    falseBit, trueBit, dontCare, not, plusBit, minusBit;

    /**
     * Applying this twice gives back the start value, e.g. dontCare becomes not and then dontCare
     * again.
     */
    BitType getNot() {
        switch (this) {
            case falseBit:
                return BitType.trueBit;

            case trueBit:
                return BitType.falseBit;

            case minusBit:
                return BitType.plusBit;

            case plusBit:
                return BitType.minusBit;

            case dontCare:
                return BitType.not;

            case not:
            default:
                return BitType.dontCare;
        }
    }

    String getStr() {
        switch (this) {
            case falseBit:
                return "0";
            case trueBit:
                return "1";
            case dontCare:
                return "*";
            case not:
                return "!";
            case plusBit:
                return "+";
            case minusBit:
                return "-";
            default:
                return "*";
        }
    }

    /**
     * Does not read this, so any constant can call it. An unknown character is treated like '*'
     * and gives dontCare.
     */
    BitType getType(char s) {
        switch (s) {
            case '0':
                return BitType.falseBit;
            case '1':
                return BitType.trueBit;
            case '*':
                return BitType.dontCare;
            case '!':
                return BitType.not;
            case '+':
                return BitType.plusBit;
            case '-':
                return BitType.minusBit;
            default:
                return BitType.dontCare;
        }
    }

    /**
     * Returns null for every value except falseBit and trueBit, so check the result before
     * unboxing it.
     */
    public Boolean getBoolean() {
        switch (this) {
            case falseBit:
                return false;
            case trueBit:
                return true;
            default:
                return null;
        }
    }

    /**
     * Never null: every value other than trueBit counts as false.
     */
    public boolean getRealBoolean() {
        switch (this) {
            case trueBit:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reverse of getBoolean: null maps to dontCare.
     */
    public static BitType fromBoolean(Boolean b) {
        if (b == null)
            return BitType.dontCare;

        if (b)
            return trueBit;
        else
            return falseBit;
    }

}
