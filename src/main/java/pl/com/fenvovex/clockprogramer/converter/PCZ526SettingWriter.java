/*
 * Extends the inherited write sequence with a second output channel. It first runs the parent
 * save, then writes ten channel-2 blocks (on/off mode, unit, value and the P1/P2 on/off points),
 * each built by the decoder from the model for its two-byte address, and finally the channel-2
 * automatic-mode block. Every write goes through the inherited blockWriter to the same NFC tag.
 * Results are combined with &=, so a failure anywhere makes the method return false while the
 * remaining writes are still attempted.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class PCZ526SettingWriter extends PCZ525SettingWriter {

    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder decoder, WriteStatusChangeListener writeStatusChangeListener) {
        // The parent writes run first, so its blocks reach the tag before any channel-2 block, and
        // its result seeds state.
        boolean state = super.save(deviceModel, tag, decoder, writeStatusChangeListener);

        // Each address is two bytes: a fixed zero high byte and the block constant as the low
        // byte. The same array goes to both the decoder and saveBlock, so the encoded data matches
        // the location it is written to. The non-short-circuit &= keeps later blocks being written
        // after an earlier one fails.
        byte[] onModeAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_ON_Mode};
        state &= blockWriter.saveBlock(null, tag, onModeAddress, decoder.decodeChn2OnMode(onModeAddress, deviceModel));

        byte[] onUnitAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_ON_Unit};
        state &= blockWriter.saveBlock(null, tag, onUnitAddress, decoder.decodeChn2OnUnit(onUnitAddress, deviceModel));

        byte[] onValueAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_ON_Value};
        state &= blockWriter.saveBlock(null, tag, onValueAddress, decoder.decodeChn2OnValue(onValueAddress, deviceModel));

        byte[] offModeAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_OFF_Mode};
        state &= blockWriter.saveBlock(null, tag, offModeAddress, decoder.decodeChn2OffMode(offModeAddress, deviceModel));

        byte[] offUnitAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_OFF_Unit};
        state &= blockWriter.saveBlock(null, tag, offUnitAddress, decoder.decodeChn2OffUnit(offUnitAddress, deviceModel));

        byte[] offValueAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_OFF_Value};
        state &= blockWriter.saveBlock(null, tag, offValueAddress, decoder.decodeChn2OffValue(offValueAddress, deviceModel));

        byte[] p1OnAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_P1_ON};
        state &= blockWriter.saveBlock(null, tag, p1OnAddress, decoder.decodeChn2P1On(p1OnAddress, deviceModel));

        byte[] p1OffAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_P1_OFF};
        state &= blockWriter.saveBlock(null, tag, p1OffAddress, decoder.decodeChn2P1Off(p1OffAddress, deviceModel));

        byte[] p2OnAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_P2_ON};
        state &= blockWriter.saveBlock(null, tag, p2OnAddress, decoder.decodeChn2P2On(p2OnAddress, deviceModel));

        byte[] p2OffAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_P2_OFF};
        state &= blockWriter.saveBlock(null, tag, p2OffAddress, decoder.decodeChn2P2Off(p2OffAddress, deviceModel));

        try {
            byte[] modeAddress = new byte[]{0x00, ConfigurationBlockAddress.CHN2_AUTO};
            // Here the model comes before the address, unlike the other decoder calls. A null
            // result means no auto-mode block is written and state is left as it is.
            byte[] bytDeviceMode = decoder.decodeDeviceModeChannel2(deviceModel, modeAddress);
            if (bytDeviceMode != null) {
                state &= blockWriter.saveBlock(null, tag, modeAddress, bytDeviceMode);
            }
        } catch (Exception ex) {
            // Any exception from building or writing the auto-mode block marks the whole save as
            // failed but is not rethrown, so callers see only the false result.
            state = false;
        }

        return state;
    }
}
