/*
 * Block addresses for the 528 layout. Status and counters lie below 0x20 and single settings fill
 * 0x20..0x2F. Larger areas start at 0x40, 0x60 and 0x80, and MAX_PROGRAMS is 0x100.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

public interface ConfigurationBlockAddress528 {
    public static final int BATTERY = 0x04;
    public static final int STATE = 0x05;

    public static final int MAX_DATE_RANGE = 0x07;
    /**
     * The counters 0x10..0x14 are declared in descending order, from MONTHS down to TODAY.
     */
    public static final int MONTHS = 0x14;
    public static final int REMAINING_TIME = 0x13;
    public static final int USER = 0x12;
    public static final int ALL = 0x11;
    public static final int TODAY = 0x10;

    public static final int PERIOD = 0x40;
    public static final int HOLIDAY = 0x60;
    public static final int PROGRAMS = 0x80;
    public static final int MAX_PROGRAMS = 0x100;

    /**
     * PIN and MAX_DAY_FREE both map to 0x20, so that one block address is reachable under either
     * name.
     */
    public static final int PIN = 0x20;
    public static final int MAX_DAY_FREE = 0x20;
    public static final int MODE = 0x21;
    public static final int COUNTRY_OR_USER = 0x22;
    public static final int COUNTRY = 0x23;
    public static final int CITY = 0x24;
    public static final int LONG_DEG = 0x25;
    public static final int LONG_MIN = 0x26;
    public static final int LAT_DEG = 0x27;
    public static final int LAT_MIN = 0x28;
    public static final int UTC = 0x29;
    public static final int TIME_CALIBRATION = 0x2A;
    public static final int TIME_DST = 0x2B;
    public static final int SCREEN_INACTIVE = 0x2C;
    public static final int SCREEN_ACTIVE = 0x2D;
    /**
     * WORK_TIME_LIMIT (0x2F) is declared before CONTRAST (0x2E); together they complete the
     * 0x2A..0x2F run.
     */
    public static final int WORK_TIME_LIMIT = 0x2F;
    public static final int CONTRAST = 0x2E;
}
