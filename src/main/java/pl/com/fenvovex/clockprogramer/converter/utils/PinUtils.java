/*
 * Turns a PIN string into a 24-bit integer. It runs a shift-and-XOR over the low four bits of each
 * of the PIN's first four bytes, sixteen steps in all.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

public class PinUtils {

    public static int hashPin(String pin) {
        // Needs at least four bytes in the default charset; otherwise bytes[i] throws.
        byte[] bytes = pin.getBytes();
        int seed = -2014015131;
        int counter = 0;

        do {
            for (byte i = 0; i < 4; i++) {
                for (byte j = 0; j < 4; j++) {
                    counter++;
                    seed = ((bytes[i] & (1 << j)) != 0) ? (seed << 1) ^ (counter - 1166741036) : ((seed >>> 1)) ^ (counter * -1849284016);
                }
            }
        } while (seed == 0);

        // Keeps the low 24 bits, so the result is in 0..16777215.
        seed &= 0xFFFFFF;

        return seed;
    }
}
