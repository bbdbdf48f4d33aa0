/*
 * Holds a device state as a fixed-length array of BitType symbols and converts it to and from a
 * decimal number or a symbol string. Each position holds a plain bit (0/1) or a marker (+, -, !,
 * don't-care). Constructors choose the length, eight by default. They fill the array either from a
 * decimal value, through setState and setIntToBits, or from a symbol string, through resetState
 * and parseString. Position `from` is the least significant bit, and reading back through
 * getBitsAsInt or getState yields -1 whenever a marker sits in the range. Subclasses name single
 * positions and expose them as features.
 */
package com.home.entities.States;

import android.util.Log;

import com.home.entities.BitType;
import com.home.entities.Features.Feature;

import java.util.ArrayList;

public abstract class BitState extends State{

    /**
     * Default array length, and also the longest string parseString will accept.
     */
    private static final int MAX_NUMBER_OF_BITS = 8;
    /**
     * One symbol per position, index 0 first; getStrState writes them in the same order, so the
     * leftmost character is the least significant bit.
     */
    protected BitType binState[];
    /**
     * Number of positions in binState; only init and initFromPattern set it, so it stays as the
     * constructor left it.
     */
    protected int length;


    /**
     * Eight positions, all falseBit, value 0.
     */
    public BitState() {
        super("0");
        init(0,MAX_NUMBER_OF_BITS);
    }

    public BitState(String strState) {
        super(strState);
        try {
            int numericOrStringState = Integer.parseInt(strState);
            // For example "5" becomes eight positions with 0 and 2 set, which getStrState shows as
            // "10100000".
            init(numericOrStringState,MAX_NUMBER_OF_BITS);
        } catch (Exception e) {
            // Any text that Integer.parseInt rejects falls back to eight zero bits, so a symbol
            // pattern such as "1+*0" is not kept by this constructor; the two-argument form
            // accepts patterns.
            init(0,MAX_NUMBER_OF_BITS);
        }
    }

    public BitState(int numericState) {
        super(String.valueOf(numericState));
        init(numericState,MAX_NUMBER_OF_BITS);
    }

    public BitState(String strState, int length) {
        super(strState);
        try {
            // A string of only digits, such as "0110", parses as the decimal number 110, not as a
            // bit pattern; only text parseInt rejects, like "1+*0", goes to initFromPattern, which
            // for length 4 gives trueBit, plusBit, dontCare, falseBit.
            int numericOrStringState = Integer.parseInt(strState);
            init(numericOrStringState,length);
        } catch (Exception e) {
            initFromPattern(strState,length);
        }
    }

    /**
     * The length is as given
     */

    public BitState(int numericState, int length) {
        super(String.valueOf(numericState));
        init(numericState,length);
    }

    /**
     * Copy constructor
     */

    public BitState(BitState BitState) {
        super(BitState);
        // Rebuilds the array from the source's symbol string, so markers such as +, - and ! are
        // copied along with plain bits, and the copy gets its own array.
        initFromPattern(BitState.getStrState(), BitState.length);
    }

    private void init(int numericState, int length) {
        binState = new BitType[length];
        this.length = length;
        // Goes through setState, so a value that does not fit in length bits (negative, or above
        // 2^length - 1) is rejected by isValidBinary and writes nothing.
        setState(String.valueOf(numericState));
    }

    private void initFromPattern(String strState, int length) {
        binState = new BitType[length];
        this.length = length;
        resetState(strState); //will do bits manipulation
    }

    /**
     * A single bit (from == to) is a valid range too.
     */

    private boolean isValidRange(int from, int to) {
        // Checks order and width only: from must not exceed to, and the range may span at most
        // length positions, e.g. length 4 accepts 1..3 and rejects 0..4.
        if (from > to) return false;
        if (to - from + 1 > length) return false;
        return true;
    }

    private boolean isValidNumber(int from, int to, int number) {
        if (number < 0) {
            return false;
        } else if (number > Math.pow(2, to - from + 1) - 1) {
            return false;
        }
        return true;
    }

    private boolean isValidBinary(int from, int to, Integer binary) {
        // Null is rejected here; setIntToBits handles null itself before it reaches this check.
        if (binary == null) return false;
        if (!isValidRange(from, to)) return false;
        if (!isValidNumber(from, to, binary)) return false;
        return true;
    }

    protected void parseString(int from, int to, String strState) {
        if (!isValidRange(from, to)) return;
        // A string longer than eight characters is rejected as a whole and leaves every position
        // unchanged; an empty string also changes nothing, since no characters are copied.
        if (strState.length() > MAX_NUMBER_OF_BITS) return;

        int charCounter = 0;

        // Number of characters to copy, at most the width of the range. With from=4, to=7 and
        // "10110", the string length is 5 and the width 4, so 4 characters are copied.
        if (strState.length() > to - from + 1) {
            charCounter = to - from + 1;
        } else {
            charCounter = strState.length();
        }
        int j = 0;

        // Writes positions upward from `from`, one per character from the start of strState;
        // positions of the range past the copied characters keep their old symbols.
        for (int i = from; i < from + charCounter; i++) {
            try {
                switch (strState.charAt(j)) {
                    case '1': {
                        this.binState[i] = BitType.trueBit;
                        j++;
                        break;
                    }
                    case '0': {
                        this.binState[i] = BitType.falseBit;
                        j++;
                        break;
                    }
                    case '+': {
                        this.binState[i] = BitType.plusBit;
                        j++;
                        break;
                    }
                    case '-': {
                        this.binState[i] = BitType.minusBit;
                        j++;
                        break;
                    }
                    case '!': {
                        this.binState[i] = BitType.not;
                        j++;
                        break;
                    }
                    default: {
                        // Any character other than 1, 0, +, - or ! becomes dontCare, which
                        // getStrState prints back as '*'.
                        this.binState[i] = BitType.dontCare;
                        j++;
                        break;
                    }
                }
            } catch (Exception e) {
                // An index past the array end stops the copy, and symbols already written stay.
                break;
            }
        }
    }

    //unsigned, least significant bit first

    public int getBitsAsInt(int from, int to) {
        int result = 0;
        int j = 0;

        // A real result is at least 0, so -1 marks both an invalid range and a non-binary symbol.
        if (!isValidRange(from, to)) return -1;
        try {
            // i walks the positions while j counts the weight: positions 0..3 holding 0,1,1,0 give
            // 2^1 + 2^2 = 6.
            for (int i = from; i <= to; i++, j++) {
                if (binState[i] == BitType.dontCare || binState[i] == BitType.not || binState[i] == BitType.plusBit || binState[i] == BitType.minusBit) {
                    return -1;
                }
                if (binState[i] == BitType.trueBit) {
                    result += Math.pow(2, j);
                }
            }
            return result;
        } catch (Exception e) {
            // Indices outside the array throw inside the loop and are reported as -1.
            e.printStackTrace();
            return -1;
        }
    }

    public String getBitsAsString(int from, int to) {
        // A failed decode comes back as the text "-1".
        return String.valueOf(getBitsAsInt(from, to));
    }

    @Override
    public void setToNull(int from, int to) {
        if (!isValidRange(from, to)) return;
        for (int i = from; i <= to; i++) {
            // dontCare is the empty symbol: it makes getBitsAsInt return -1, and when it covers
            // every position isValid returns false.
            binState[i] = BitType.dontCare;
        }
    }

    public void setIntToBits(int from, int to, Integer binary) {
        try {
            if (binary == null) {
                setToNull(from, to);
            } else {
                if (!isValidBinary(from, to, binary)) return;
                int bits = to - from + 1;
                // Writes the lowest bit of binary at `from`, then halves binary and moves up one
                // position: 6 over 0..3 gives falseBit, trueBit, trueBit, falseBit.
                while (bits != 0) {
                    if (binary % 2 == 1) {
                        binState[from] = BitType.trueBit;
                    } else {
                        binState[from] = BitType.falseBit;
                    }
                    binary /= 2;
                    from++;
                    bits--;
                }
            }

        } catch (Exception e) {
            // Exceptions, such as an index past the array end, are logged, and the positions
            // written before them stay.
            Log.w("BitState", e);
        }

    }

    @Override
    public String getSubState(int from, int to) {
        return getBitsAsString(from, to);
    }

    /**
     * This is our logical string representation of the state
     *
     * @return a string representation of the state
     */

    @Override
    public String getStrState() {
        return getStrState(0, this.length - 1);
    }

    @Override
    public String getStrState(int from, int to) {
        if (!isValidRange(from, to)) return null;
        String strBinState = new String("");

        for (int i = from; i <= to; i++) {
            // Each symbol maps back to the character parseString reads, so a string from
            // getStrState can be fed to resetState to restore the same symbols.
            switch (binState[i]) {
                case trueBit: {
                    strBinState += "1";
                    break;
                }
                case falseBit: {
                    strBinState += "0";
                    break;
                }
                case plusBit: {
                    strBinState += "+";
                    break;
                }
                case minusBit: {
                    strBinState += "-";
                    break;
                }
                case not: {
                    strBinState += "!";
                    break;
                }
                default: {
                    strBinState += "*";
                    break;
                }
            }
        }
        return strBinState;
    }

    public void resetState(int from, int to, String strState) {
        try {
            // Errors from parseString, such as a null string, are swallowed here instead of
            // reaching the caller.
            parseString(from, to, strState);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void resetState(String newState) {
        // Unlike the ranged overload, exceptions here reach the caller; a string shorter than
        // length updates only its leading positions.
        this.parseString(0, length - 1, newState);
    }

    public boolean isDontCare() {
        // True only when every position is dontCare; a zero-length state counts as all dontCare.
        for (int i = 0; i < length; i++) {
            if (binState[i] != BitType.dontCare) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getState() {
        try {
            // Gives "-1" when any position holds a marker, so a state containing + or - has no
            // numeric form.
            int value = getBitsAsInt(0, length - 1);
            return String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void setState(String state) {
        // Non-numeric text throws NumberFormatException to the caller; numbers that do not fit in
        // length bits are ignored by setIntToBits.
        int value = Integer.parseInt(state);
        setIntToBits(0, this.length - 1, value);
    }

    public BitType getBit(int index) {

        // Returns null for an index outside 0..length-1.
        if (index < 0 || index > length - 1)
            return null;
        return binState[index];
    }

    public void setBit(BitType bit, int index) {
        // Any BitType may be written, including markers and dontCare.
        if (!isValidRange(index, index)) return;
        binState[index] = bit;
    }

    @Override
    public boolean isValid() {
        // A state is valid as soon as one position holds something other than dontCare.
        return !isDontCare();
    }

    @Override
    public ArrayList<Feature> getFeatures() {
        // Returns the list field itself, so callers share it with this state.
        return this.features;
    }

    @Override
    public int NumOfWritableFeatures() {
        // Default for states that register no writable features; subclasses override it with their
        // own count.
        return 0;
    }

}
