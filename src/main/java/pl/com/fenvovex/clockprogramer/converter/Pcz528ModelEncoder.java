/*
 * Turns the raw configuration blocks of a PIN-protected clock into a DeviceModel, reading most
 * blocks as signed 24-bit numbers and unpacking bit fields for dates and programs. canEncode
 * decodes only the PIN and compares it with the app-wide session PIN. encode runs one private
 * decoder per model area in a fixed order and does not check the PIN itself. The date-range,
 * holiday and program decoders replace the model's lists with fresh ones, while the other decoders
 * set scalar fields. Every block read must hold at least three bytes.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress528;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.utils.ConvertUtils;

public class Pcz528ModelEncoder {

    private final String TAG = getClass().toString();

    /**
     * Writes the decoded PIN into the model as a side effect. It then allows decoding when the
     * device PIN is 0 or equals the PIN stored in the app session.
     */
    public boolean canEncode(DeviceModel model, final List<byte[]> binaryData) {
        encodePin(model, binaryData);

        if(model.getPin() == 0 || PczConfiguratorApp.getInstance().getPinSession() == model.getPin()) {
            return true;
        }
        return false;
    }

    public DeviceModel encode(DeviceModel model, final List<byte[]> binaryData) {
        for (int i = 0; i < binaryData.size(); i++) {
            Log.d("TEST", "encoder: " + i + " data: " + byteArrayToHex(binaryData.get(i)));
        }

        encodePin(model, binaryData);
        encodeMode(model, binaryData);
        encodeState(model, binaryData);
        encodeSettings(model, binaryData);
        encodeLoc(model, binaryData);
        encodeDateRange(model, binaryData);
        encodeFreeDays(model, binaryData);
        encodePrograms(model, binaryData);
        encodeStatistics(model, binaryData);

        return model;
    }

    private void encodePin(DeviceModel model, final List<byte[]> binaryData) {
        byte[] bytes = binaryData.get(ConfigurationBlockAddress528.PIN);
        // Prefixing a zero byte makes the three PIN bytes an unsigned big-endian int, so {0x01,
        // 0xE2, 0x40} gives 123456.
        model.setPin(ByteBuffer.wrap(new byte[]{0, bytes[0], bytes[1], bytes[2]}).getInt());
        Log.d(TAG, "encoder pin: " + model.getPin() + ", hex: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.PIN)));
    }

    private void encodeMode(DeviceModel model, final List<byte[]> binaryData) {
        // A block value of 0 means manual mode, and the Prev field receives the same value.
        model.setManualMode(wrapBlock24(binaryData, ConfigurationBlockAddress528.MODE) == 0);
        model.setManualModePrev(wrapBlock24(binaryData, ConfigurationBlockAddress528.MODE) == 0);
        Log.d(TAG, "encodeMode: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.MODE)) + " value: " + wrapBlock24(binaryData, ConfigurationBlockAddress528.MODE) + " is manual mode: " + model.isManualMode());
    }

    private void encodeState(DeviceModel model, final List<byte[]> binaryData) {
        // Only a value of exactly 1 counts as on.
        model.setState(wrapBlock24(binaryData, ConfigurationBlockAddress528.STATE) == 1);
        Log.d(TAG, "encode state: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.STATE)) + " value: " + wrapBlock24(binaryData, ConfigurationBlockAddress528.STATE) + " state is on: " + model.isState());
    }

    private void encodeSettings(DeviceModel model, final List<byte[]> binaryData) {
        model.setContrast(wrapBlock24(binaryData, ConfigurationBlockAddress528.CONTRAST));
        Log.d(TAG, "encoder contrast: " + model.getContrast());
        model.setCorrectionTime(wrapBlock24(binaryData, ConfigurationBlockAddress528.TIME_CALIBRATION));
        Log.d(TAG, "encoder correction time: " + model.getCorrectionTime());
        model.setAutomaticTime(wrapBlock24(binaryData, ConfigurationBlockAddress528.TIME_DST) == 1);
        Log.d(TAG, "encoder time dst: " + model.isAutomaticTime());
        model.setLightScreenInactive(wrapBlock24(binaryData, ConfigurationBlockAddress528.SCREEN_INACTIVE));
        Log.d(TAG, "encoder screen inactive: " + model.getLightScreenInactive());
        model.setLightScreenActive(wrapBlock24(binaryData, ConfigurationBlockAddress528.SCREEN_ACTIVE));
        Log.d(TAG, "encoder screen active: " + model.getLightScreenActive());
        // The stored limit is divided by 60 with truncation, so 3600 gives 60 and 119 gives 1. The
        // statistics use the undivided value.
        model.setWorkTimeLimitation(wrapBlock24(binaryData, ConfigurationBlockAddress528.WORK_TIME_LIMIT) / 60);
        Log.d(TAG, "encoder screen work time limitation: " + model.getWorkTimeLimitation());

        byte[] batteryBytes = binaryData.get(ConfigurationBlockAddress528.BATTERY);

        // Keeps only the two low bits of byte 2, so the battery value ranges from 0 to 3.
        model.setBattery(batteryBytes[2] & 0x03);
        Log.d(TAG, "encoder battery: " + model.getBattery() + " hex: " + byteArrayToHex(batteryBytes));
    }

    private void encodeLoc(DeviceModel model, final List<byte[]> binaryData) {
        int utc = wrapBlock24(binaryData, ConfigurationBlockAddress528.UTC);
        Log.d(TAG, "encoder utc" + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.UTC)));
        // The value is signed and scaled by 10, so a stored -2 gives -20.
        model.setUtc(utc * 10);

        Log.d(TAG + "dupa", "encoder loc user or country: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.COUNTRY_OR_USER)));
        // A zero flag selects a preset country and city, whose zero-based indices are both raised
        // by one. Any other value selects USER_SETTINGS and leaves the town code untouched.
        if (wrapBlock24(binaryData, ConfigurationBlockAddress528.COUNTRY_OR_USER) == 0) {
            int country = wrapBlock24(binaryData, ConfigurationBlockAddress528.COUNTRY) ;
            country++;
            int town = wrapBlock24(binaryData, ConfigurationBlockAddress528.CITY) ;
            town++;
            model.setTownCode(town);
            CountryEnum countryEnum = CountryEnum.valueOf(country);
            model.setCountryEnum(countryEnum);
            Log.d(TAG, "encoder country: " + country + " " + countryEnum.name());
            Log.d(TAG, "encoder town: " + town);
        } else {
            model.setCountryEnum(CountryEnum.USER_SETTINGS);
        }

        // Degrees and minutes of each coordinate sit in separate blocks and are copied unchanged,
        // with no clamp.
        int lonDeg = wrapBlock24(binaryData, ConfigurationBlockAddress528.LONG_DEG);
        model.setLongDeg(lonDeg);

        int lonMin = wrapBlock24(binaryData, ConfigurationBlockAddress528.LONG_MIN);
        model.setLongMin(lonMin);

        int latDeg = wrapBlock24(binaryData, ConfigurationBlockAddress528.LAT_DEG);
        model.setLatDeg(latDeg);

        int latMin = wrapBlock24(binaryData, ConfigurationBlockAddress528.LAT_MIN);
        model.setLatMin(latMin);
    }

    /**
     * Every slot up to MAX_DATE_RANGE is kept, empty ones included, so list positions equal slot
     * numbers. The start month sits in bits 6-3 of byte 0. The start day sits in bits 2-0 of byte
     * 0 and 7-6 of byte 1. The end month sits in bits 5-2 of byte 1, and the end day in bits 1-0
     * of byte 1 and 7-5 of byte 2.
     */
    private void encodeDateRange(DeviceModel model, final List<byte[]> binaryData) {
        model.setDateRanges(new ArrayList<>());
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DATE_RANGE; i++) {
            int addr = ConfigurationBlockAddress528.PERIOD + i;
            byte[] b = binaryData.get(addr);
            // The masks remove the sign bits that spread when a negative byte is shifted. For
            // {0x09, 0x46, 0x80} this gives month 1 day 5 to month 1 day 20.
            int m1 = (b[0] >> 3) & 0xf;
            int d1 = ((b[0] & 0x07) << 2) | ((b[1] >> 6) & 0x3);
            int m2 = (b[1] >> 2) & 0xf;
            int d2 = ((b[1] & 0x3) << 3) | ((b[2] >> 5) & 0x7);
            Log.d(TAG, "address: 65, range" + i + ": " + byteArrayToHex(b) + ", ds:" + d1 + ", ms:" + m1 + ", de:" + d2 + ", me:" + m2);

            DateRange range = new DateRange(m1, d1, m2, d2);
            model.getDateRanges().add(range);
        }
    }

    /**
     * Unlike date ranges, a slot whose 24-bit value is zero is skipped. The other slots use the
     * same packing as a range start, so {0x09, 0x40, 0x00} gives month 1 day 5.
     */
    private void encodeFreeDays(DeviceModel model, final List<byte[]> binaryData) {
        model.setHolidayDates(new ArrayList<>());
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DAY_FREE; i++) {
            int addr = ConfigurationBlockAddress528.HOLIDAY + i;
            byte[] b = binaryData.get(addr);
            int pBlock = wrapBlock24(binaryData, addr);
            if (pBlock != 0) {
                int d = ((b[0] & 0x07) << 2) | ((b[1] >> 6) & 0x3);
                int m = (b[0] >> 3) & 0xf;
                Log.d(TAG, "address: " + addr + ", day free: " + i + ": " + byteArrayToHex(b)
                        + ", d:" + d + ", m:" + m);

                HolidayDate hdDate = new HolidayDate(m, d);
                model.getHolidayDates().add(hdDate);
            }
        }
    }

    /**
     * Only nonzero slots out of MAX_PROGRAMS are kept, in slot order.
     */
    private void encodePrograms(DeviceModel model, final List<byte[]> binaryData) {
        model.setPrograms(new ArrayList<>());
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_PROGRAMS; i++) {
            final int addr = ConfigurationBlockAddress528.PROGRAMS + i;
            final byte[] binary = binaryData.get(addr);
            Log.d(TAG, "address: " + addr + ", program: " + i + ":data: " + byteArrayToHex(binary));
            final int pBlock = wrapBlock24(binaryData, addr);
            if (pBlock != 0) {
                Log.d(TAG, "address: " + addr + ", program: " + i + ":data: " + byteArrayToHex(binary));
                final Program program = new Program();
                // Bit 6 of byte 0 set means switch on, the opposite polarity to the weekly
                // programs of the two-channel encoder.
                program.stateOn = ConvertUtils.getBit(binary[0], 6) == 1;

                // day
                int dayPos = (binary[0] >> 3) & 0x7;
                // Bits 5-3 of byte 0 give a value from 0 to 7. The value 7 marks a free-day
                // program, and any lower value is stored as rangeDatePos, which is left unset for
                // free days.
                program.freeDay = dayPos == 7;
                if (!program.freeDay) {
                    program.rangeDatePos = dayPos;
                }

                RecordDays recordDays = new RecordDays();
                // The weekday flags run from Sunday at bit 2 of byte 0 down to Monday at bit 4 of
                // byte 1.
                recordDays.setSunday(ConvertUtils.getBit(binary[0], 2) == 1);
                recordDays.setSaturday(ConvertUtils.getBit(binary[0], 1) == 1);
                recordDays.setFriday(ConvertUtils.getBit(binary[0], 0) == 1);
                recordDays.setThursday(ConvertUtils.getBit(binary[1], 7) == 1);
                recordDays.setWednesday(ConvertUtils.getBit(binary[1], 6) == 1);
                recordDays.setTuesday(ConvertUtils.getBit(binary[1], 5) == 1);
                recordDays.setMonday(ConvertUtils.getBit(binary[1], 4) == 1);
                program.days = recordDays;

                // time
                program.typeTimeOfExecution = ConvertUtils.getBit(binary[1], 3) == 0;
                if (program.typeTimeOfExecution) { // 0: fixed time
                    // The fixed time is an 11-bit minute count built from the low three bits of
                    // byte 1 and all of byte 2. Low bits 010 with byte 2 of 0x1C give 540.
                    program.timeMinutes = ByteBuffer.wrap(new byte[]{(byte) (binary[1] & 0x07), binary[2]}).getShort();
                } else { // 1: astronomical time point
                    program.timePoint = (binary[1] >> 1) & 0x3; // sunset/sunrise
                    // Bit 0 of byte 1 is the sign, and byte 2 is an unsigned magnitude up to 255.
                    // A set sign with 0x1E gives -30.
                    byte isMinus = ConvertUtils.getBit(binary[1], 0);
                    int correction = binary[2] & 0xff;
                    if (isMinus == 1) {
                        correction *= -1;
                    }
                    program.timeCorrect = correction;
                }
                Log.d(TAG, "address: " + addr + ", program: " + i + ": " + program.toString());
                model.getPrograms().add(program);
            }
        }
    }

    /**
     * Remaining time subtracts block 19 from the raw work-time limit, not the divided value set in
     * encodeSettings, so 3600 and 600 give 3000. Twelve month counters follow in consecutive
     * blocks starting at MONTHS.
     */
    private void encodeStatistics(DeviceModel model, final List<byte[]> binaryData) {
        final Statistic statistic = new Statistic();
        statistic.day = wrapBlock24(binaryData, ConfigurationBlockAddress528.TODAY);
        Log.d(TAG, "statistic encode day: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.TODAY)));
        statistic.all = wrapBlock24(binaryData, ConfigurationBlockAddress528.ALL);
        Log.d(TAG, "statistic encode all: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.ALL)));
        statistic.user = wrapBlock24(binaryData, ConfigurationBlockAddress528.USER);
        Log.d(TAG, "statistic encode user: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.USER)));
        statistic.remainingTime = wrapBlock24(binaryData, ConfigurationBlockAddress528.WORK_TIME_LIMIT) - wrapBlock24(binaryData, 19);
        Log.d(TAG, "statistic encode remaining time: " + byteArrayToHex(binaryData.get(19)));
        statistic.months = new ArrayList<>();
        for (int i = 0; i < 12; ++i) {
            statistic.months.add(wrapBlock24(binaryData, ConfigurationBlockAddress528.MONTHS + i));
            Log.d(TAG, "statistic encode month " + i + " : " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress528.MONTHS + i)));
        }
        Log.d(TAG, "statistic encode: " +statistic.toString());
        model.setStatistic(statistic);
    }

    /**
     * Reads bytes 0 to 2 as a signed 24-bit big-endian number without a shift, ignoring any
     * further bytes. {0x00, 0x01, 0x2C} gives 300, and {0xFF, 0xFF, 0xFE} gives -2.
     */
    private int wrapBlock24(List<byte[]> binaryData, int address) {
        byte[] bytes = binaryData.get(address);
        byte[] bytes24 = new byte[]{bytes[0], bytes[1], bytes[2]};
        final BigInteger bi24 = new BigInteger(bytes24);
        return bi24.intValue();
    }

    /**
     * Writes two lowercase hex digits per byte and prints negative bytes unsigned, so {0x0A,
     * (byte) 0xFF} gives 0aff.
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Returns the binary text of the signed value, with a minus sign for negatives.
     */
    private String byteArrayToByte(byte[] a) {
        BigInteger bi = new BigInteger(a);
        return bi.toString(2);
    }

}
