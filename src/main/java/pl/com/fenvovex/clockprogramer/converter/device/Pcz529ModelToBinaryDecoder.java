/*
 * Packs schedule records and the device mode into four-byte payloads for one device type. For a
 * record, the active flag, on/off state, month, day and minute of day are ORed into bytes 0 to 2
 * by separate helpers, and then Pcz529CrcUtils.generateRecordCRC is given the packed array.
 * Contrast, correction, season, date, time and the saved device id are delegated to
 * CommonWriterUtils. Country, town, UTC, program, channel-2 and coordinate methods return null,
 * and channel-2 mode returns an empty array.
 */
package pl.com.fenvovex.clockprogramer.converter.device;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.Pcz529CrcUtils;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

/**
 * This class is used for converting model to byte data.
 */

public class Pcz529ModelToBinaryDecoder implements ModelToBinaryDecoder {

    private final CommonWriterUtils mCommonWriterUtils = new CommonWriterUtils();
    /**
     * Device-specific checksum helper, used only to finish record payloads.
     */
    private final Pcz529CrcUtils mCrcUtils = new Pcz529CrcUtils();

    /**
     * Bit layout: byte 0 = active (bit 7), on state (bit 5), month (bits 1-4) and day bit 4 (bit
     * 0); byte 1 = day bits 0-3 (high nibble) and minute bits 8-11 (low nibble); byte 2 = minute
     * bits 0-7. Example: active, on, month 3, day 17, 600 minutes gives 0xA7, 0x12, 0x58.
     */
    @Override
    public byte[] decodeRecord(final String deviceName, final RecordModel record, final byte[] uid) {
        byte[] output = new byte[4];

        // The helpers touch disjoint bits of a zeroed array, so their order among themselves does
        // not change the result.
        convertRecordActive(record, output);
        convertRecordState(record, output);
        convertRecordMonth(record, output);
        convertRecordDayOfMonth(record, output);
        convertRecordTime(record, output);

        // Called only after every field is packed, so it receives the completed bytes.
        mCrcUtils.generateRecordCRC(record, output, uid, deviceName);

        return output;

    }

    private void convertRecordActive(final RecordModel record, final byte[] output) {
        if (record.isActive()) {
            output[0] |= 0x80;
        }
    }

    private void convertRecordState(final RecordModel record, final byte[] output) {
        if (record.isStateOn()) {
            output[0] |= 0x20;
        }
    }

    /**
     * Shifting by one and masking with 0x1e keeps 4 bits, so month values above 15 lose their high
     * bits.
     */
    private void convertRecordMonth(final RecordModel record, final byte[] output) {
        output[0] |= (byte) (record.getDays().getMonth() << 1
                & 0x1e);
    }

    /**
     * The day is split across two bytes: bit 4 goes to bit 0 of byte 0, and bits 0-3 go to the top
     * nibble of byte 1, so days 0 to 31 fit.
     */
    private void convertRecordDayOfMonth(final RecordModel record, final byte[] output) {
        final int highDayOfMonth = record.getDays().getDay();
        final int lowDayOfMonth = record.getDays().getDay();
        output[0] |= (byte) (highDayOfMonth >> 4
                & 0x1);

        output[1] |= (byte) (lowDayOfMonth << 4
                & 0xf0);
    }

    /**
     * Writes the 12-bit minute of day: high nibble into the low bits of byte 1, low byte into byte 2.
     */
    private void convertRecordTime(final RecordModel record, final byte[] output) {
        final int highTime = record.getTimeMinutes();
        final int lowTime = record.getTimeMinutes();
        output[1] |= (byte) (highTime >> 8
                & 0xf);

        // The cast keeps only bits 0-7, because bits 8-11 are already in byte 1; 600 minutes
        // (0x258) gives 0x58 here.
        output[2] |= (byte) lowTime;
    }


    /**
     * Returns null when the model has no mode set. Otherwise byte 2 is 0 for manual mode and 1 for
     * any other mode, and only the non-manual case also sets byte 3 to 112.
     */
    @Override
    public byte[] decodeDeviceMode(DeviceModel deviceModel, byte[] uid) {
        if (!deviceModel.isSetMode()) {
            return null;
        }

        final byte[] output = new byte[4];
        output[2] = (byte) (1 ^ (deviceModel.isManualMode() ? 1 : 0));
        if (!deviceModel.isManualMode()) {
            output[3] = 112;
        }
        return output;
    }

    /**
     * The shared settings from here to decodeCurrentTime are encoded entirely by
     * CommonWriterUtils.
     */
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

    @Override
    public byte[] decodeCurrentDate(byte[] uid, String deviceName, DeviceModel deviceModel) {
        return mCommonWriterUtils.decodeCurrentDate(uid, deviceName, deviceModel);
    }

    @Override
    public byte[] decodeCurrentTime(byte[] uid, String deviceName, DeviceModel deviceModel) {
        return mCommonWriterUtils.decodeCurrentTime(uid, deviceName, deviceModel);
    }

    /**
     * Country and town return null, like the address-based methods below, so no payload is built
     * for them.
     */
    @Override
    public byte[] decodeCountry(byte[] uid, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeTown(byte[] uid, DeviceModel deviceModel) {
        return null;
    }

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
     * Channel-2 mode returns an empty array rather than null.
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

}
