/*
 * Turns the settings held in a DeviceModel into four-byte blocks for one device family. Most
 * setting encoders read one field, pack it into the low three bytes and hand the block, the tag
 * bytes and the model's device string to CrcUtils.addSettingCrc. Record, contrast, correction,
 * season, date, time and saved-id work is forwarded to one shared CommonWriterUtils instance.
 * Program-point and second-channel encoders return null here. PCZ525ModelToBinaryDecoder and
 * PCZ526ModelToBinaryDecoder extend this class, override those encoders and reuse the protected
 * CRC helper.
 */
package pl.com.fenvovex.clockprogramer.converter.device;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

/**
 * Keeps no per-call state: both helpers are created once with the object, and each encoder written
 * here builds a fresh array, so repeated calls do not interfere.
 */
public class PCZ524ModelToBinaryDecoder implements ModelToBinaryDecoder {

    /**
     * Private helper behind all delegating methods; subclasses reach it only through the inherited
     * methods that call it.
     */
    private final CommonWriterUtils mCommonWriterUtils = new CommonWriterUtils();
    /**
     * Protected so the PCZ525 and PCZ526 encoders can append setting checksums the same way this
     * class does.
     */
    protected final CrcUtils mCrcUtils = new CrcUtils();

    @Override
    public byte[] decodeRecord(String device, RecordModel recordModel, byte[] blockBytes) {
        // Forwards unchanged, but the helper expects the block bytes before the record model, so
        // keep the argument order as written.
        return mCommonWriterUtils.convertRecord(device, blockBytes, recordModel);
    }

    /**
     * Returns null when the model has no mode set. Otherwise it builds a fixed four-byte block
     * without calling addSettingCrc: byte 2 holds the flag and byte 3 a constant chosen by it.
     */
    @Override
    public byte[] decodeDeviceMode(final DeviceModel deviceModel, byte[] tag) {
        if(!deviceModel.isSetMode()){
            return null;
        }
        // Byte 2 is 0 for manual and 1 otherwise. Byte 3 starts at the manual constant, so a
        // manual model yields {0, 0, 0, 0xd4}.
        byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.isManualMode() ? 0 : 1), (byte) 0xd4};

        // Automatic replaces the trailer, giving {0, 0, 1, 0xe8}.
        if (!deviceModel.isManualMode()) {
            bytes[3] = (byte) 0xe8;
        }
        return bytes;
    }

    /**
     * Packs both channels into one block without a null check or a checksum call. Byte 0 is the
     * first channel's flag and byte 2 the second's, each 0 for manual and 1 otherwise.
     */
    @Override
    public byte[] decodeDeviceModeChannel2(final DeviceModel deviceModel, byte[] tag) {
        byte[] bytes = new byte[]{(byte) (deviceModel.isManualMode() ? 0 : 1), 0, (byte) (deviceModel.isManualModeSecond() ? 0 : 1), 0x00};

        // The four branches cover every combination, so byte 3 is always replaced; for example,
        // first automatic and second manual gives {1, 0, 0, 0x8c}.
        if (deviceModel.isManualMode()
                && deviceModel.isManualModeSecond()) {
            bytes[3] = 0x1c;
        } else if (!deviceModel.isManualMode()
                && deviceModel.isManualModeSecond()) {
            bytes[3] = (byte) 0x8c;
        } else if (deviceModel.isManualMode()
                && !deviceModel.isManualModeSecond()) {
            bytes[3] = 0x20;
        } else if (!deviceModel.isManualMode()
                && !deviceModel.isManualModeSecond()) {
            bytes[3] = (byte) 0xb0;
        }

        return bytes;
    }

    @Override
    public int getSavedDeviceId(Tag tag) {
        // Reads the stored identifier from the Android NFC Tag itself rather than from a byte
        // array like the other methods.
        return mCommonWriterUtils.getSavedDeviceId(tag);
    }

    @Override
    public byte[] decodeDeviceContrast(int contrast, byte[] tag, final String device) {
        // Contrast, correction time, season, date and time carry nothing model-specific here; each
        // forwards to the shared helper with the tag bytes and device string.
        return mCommonWriterUtils.decodeDeviceContrast(contrast, tag, device);
    }

    @Override
    public byte[] decodeDeviceCorrectionTime(int correctionTime, byte[] tag, final String device) {
        return mCommonWriterUtils.decodeDeviceCorrectionTime(correctionTime, tag, device);
    }

    @Override
    public byte[] decodeDeviceSeason(boolean isSummerTime, byte[] tag, final String device) {
        return mCommonWriterUtils.decodeDeviceSeason(isSummerTime, tag, device);
    }

    @Override
    public byte[] decodeCurrentDate(byte[] tag, final String device, final DeviceModel deviceModel) {
        return mCommonWriterUtils.decodeCurrentDate(tag, device, deviceModel);
    }

    @Override
    public byte[] decodeCurrentTime(byte[] tag, final String device, final DeviceModel deviceModel) {
        return mCommonWriterUtils.decodeCurrentTime(tag, device, deviceModel);
    }

    @Override
    public byte[] decodeCountry(byte[] tag, DeviceModel deviceModel) {
        // A missing country falls back to USER_SETTINGS, so the block is always built rather than
        // failing on null.
        CountryEnum countryEnum = deviceModel.getCountryEnum();
        if(countryEnum == null){
            countryEnum = CountryEnum.USER_SETTINGS;
        }
        // Only the low eight bits of the enum value fit into byte 2, and byte 3 is left 0 when the
        // block is handed to addSettingCrc.
        final byte[] bytes = new byte[] {0, 0, (byte) countryEnum.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeTown(byte[] tag, DeviceModel deviceModel) {
        // Town codes are stored one lower: code 1 becomes byte 0 and code 12 becomes 11, while
        // code 0 would wrap to 0xFF.
        final byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.getTownCode()-1), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeOnMode(byte[] tag, DeviceModel deviceModel) {
        OnMode onMode = deviceModel.getPower().getOnMode();
        // A missing on mode defaults to USER, matching the off-mode default below.
        if(onMode == null){
            onMode = OnMode.USER;
        }
        final byte[] bytes = new byte[]{0, 0, (byte) onMode.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeOnModeUnit(byte[] tag, DeviceModel deviceModel) {
        OnOffModeUnit onModeUnit = deviceModel.getPower().getOnModeUnit();
        // A missing unit defaults to MINUTES; the same default applies to the off unit.
        if(onModeUnit == null){
            onModeUnit = OnOffModeUnit.MINUTES;
        }
        final byte[] bytes = new byte[]{0, 0, (byte) onModeUnit.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeOnValue(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPower().getOnValue();
        // Packs the low 24 bits big-endian into bytes 0 to 2, so 70000 (0x011170) gives {0x01,
        // 0x11, 0x70, 0}; anything above 0xFFFFFF loses its top byte.
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeOffMode(byte[] tag, DeviceModel deviceModel) {
        OffMode offMode = deviceModel.getPower().getOffMode();
        if(offMode == null){
            offMode = OffMode.USER;
        }
        final byte[] bytes = new byte[]{0, 0, (byte) offMode.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeOffModeUnit(byte[] tag, DeviceModel deviceModel) {
         OnOffModeUnit offModeUnit = deviceModel.getPower().getOffModeUnit();
        if(offModeUnit == null){
            offModeUnit = OnOffModeUnit.MINUTES;
        }
        final byte[] bytes = new byte[]{0, 0, (byte) offModeUnit.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeOffValue(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPower().getOffValue();
        // Uses the same three-byte packing as the on value, read from the off value.
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeP1On(byte[] tag, DeviceModel deviceModel) {
        // Program points are not encoded for this model, and the method returns null;
        // PCZ525ModelToBinaryDecoder overrides all four with the three-byte packing.
        return null;
    }

    @Override
    public byte[] decodeP1Off(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP2On(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP2Off(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLongDeg(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getLongDeg();
        // Coordinates and UTC use the same three-byte packing. A negative value such as -5 keeps
        // its low 24 bits, giving {0xFF, 0xFF, 0xFB, 0}.
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeLongMin(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getLongMin();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeLatDeg(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getLatDeg();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeLatMin(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getLatMin();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeUtc(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getUtc();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2(byte[] tag, DeviceModel deviceModel) {
        // Every second-channel encoder returns null for this model; PCZ526ModelToBinaryDecoder
        // overrides all of them except decodeChn2.
        return null;
    }

    @Override
    public byte[] decodeChn2Mode(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnMode(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnUnit(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnValue(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffMode(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffUnit(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffValue(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P1On(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P1Off(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P2On(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P2Off(byte[] tag, DeviceModel deviceModel) {
        return null;
    }

}
