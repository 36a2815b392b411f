/*
 * Turns the raw configuration blocks read from a two-channel clock into a DeviceModel. Each block
 * is a byte array looked up by its index in ConfigurationBlockAddress527, and each private decoder
 * fills one area of the model. encode runs the decoders in a fixed order: first the shared mode,
 * state, settings and location, then the astro, exception and weekly decoders once per channel,
 * each time with that channel's start address. Most numbers come from wrapBlock24, which copies
 * bytes 0 to 2, so every block read that way must hold at least three bytes.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress527;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.ConvertUtils;

public class Pcz527ModelEncoder {

    /**
     * getClass().toString() yields "class " followed by the fully qualified name, and that string
     * is used as the log tag.
     */
    private final String TAG = getClass().toString();

    /**
     * Fills the given model in place and returns the same instance. A list too short for any
     * address read makes List.get throw. Exceptions are added through the lists returned by the
     * model's getters, whereas astro data and weekly programs are set as newly built objects.
     */
    public DeviceModel encode(DeviceModel model, final List<byte[]> binaryData) {
        for (int i = 0; i < binaryData.size(); i++) {
            Log.d("TEST", "encoder: " + i + " data: " + byteArrayToHex(binaryData.get(i)));
        }
        encodeMode(model, binaryData);
        encodeState(model, binaryData);
        encodeSettings(model, binaryData);
        encodeLoc(model, binaryData);

        model.setDaysPower(encodeAstro(binaryData, ConfigurationBlockAddress527.SUNRISE_CH1_START));
        final List<RecordModel> e1 = encodeExceptions(binaryData, ConfigurationBlockAddress527.EXCEPTION_CH1);
        for (final RecordModel exception : e1) {
            model.getExceptionChn1().add(exception);
        }
        model.setRecords(encodeWeeklyProgram(binaryData, ConfigurationBlockAddress527.WEEKLY_CH1));

        model.setDaysPowerSecond(encodeAstro(binaryData, ConfigurationBlockAddress527.SUNRISE_CH2_START));
        final List<RecordModel> e2 = encodeExceptions(binaryData, ConfigurationBlockAddress527.EXCEPTION_CH2);
        for (final RecordModel exception : e2) {
            model.getExceptionChn2().add(exception);
        }
        model.setRecordsSecond(encodeWeeklyProgram(binaryData, ConfigurationBlockAddress527.WEEKLY_CH2));

        Log.d(TAG, model.toString());
        return model;
    }

    private DeviceModel encodeMode(DeviceModel model, final List<byte[]> binaryData) {
        byte[] mode = binaryData.get(ConfigurationBlockAddress527.MODE);
        Log.d(TAG, "encodeMode: " + byteArrayToHex(binaryData.get(ConfigurationBlockAddress527.MODE)));
        // Byte 0 holds channel 1 and byte 1 holds channel 2. Bit 0 set selects weekly control, and
        // each Prev field receives the same value read for its current field.
        model.setControlModeWeekly(ConvertUtils.getBit(mode[0], 0) == 1); // first bit
        model.setControlModeWeeklyPrev(ConvertUtils.getBit(mode[0], 0) == 1);
        model.setControlModeWeeklySecond(ConvertUtils.getBit(mode[1], 0) == 1); // first bit
        model.setControlModeWeeklySecondPrev(ConvertUtils.getBit(mode[1], 0) == 1);

        // Manual mode is the inverse of bit 1. A mode byte of 0x01 therefore gives weekly on and
        // manual on for that channel.
        model.setManualMode(ConvertUtils.getBit(mode[0], 1) == 0); // second bit
        model.setManualModePrev(ConvertUtils.getBit(mode[0], 1) == 0);
        model.setManualModeSecond(ConvertUtils.getBit(mode[1], 1) == 0); // second bit
        model.setManualModeSecondPrev(ConvertUtils.getBit(mode[1], 1) == 0);
        return model;
    }

    private DeviceModel encodeState(DeviceModel model, final List<byte[]> binaryData) {
        byte[] state = binaryData.get(ConfigurationBlockAddress527.STATE);
        // Only a byte equal to exactly 1 counts as on, so 2 or 0xFF read as off.
        model.setState(state[0] == 1);
        model.setStateSecond(state[1] == 1);
        return model;
    }

    private DeviceModel encodeSettings(DeviceModel model, final List<byte[]> binaryData) {
        // Contrast is stored offset by 4 and read as a signed byte, so raw 6 gives 2 and raw 2
        // gives -2. The correction byte is also signed, so 0xFE gives -2.
        int contrast = binaryData.get(ConfigurationBlockAddress527.CONTRAST)[0] - 4;
        model.setContrast(contrast);
        Log.d(TAG, "encoder contrast: " + model.getContrast());
        int correctionTime = binaryData.get(ConfigurationBlockAddress527.TIME_CALIBRATION)[0];
        model.setCorrectionTime(correctionTime);
        Log.d(TAG, "encoder correction time: " + model.getCorrectionTime());
        return model;
    }

    private DeviceModel encodeLoc(DeviceModel model, final List<byte[]> binaryData) {
        byte utcBlock = binaryData.get(ConfigurationBlockAddress527.UTC)[0];
        Log.d(TAG, "encoder utc" + byteArrayToHex(binaryData.get(ConfigurationBlockAddress527.UTC)));
        // The signed byte is scaled by 10, so 0x02 gives 20 and 0xFE gives -20.
        int utc = utcBlock;
        model.setUtc(utc * 10);

        byte[] rawLoc = binaryData.get(ConfigurationBlockAddress527.COUNTRY_CITY);
        // Byte 1 is the town and byte 0 the country index. A town of zero selects USER_SETTINGS,
        // and the country byte is then not read.
        byte town = rawLoc[1];
        model.setTownCode(town);
        Log.d(TAG, "encoder town: " + town);
        if (town != 0) {
            int country = rawLoc[0];
            // The stored index is zero-based while CountryEnum.valueOf is given a one-based
            // number, so raw 0 looks up 1.
            country++;
            CountryEnum countryEnum = CountryEnum.valueOf(country);
            model.setCountryEnum(countryEnum);
            Log.d(TAG, "encoder country: " + country + " " + countryEnum.name());
        } else {
            model.setCountryEnum(CountryEnum.USER_SETTINGS);
        }

        // Longitude is packed as degrees times 100 plus minutes, so 2105 gives 21 degrees 5
        // minutes. Values of 18000 or more are clamped to 179 degrees 59 minutes; latitude uses
        // the same packing without a clamp.
        int lonMinutes = wrapBlock24(binaryData, ConfigurationBlockAddress527.LON);
        if (lonMinutes >= 18000) {
            lonMinutes = 17959;
        }
        Log.d(TAG, "encoder lon" + byteArrayToHex(binaryData.get(ConfigurationBlockAddress527.LON)));
        model.setLongDeg(lonMinutes / 100);
        model.setLongMin(lonMinutes % 100);

        int latMinutes = wrapBlock24(binaryData, ConfigurationBlockAddress527.LAT);
        Log.d(TAG, "encoder lat" + byteArrayToHex(binaryData.get(ConfigurationBlockAddress527.LAT)));
        model.setLatDeg(latMinutes / 100);
        model.setLatMin(latMinutes % 100);
        return model;
    }

    /**
     * Builds a map keyed by day, 1 to 7. Day i reads four tables spaced 14 blocks apart: the on
     * time at startPos+i, the off time at +14, the break start at +28 and the break length at +42.
     * P2On is the break start plus its length, so a start of 1380 with length 120 gives 1500. The
     * highest block read is startPos+48.
     */
    private HashMap<Integer, Power> encodeAstro(final List<byte[]> all, int startPos) {
        HashMap<Integer, Power> daysPower = new HashMap<>();
        for (int i = 0; i < 7; i++) {
            Log.d(TAG, "New power for day: " + (i + 1));
            Power power = new Power();
            int addrOn = startPos + i;
            Log.d(TAG, "sunrise address: " + addrOn + " value: " + byteArrayToHex(all.get(addrOn)));
            power.setOnValue(wrapBlock24(all, addrOn));

            int addrOff = addrOn + 14;
            Log.d(TAG, "sunset address: " + addrOff + " value: " + byteArrayToHex(all.get(addrOff)));
            power.setOffValue(wrapBlock24(all, addrOff));

            int addrP1Off = addrOn + 28;
            power.setP1Off(wrapBlock24(all, addrP1Off));
            Log.d(TAG, "start break address: " + addrP1Off + " value: " + byteArrayToHex(all.get(addrP1Off)) + " start: " + power.getP1Off());

            int addrP2 = addrOn + 42;
            int duration = wrapBlock24(all, addrP2);
            Log.d(TAG, "duration address: " + addrP2 + " value: " + byteArrayToHex(all.get(addrP2)) + " duration " + duration);
            power.setP2On(power.getP1Off() + duration);

            daysPower.put(i + 1, power);
            Log.d(TAG, "encodeAstro: day: " + (i + 1) + " address: " + addrOn + "," + addrOff + "," + addrP1Off + "," + addrP2 + " power: " + power.toString());
        }
        return daysPower;
    }

    /**
     * Slot i keeps its date at startPos+i, its start time 40 blocks later and its duration 60
     * blocks later. The end time is the start plus the duration.
     */
    private List<RecordModel> encodeExceptions(final List<byte[]> all, final int startPos) {
        final List<RecordModel> exceptions = new ArrayList<>();
        for (int i = 0; i < ConfigurationBlockAddress527.EXCEPTION_COUNT; ++i) {
            Log.d(TAG, "New exception for: " + (i + 1));
            RecordModel exception = new RecordModel();
            int addrExceptionDate = startPos + i;
            Log.d(TAG, "date address: " + addrExceptionDate + " value: " + byteArrayToHex(all.get(addrExceptionDate)));
            final byte[] b = all.get(addrExceptionDate);
            // Byte 1 is the day and the low four bits of byte 0 are the month, while a clear bit 7
            // of byte 0 means switch on. For {0x83, 0x0F} this gives day 15 of month 3 with the
            // state off.
            byte day = b[1];
            int month = b[0] & 0xf;
            Log.d(TAG, "date address: " + addrExceptionDate + " month: " + month);
            RecordDays days = new RecordDays();
            days.setDay(day);
            days.setMonth(month);
            exception.setDays(days);

            exception.setStateOn(ConvertUtils.getBit(b[0], 7) == 0);

            int addrExceptionTime = addrExceptionDate + 40;
            Log.d(TAG, "start time address: " + addrExceptionTime + " value: " + byteArrayToHex(all.get(addrExceptionTime)));
            final int timeStart = wrapBlock24(all, addrExceptionTime);
            exception.setTimeMinutes(timeStart);

            int addrExceptionDuration = addrExceptionDate + 60;
            Log.d(TAG, "duration address: " + addrExceptionDuration + " value: " + byteArrayToHex(all.get(addrExceptionDuration)));
            final int duration = wrapBlock24(all, addrExceptionDuration);
            exception.setTimeEndMinutes(exception.getTimeMinutes() + duration);
            // A slot with month or day zero is unused and is left out. Kept exceptions are
            // numbered from 1, as the editor finds the one to edit or delete by position.
            if (exception.getDays().getMonth() != 0 && exception.getDays().getDay() != 0) {
                exception.setPos(exceptions.size() + 1);
                exceptions.add(exception);
            }
            Log.d(TAG, "encodeAstroException: count: " + (i + 1) + " address: " + addrExceptionDate + "," + (addrExceptionDate + 20) + "," +
                      + addrExceptionTime + "," + addrExceptionDuration + " exception: " + exception.toString());
        }
        return exceptions;
    }

    /**
     * Kept programs are numbered from 1 in slot order, so positions skip over empty slots.
     */
    private List<RecordModel> encodeWeeklyProgram(List<byte[]> binaryData, int startPos) {
        final List<RecordModel> weeklyPrograms = new ArrayList<>();
        for (int i = 0; i < ConfigurationBlockAddress527.WEEKLY_COUNT_PER_CHANNEL; ++i) {
            Log.d(TAG, "New weekly program for: " + (i + 1));
            RecordModel weeklyProgram = new RecordModel();
            int addrWeeklyPrograms = startPos + i;
            Log.d(TAG, "date address: " + addrWeeklyPrograms + " value: " + byteArrayToHex(binaryData.get(addrWeeklyPrograms)) + " days: " + byteArrayToByte(new byte[]{binaryData.get(addrWeeklyPrograms)[0]}));
            // Only bytes 0 and 1 are tested here, so a slot whose only nonzero byte is byte 2 is
            // skipped.
            if (wrapBlock24(binaryData, addrWeeklyPrograms) != 0) {
                final byte[] b = binaryData.get(addrWeeklyPrograms);
                RecordDays days = new RecordDays();
                // Bits 1 to 7 of byte 0 mark Monday to Sunday, and a clear bit 0 means switch on.
                // A value of 0x03 is Monday with the state off.
                days.setMonday(ConvertUtils.getBit(b[0], 1) == 1);
                days.setTuesday(ConvertUtils.getBit(b[0], 2) == 1);
                days.setWednesday(ConvertUtils.getBit(b[0], 3) == 1);
                days.setThursday(ConvertUtils.getBit(b[0], 4) == 1);
                days.setFriday(ConvertUtils.getBit(b[0], 5) == 1);
                days.setSaturday(ConvertUtils.getBit(b[0], 6) == 1);
                days.setSunday(ConvertUtils.getBit(b[0], 7) == 1);
                weeklyProgram.setDays(days);
                weeklyProgram.setStateOn(ConvertUtils.getBit(b[0], 0) == 0);
                weeklyProgram.setPos(weeklyPrograms.size() + 1);

                // Bytes 1 and 2 form a signed big-endian start in minutes, so {0x01, 0xE0} gives
                // 480. No end time is set for weekly programs.
                final byte[] bytes = new byte[]{b[1], b[2]};
                final BigInteger timeBi = new BigInteger(bytes);
                final int timeStart = timeBi.intValue();
                weeklyProgram.setTimeMinutes(timeStart);
                weeklyPrograms.add(weeklyProgram);
                Log.d(TAG, "encode weekly program: count: " + (i + 1) + " address: " + addrWeeklyPrograms + " program: " + weeklyProgram.toString());
            }
        }
        return weeklyPrograms;
    }

    /**
     * Reads bytes 0 to 2 as a signed 24-bit big-endian number, then shifts out byte 2 while
     * keeping the sign. {0x01, 0x2C, 0x00} gives 300, and {0xFF, 0xFE, 0x00} gives -2.
     */
    private int wrapBlock24(List<byte[]> binaryData, int address) {
        byte[] bytes = binaryData.get(address);
        byte[] bytes24 = new byte[]{bytes[0], bytes[1], bytes[2]};
        final BigInteger bi24 = new BigInteger(bytes24);
        return bi24.intValue() >> 8;
    }

    /**
     * Writes two lowercase hex digits per byte and prints negative bytes unsigned, so {0x0A,
     * (byte) 0xFF} gives 0aff.
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Returns the binary text of the signed value and feeds only the weekly-program log. A byte of
     * 0x03 prints 11, and a negative value prints with a minus sign.
     */
    private String byteArrayToByte(byte[] a) {
        BigInteger bi = new BigInteger(a);
        return bi.toString(2);
    }

}
