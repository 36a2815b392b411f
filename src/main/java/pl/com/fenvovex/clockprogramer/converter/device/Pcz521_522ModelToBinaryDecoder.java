package pl.com.fenvovex.clockprogramer.converter.device;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

/**
 * PCZ-521 and PCZ-522 write records, contrast, correction, season, date and time the PCZ524
 * way. Only the mode block differs: the PCZ-522 one carries both channels.
 */
public class Pcz521_522ModelToBinaryDecoder extends PCZ524ModelToBinaryDecoder {

    @Override
    public byte[] decodeDeviceMode(final DeviceModel deviceModel, byte[] tag) {
        final boolean twoChannels = deviceModel.getDeviceId() == CommonUtils.PCZ_522_ID;
        if (!deviceModel.isSetMode() && !(twoChannels && deviceModel.isSetModeSecond())) {
            return null;
        }
        // PCZ-522: channel 1 in byte 0, channel 2 in byte 2, with that device's CRC in byte 3.
        if (twoChannels) {
            return decodeDeviceModeChannel2(deviceModel, tag);
        }
        // PCZ-521: byte 2 is 0 for manual and 1 otherwise.
        final byte[] bytes = new byte[]{0, 0, (byte) (deviceModel.isManualMode() ? 0 : 1), 0};

        mCrcUtils.addSettingCrc(bytes, tag, deviceModel.getDevice());
        return bytes;
    }
}
