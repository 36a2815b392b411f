/*
 * Extends the PCZ525 encoder with a second channel. Each channel's mode block is built separately,
 * and the second channel's on/off modes, units, values and program points are read from
 * getPowerSecond() and encoded into four-byte blocks. Every second-channel block still passes
 * through addSettingCrc with the model's own device string. decodeChn2 keeps returning null, as in
 * the parent classes.
 */
package pl.com.fenvovex.clockprogramer.converter.device;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;

public class PCZ526ModelToBinaryDecoder extends PCZ525ModelToBinaryDecoder {

    @Override
    public byte[] decodeDeviceMode(final DeviceModel deviceModel, byte[] tag) {
        if(!deviceModel.isSetMode()){
            return null;
        }
        byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.isManualMode() ? 0 : 1), 0x00};

        if (deviceModel.isManualMode()) {
            bytes[3] = 0x28;
        }else{
            bytes[3] = 0x14;
        }
        return bytes;
    }

    @Override
    public byte[] decodeDeviceModeChannel2(final DeviceModel deviceModel, byte[] tag) {
        // The second channel has its own set flag, so this returns null independently of the first
        // channel's mode.
        if (!deviceModel.isSetModeSecond()) {
            return null;
        }

        // Carries only the second channel's flag in byte 2: manual 0 gets trailer 0x24 and
        // automatic 1 gets 0x18.
        byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.isManualModeSecond() ? 0 : 1), 0x00};

        if (deviceModel.isManualModeSecond()) {
            bytes[3] = 0x24;
        } else {
            bytes[3] = 0x18;
        }
        return bytes;
    }

    @Override
    public byte[] decodeChn2OnMode(byte[] tag, DeviceModel deviceModel) {
        OnMode onMode = deviceModel.getPowerSecond().getOnMode();
        if (onMode == null) {
            onMode = OnMode.USER;
        }
        // The mode's enum value is packed across three bytes rather than cast into byte 2 alone;
        // values under 256 still land only in byte 2.
        final int value = onMode.getValue();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2OnUnit(byte[] tag, DeviceModel deviceModel) {
        OnOffModeUnit onModeUnit = deviceModel.getPowerSecond().getOnModeUnit();
        if(onModeUnit == null){
            onModeUnit = OnOffModeUnit.MINUTES;
        }
        // Units keep the single-byte form used for the first channel and default to MINUTES when
        // missing.
        final byte[] bytes = new byte[]{0, 0, (byte) onModeUnit.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2OnValue(byte[] tag, DeviceModel deviceModel) {
        // Uses the same 24-bit big-endian packing as the first channel's on value, but reads from
        // the second power settings.
        final int value = deviceModel.getPowerSecond().getOnValue();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2OffMode(byte[] tag, DeviceModel deviceModel) {
        OffMode offMode = deviceModel.getPowerSecond().getOffMode();
        // As for the on mode, a missing off mode becomes USER before the three-byte packing.
        if (offMode == null) {
            offMode = OffMode.USER;
        }
        final int value = offMode.getValue();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2OffUnit(byte[] tag, DeviceModel deviceModel) {
        OnOffModeUnit offModeUnit = deviceModel.getPowerSecond().getOffModeUnit();
        if(offModeUnit == null){
            offModeUnit = OnOffModeUnit.MINUTES;
        }
        final byte[] bytes = new byte[]{0, 0, (byte) offModeUnit.getValue(), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2OffValue(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPowerSecond().getOffValue();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2P1On(byte[] tag, DeviceModel deviceModel) {
        // The four second-channel program points mirror the PCZ525 first-channel encoders, reading
        // from getPowerSecond() instead of getPower().
        final int value = deviceModel.getPowerSecond().getP1On();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2P1Off(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPowerSecond().getP1Off();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2P2On(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPowerSecond().getP2On();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2P2Off(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPowerSecond().getP2Off();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2Mode(byte[] tag, DeviceModel deviceModel) {
        // Here byte 2 is 1 for manual and 0 otherwise, the reverse of the flag in
        // decodeDeviceModeChannel2, and the block does go through addSettingCrc.
        final byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.isManualModeSecond() ? 1 : 0), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeChn2(byte[] tag, DeviceModel deviceModel) {
       // Still returns null for this model, unlike the other second-channel encoders overridden
       // above.
       return null;
    }
}
