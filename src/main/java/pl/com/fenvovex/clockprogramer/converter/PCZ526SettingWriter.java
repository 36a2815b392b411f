package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class PCZ526SettingWriter extends PCZ525SettingWriter {

    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder decoder, WriteStatusChangeListener writeStatusChangeListener) {
        boolean state = super.save(deviceModel, tag, decoder, writeStatusChangeListener);

        byte[] address17 = new byte[]{0x00, 0x32};
        state &= blockWriter.saveBlock(null, tag, address17, decoder.decodeChn2OnMode(address17, deviceModel));

        byte[] address18 = new byte[]{0x00, 0x33};
        state &= blockWriter.saveBlock(null, tag, address18, decoder.decodeChn2OnUnit(address18, deviceModel));

        byte[] address19 = new byte[]{0x00, 0x34};
        state &= blockWriter.saveBlock(null, tag, address19, decoder.decodeChn2OnValue(address19, deviceModel));

        byte[] address20 = new byte[]{0x00, 0x35};
        state &= blockWriter.saveBlock(null, tag, address20, decoder.decodeChn2OffMode(address20, deviceModel));

        byte[] address21 = new byte[]{0x00, 0x36};
        state &= blockWriter.saveBlock(null, tag, address21, decoder.decodeChn2OffUnit(address21, deviceModel));

        byte[] address22 = new byte[]{0x00, 0x37};
        state &= blockWriter.saveBlock(null, tag, address22, decoder.decodeChn2OffValue(address22, deviceModel));

        byte[] address23 = new byte[]{0x00, 0x38};
        state &= blockWriter.saveBlock(null, tag, address23, decoder.decodeChn2P1On(address23, deviceModel));

        byte[] address24 = new byte[]{0x00, 0x39};
        state &= blockWriter.saveBlock(null, tag, address24, decoder.decodeChn2P1Off(address24, deviceModel));

        byte[] address25 = new byte[]{0x00, 0x3A};
        state &= blockWriter.saveBlock(null, tag, address25, decoder.decodeChn2P2On(address25, deviceModel));

        byte[] address26 = new byte[]{0x00, 0x3B};
        state &= blockWriter.saveBlock(null, tag, address26, decoder.decodeChn2P2Off(address26, deviceModel));

        try {
            byte[] address27 = new byte[]{0x00, 0x3C};
            byte[] bytDeviceMode = decoder.decodeDeviceModeChannel2(deviceModel, address27);
            if (bytDeviceMode != null) {
                state &= blockWriter.saveBlock(null, tag, address27, bytDeviceMode);
            }
        } catch (Exception ex) {
            state = false;
        }

        return state;
    }
}
