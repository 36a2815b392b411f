/*
 * Extends the PCZ524 encoder with four program-point encoders, each reading one value from the
 * model's first power settings and packing it like the other numeric settings before
 * addSettingCrc. It also replaces the first-channel mode block with different trailer constants.
 * All other encoding, including the null second-channel methods, is inherited unchanged.
 */
package pl.com.fenvovex.clockprogramer.converter.device;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class PCZ525ModelToBinaryDecoder extends PCZ524ModelToBinaryDecoder {

    @Override
    public byte[] decodeP1On(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPower().getP1On();
        // Low 24 bits big-endian, so 1000 (0x0003E8) gives {0x00, 0x03, 0xE8, 0}; the other three
        // program points follow the same layout.
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeP1Off(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPower().getP1Off();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeP2On(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPower().getP2On();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeP2Off(byte[] tag, DeviceModel deviceModel) {
        final int value = deviceModel.getPower().getP2Off();
        final byte[] bytes = new byte[]{(byte) (value >>> 16), (byte) (value >>> 8), (byte) value, 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }

    @Override
    public byte[] decodeDeviceMode(final DeviceModel deviceModel, byte[] tag) {
        if(!deviceModel.isSetMode()){
            return null;
        }
        // Keeps the parent's null-when-unset rule and byte 2 flag, but the trailer is 0xb4 for
        // manual and 0x88 otherwise.
        byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.isManualMode() ? 0 : 1), (byte) 0xb4};

        if (!deviceModel.isManualMode()) {
            bytes[3] = (byte) 0x88;
        }
        return bytes;
    }

}
