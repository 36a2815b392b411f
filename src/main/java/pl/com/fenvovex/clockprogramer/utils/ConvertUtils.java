/*
 * Turns raw device bytes into ints and booleans and formats doubles for display.
 */
package pl.com.fenvovex.clockprogramer.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ConvertUtils {
    /**
     * Reads a sign-magnitude value, for example {0x80, 0, 0, 5} gives -5; it clears the sign bit
     * in the caller's array, so data[0] is changed afterwards.
     */
    public static int getValueWithSignModule(final byte[] data) {
        byte b = getBit(data[0], 7);
        data[0] &= ~(1 << 7);
        int val = getIntFromFourBytes(data);
        return b == 1 ? val * -1 : val;
    }

    public static int getIntFromFourBytes(byte[] data) {
        int n = 0;
        if (data.length == 4) {
            n = (((data[0] & 0xff) << 24)
                    | ((data[1] & 0xff) << 16)
                    | ((data[2] & 0xff) << 8)
                    | (data[3] & 0xff));
            return n;
        }
        // Any array whose length is not exactly 4 throws.
        throw new RuntimeException("Bad length for 24-byte array ");
    }

    /**
     * Rounds to at most one decimal with '.' in every locale, for example 3.14 gives "3.1" and 2.0
     * gives "2".
     */
    public static String doubleToString(final double data) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#.#", otherSymbols);
        return df.format(data);
    }

    public static byte getBit(byte b, int pos) {
        return (byte) ((b >> pos) & 1);
    }

    public static boolean getBoolean(final byte b) {
        return (b & 0xFF) == 1;
    }

    public static int getInt(byte b) {
        return b & 0xFF;
    }
}
