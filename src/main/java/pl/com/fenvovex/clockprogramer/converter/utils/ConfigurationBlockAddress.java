/*
 * Block addresses in one device family's configuration area. They are grouped as channel-1 on/off
 * switching, location and time zone, channel-2 settings and the P1/P2 windows. Apart from CHN1,
 * every value lies in the consecutive run 0x20..0x3C.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

public interface ConfigurationBlockAddress {

    public static final int ON_MODE = 0x22;
    public static final int ON_MODE_UNIT = 0x23;
    public static final int ON_VALUE = 0x24;
    public static final int OFF_MODE = 0x25;
    public static final int OFF_MODE_UNIT = 0x26;
    public static final int OFF_VALUE = 0x27;

    public static final int COUNTRY_CODE = 0x20;
    public static final int TOWN_CODE = 0x21;
    public static final int LONG_DEG = 0x28;
    public static final int LONG_MIN = 0x29;
    public static final int LAT_DEG = 0x2A;
    public static final int LAT_MIN = 0x2B;
    public static final int UTC = 0x2C;
    /**
     * P1_ON is 0x2D and P1_OFF is 0x2E, the reverse of the order they are declared in.
     */
    public static final int P1_OFF = 0x2E;
    public static final int P1_ON = 0x2D;

    public static final int CHN2 = 0x31;
    public static final int CHN2_ON_Mode = 0x32;
    public static final int CHN2_ON_Unit = 0x33;
    public static final int CHN2_ON_Value = 0x34;
    public static final int CHN2_OFF_Mode = 0x35;
    public static final int CHN2_OFF_Unit = 0x36;
    public static final int CHN2_OFF_Value = 0x37;
    public static final int CHN2_P1_ON = 0x38;
    public static final int CHN2_P1_OFF = 0x39;
    public static final int CHN2_P2_ON = 0x3A;
    public static final int CHN2_P2_OFF = 0x3B;
    public static final int CHN2_AUTO = 0x3C;

    /**
     * CHN1 is 0x05, well outside the 0x20..0x3C run used by every other entry here.
     */
    public static final int CHN1 = 0x05;

    public static final int P2_ON = 0x2F;
    public static final int P2_OFF = 0x30;


}
