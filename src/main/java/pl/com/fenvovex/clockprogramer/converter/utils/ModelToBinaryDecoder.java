/*
 * Contract for turning a device model's settings and schedule records into the 4-byte block
 * written at a given address, one method per setting. Channel-2 settings have their own methods
 * next to the channel-1 ones. The contrast, correction time, season, date and time methods take
 * raw values and a device id, with the same signatures as the matching CommonWriterUtils methods.
 * getSavedDeviceId reads back the other way, from an NFC tag.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

public interface ModelToBinaryDecoder {

    public byte[] decodeOnMode(byte[] address, DeviceModel deviceModel);

    public byte[] decodeOnModeUnit(byte[] address, DeviceModel deviceModel);

    public byte[] decodeOnValue(byte[] address, DeviceModel deviceModel);

    public byte[] decodeOffMode(byte[] address, DeviceModel deviceModel);

    public byte[] decodeOffModeUnit(byte[] address, DeviceModel deviceModel);

    public byte[] decodeOffValue(byte[] address, DeviceModel deviceModel);

    /**
     * Parameter order here is (deviceModel, address), the reverse of the address-first methods
     * above and below.
     */
    public byte[] decodeDeviceMode(DeviceModel deviceModel, byte[] address);

    public byte[] decodeDeviceModeChannel2(DeviceModel deviceModel, byte[] address);

    /**
     * Argument order is (deviceId, record, address), whereas CommonWriterUtils.convertRecord takes
     * (deviceId, address, record).
     */
    public byte[] decodeRecord(String deviceId, RecordModel record, byte[] address);

    public byte[] decodeDeviceContrast(int contrast, byte[] address, String deviceId);

    public byte[] decodeDeviceCorrectionTime(int correctionTime, byte[] address, String deviceId);

    public byte[] decodeDeviceSeason(boolean isSummerOn, byte[] address, String deviceId);

    public byte[] decodeCurrentDate(byte[] address, String deviceId, DeviceModel deviceModel);

    public byte[] decodeCurrentTime(byte[] address, String deviceId, DeviceModel deviceModel);

    public byte[] decodeCountry(byte[] address, DeviceModel deviceModel);

    public byte[] decodeTown(byte[] address, DeviceModel deviceModel);

    public byte[] decodeLongDeg(byte[] address, DeviceModel deviceModel);

    public byte[] decodeLongMin(byte[] address, DeviceModel deviceModel);

    public byte[] decodeLatDeg(byte[] address, DeviceModel deviceModel);

    public byte[] decodeLatMin(byte[] address, DeviceModel deviceModel);

    public byte[] decodeUtc(byte[] address, DeviceModel deviceModel);

    /**
     * P1 and P2 are paired on/off settings for channel 1. The Chn2P1/Chn2P2 methods further down
     * cover channel 2.
     */
    public byte[] decodeP1On(byte[] address, DeviceModel deviceModel);

    public byte[] decodeP1Off(byte[] address, DeviceModel deviceModel);

    public byte[] decodeP2On(byte[] address, DeviceModel deviceModel);

    public byte[] decodeP2Off(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2Mode(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2OnMode(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2OnUnit(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2OnValue(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2OffMode(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2OffUnit(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2OffValue(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2P1On(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2P1Off(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2P2On(byte[] address, DeviceModel deviceModel);

    public byte[] decodeChn2P2Off(byte[] address, DeviceModel deviceModel);

    /**
     * Returns the id stored on the tag as an int.
     */
    public int getSavedDeviceId(Tag tag);
}
