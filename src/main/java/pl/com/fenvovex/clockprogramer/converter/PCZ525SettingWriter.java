/*
 * Writes everything PCZ524SettingWriter writes and then four more blocks, P1_ON, P1_OFF, P2_ON and
 * P2_OFF, in that order. Each block goes to address {0x00, constant}, and the result is true only
 * if the base save and all four writes succeed.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class PCZ525SettingWriter extends PCZ524SettingWriter {

    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder dataWritter, WriteStatusChangeListener writeStatusChangeListener) {
        // The base result is combined with these writes, which run even after a failure.
        boolean result = super.save(deviceModel, tag, dataWritter, writeStatusChangeListener);

        byte[] address = new byte[]{0x00, ConfigurationBlockAddress.P1_ON};
        byte[] decodeP1On = dataWritter.decodeP1On(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeP1On);

        address = new byte[]{0x00, ConfigurationBlockAddress.P1_OFF};
        byte[] decodeP1Off = dataWritter.decodeP1Off(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeP1Off);

        address = new byte[]{0x00, ConfigurationBlockAddress.P2_ON};
        byte[] decodeP2On = dataWritter.decodeP2On(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeP2On);

        address = new byte[]{0x00, ConfigurationBlockAddress.P2_OFF};
        byte[] decodeP2Off = dataWritter.decodeP2Off(address, deviceModel);
        // Calling saveBlock before && keeps the last block written when an earlier write has
        // failed.
        return blockWriter.saveBlock(null, tag, address, decodeP2Off) && result;
    }
}
