package pl.com.fenvovex.clockprogramer.converter.utils;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

/**
 * Each decode method returns the block to write at the given address. Watch the argument order:
 * decodeDeviceMode and decodeDeviceModeChannel2 take the model first, and decodeRecord takes the
 * record before the address.
 */
public interface ModelToBinaryDecoder {

    public byte[] decodeOnMode(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeOnModeUnit(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeOnValue(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeOffMode(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeOffModeUnit(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeOffValue(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeDeviceMode(DeviceModel deviceHashMap, byte[] address);

    public byte[] decodeDeviceModeChannel2(DeviceModel deviceHashMap, byte[] address);

    public byte[] decodeRecord(String deviceId, RecordModel record, byte[] address);

    public byte[] decodeDeviceContrast(int channel, byte[] address, String deviceId);

    public byte[] decodeDeviceCorrectionTime(int device, byte[] address, String deviceId);

    public byte[] decodeDeviceSeason(boolean isSummerOn, byte[] address, String deviceId);

    public byte[] decodeCurrentDate(byte[] address, String deviceId, DeviceModel deviceHashMap);

    public byte[] decodeCurrentTime(byte[] address, String deviceId, DeviceModel deviceHashMap);

    public byte[] decodeCountry(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeTown(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeLongDeg(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeLongMin(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeLatDeg(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeLatMin(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeUtc(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeP1On(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeP1Off(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeP2On(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeP2Off(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2Mode(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2OnMode(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2OnUnit(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2OnValue(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2OffMode(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2OffUnit(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2OffValue(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2P1On(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2P1Off(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2P2On(byte[] address, DeviceModel deviceHashMap);

    public byte[] decodeChn2P2Off(byte[] address, DeviceModel deviceHashMap);

    /**
     * Returns the device id stored on the tag itself, not the one held in the model.
     */
    public int getSavedDeviceId(Tag tag);
}
