/*
 * Builds the four-byte setting payloads for another device type. Contrast, correction time,
 * season, current time and the saved device id are delegated to CommonWriterUtils. The current
 * date, country and town are packed here into the low bytes and finished by CrcUtils.addSettingCrc
 * with the tag uid and a device name. Program, channel, coordinate and UTC methods return null,
 * and mode, channel-2 mode and record return an empty array. Each method builds a new array on
 * every call.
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

public class Pcz528ModelToBinaryDecoder implements ModelToBinaryDecoder {

    /**
     * Supplies the settings whose encoding this device shares: contrast, correction, season,
     * current time and the saved id.
     */
    private final CommonWriterUtils mCommonWriterUtils = new CommonWriterUtils();
    /**
     * Adds the setting checksum to the date, country and town payloads built in this class.
     */
    private final CrcUtils mCrcUtils = new CrcUtils();

    @Override
    public int getSavedDeviceId(Tag tag) {
        return mCommonWriterUtils.getSavedDeviceId(tag);
    }

    @Override
    public byte[] decodeDeviceContrast(int contrast, byte[] uid, String deviceName) {
        return mCommonWriterUtils.decodeDeviceContrast(contrast, uid, deviceName);
    }

    @Override
    public byte[] decodeDeviceCorrectionTime(int deviation, byte[] uid, String deviceName) {
        return mCommonWriterUtils.decodeDeviceCorrectionTime(deviation, uid, deviceName);
    }

    @Override
    public byte[] decodeDeviceSeason(boolean enable, byte[] uid, String deviceName) {
        return mCommonWriterUtils.decodeDeviceSeason(enable, uid, deviceName);
    }

    /**
     * Bytes 0, 1 and 2 get year, month and day in that order, and byte 3 is left zero before the
     * array goes to addSettingCrc.
     */
    @Override
    public byte[] decodeCurrentDate(byte[] uid, String deviceName, DeviceModel deviceModel) {
        final byte[] output;
        final Calendar calendar = Calendar.getInstance();

        // The year is offset by 2000 so it fits in a byte. The month is raised by one because
        // Calendar counts months from 0, and the day of month already starts at 1.
        final int year = calendar.get(Calendar.YEAR) - 2000;
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        output = new byte[]{(byte) year, (byte) month, (byte) day, 0};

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
        // Writes two lowercase hex digits per byte, with negative bytes printed unsigned, so -1
        // becomes "ff"; an empty array gives "".
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes)
            hex.append(String.format("%02x", aByte));
        return hex.toString();
    }

    /**
     * Unlike the date, the time layout comes entirely from CommonWriterUtils.
     */
    @Override
    public byte[] decodeCurrentTime(byte[] uid, String deviceName, DeviceModel deviceModel) {
        return mCommonWriterUtils.decodeCurrentTime(uid, deviceName, deviceModel);
    }

    /**
     * When no country is set, USER_SETTINGS is used, so a value is always placed in byte 2 while
     * bytes 0 and 1 stay zero.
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
        // Town codes are sent zero-based: code 1 becomes 0, and code 0 would wrap to 0xFF in the
        // byte cast.
        output[2] = (byte) (deviceModel.getTownCode() - 1);
        mCrcUtils.addSettingCrc(output, uid, deviceModel.getDevice());

        return output;
    }

    /**
     * This and every following address-based method return null, so this decoder builds no UTC,
     * program, channel-2 or coordinate payloads.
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
     * Channel-2 mode, device mode and record return an empty array instead of null.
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
