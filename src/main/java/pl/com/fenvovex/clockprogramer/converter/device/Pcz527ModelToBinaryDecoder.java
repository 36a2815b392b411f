/*
 * Builds the four-byte setting payloads written to one device type, taking values from a
 * DeviceModel or from the phone's clock at call time. Contrast, correction time, date, time,
 * country and town are packed here into the low bytes, and each array is then passed with the tag
 * uid and a device name to CrcUtils.addSettingCrc. Season and the saved device id come from
 * CommonWriterUtils. The program, channel, coordinate and UTC methods return null, while mode,
 * channel-2 mode and record return an empty array, so callers get no data for those settings.
 */
package pl.com.fenvovex.clockprogramer.converter.device;

import android.nfc.Tag;

import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

/**
 * This class is used for converting model to byte data.
 */

public class Pcz527ModelToBinaryDecoder implements ModelToBinaryDecoder {

    /**
     * Shared encoder, used in this class only for the saved device id and the season flag.
     */
    private final CommonWriterUtils mCommonWriterUtils = new CommonWriterUtils();
    private final CrcUtils mCrcUtils = new CrcUtils();

    @Override
    public int getSavedDeviceId(Tag tag) {
        return mCommonWriterUtils.getSavedDeviceId(tag);
    }

    /**
     * Byte 0 holds the contrast plus 4, so contrast 2 is written as 6; sums above 127 wrap in the
     * byte cast.
     */
    @Override
    public byte[] decodeDeviceContrast(int contrast, byte[] uid, String deviceName) {
        byte[] output = new byte[4];
        output[0] = (byte) (contrast + 4);
        mCrcUtils.addSettingCrc(output, uid, deviceName);
        return output;
    }

    /**
     * The deviation is stored as a signed byte, so -3 becomes 0xFD; values outside -128 to 127
     * lose their high bits.
     */
    @Override
    public byte[] decodeDeviceCorrectionTime(int deviation, byte[] uid, String deviceName) {
        final byte[] output = new byte[4];
        output[0] = (byte) deviation;

        mCrcUtils.addSettingCrc(output, uid, deviceName);

        return output;
    }

    @Override
    public byte[] decodeDeviceSeason(boolean enable, byte[] uid, String deviceName) {
        return mCommonWriterUtils.decodeDeviceSeason(enable, uid, deviceName);
    }

    /**
     * Day, month and year go into bytes 0, 1 and 2 in that order, the reverse of the year-first
     * layout in the 528 decoder.
     */
    @Override
    public byte[] decodeCurrentDate(byte[] uid, String deviceName, DeviceModel deviceModel) {
        final byte[] output;
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Only the years past 2000 are kept, so year 20xx is sent as xx and fits in one byte.
        year = year - 2000;
        // Calendar months start at 0, so adding one sends 1 to 12.
        final int month = calendar.get(Calendar.MONTH) + 1;
        output = new byte[4];
        output[0] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
        output[1] = (byte) (month);
        output[2] = (byte) (year);
        mCrcUtils.addSettingCrc(output, uid, deviceName);

        return output;
    }

    /**
     * Convert byte array to hex string.
     *
     * @param bytes input byte array
     * @return converted string to hex value
     */
    public String byteArrayToHex(byte[] bytes) {
        // Each byte becomes exactly two lowercase hex digits, and %x prints a Byte as unsigned, so
        // {0x0A, -1} gives "0aff"; an empty array gives an empty string.
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes)
            hex.append(String.format("%02x", aByte));
        return hex.toString();
    }

    @Override
    public byte[] decodeCurrentTime(byte[] uid, String deviceName, DeviceModel deviceModel) {
        final byte[] output;
        final Calendar calendar = Calendar.getInstance();

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);

        // Minutes since midnight fit in 12 bits: 13:45 gives 825, 0x339, which ends up as 0x39 in
        // byte 0 and 0x03 in byte 1.
        final int minutesOfDay = hour * 60 + minute;
        final byte[] timeBytes = new byte[2];
        timeBytes[0] = (byte) ((char) ((minutesOfDay & 3840) >> 8) | timeBytes[1]);
        timeBytes[1] = (byte) (minutesOfDay & 255);
        output = new byte[4];
        // The low minute byte is written first, then bits 8 to 11, then the seconds in byte 2.
        output[0] = timeBytes[1];
        output[1] = timeBytes[0];
        output[2] = (byte) (second);
        mCrcUtils.addSettingCrc(output, uid, deviceName);

        return output;
    }

    /**
     * When the model has no country, USER_SETTINGS is sent instead, so byte 2 always carries a
     * country value; the CRC uses the model's device name.
     */
    @Override
    public byte[] decodeCountry(byte[] uid, DeviceModel deviceModel) {
        final byte[] output;

        final CountryEnum country;
        if (deviceModel.getCountryEnum() != null) {
            country = deviceModel.getCountryEnum();
        } else {
            country = CountryEnum.USER_SETTINGS;
        }

        output = new byte[4];
        output[2] = (byte) country.getValue();
        mCrcUtils.addSettingCrc(output, uid, deviceModel.getDevice());

        return output;
    }

    @Override
    public byte[] decodeTown(byte[] uid, DeviceModel deviceModel) {
        final byte[] output;

        output = new byte[4];
        // Town codes are sent zero-based, so code 1 is written as 0 and code 0 wraps to 0xFF.
        output[2] = (byte) (deviceModel.getTownCode() - 1);
        mCrcUtils.addSettingCrc(output, uid, deviceModel.getDevice());

        return output;
    }

    /**
     * This and the following address-based methods return null, so no payload is built for UTC,
     * program, channel-2 or coordinate settings.
     */
    @Override
    public byte[] decodeUtc(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP1On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP1Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP2On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP2Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOnMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOnModeUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOnValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOffMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOffModeUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOffValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    /**
     * Returns an empty array rather than null, as decodeDeviceMode and decodeRecord below also do.
     */
    @Override
    public byte[] decodeDeviceModeChannel2(DeviceModel deviceModel, byte[] uid) {
        return new byte[0];
    }

    @Override
    public byte[] decodeChn2(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P1On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P1Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P2On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P2Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2Mode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLatDeg(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLatMin(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLongDeg(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLongMin(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeDeviceMode(final DeviceModel deviceModel, final byte[] uid) {
        return new byte[0];
    }

    @Override
    public byte[] decodeRecord(final String deviceName, final RecordModel record, final byte[] uid) {
        return new byte[0];
    }
}
