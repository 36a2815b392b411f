/*
 * Writes selected DeviceModel settings to an NFC tag, one 4-byte block per setting.
 * ModelToBinaryDecoder encodes each block and BlockWriter.saveBlock sends it with retries. The
 * order is fixed: contrast to block 6, correction time to 7, mode to 4, season to 8, then date to
 * 10 and time to 11. The first write that fails ends the method and returns false, so later blocks
 * are left as they were. The read side in NfcTagDecoder takes contrast, correction time and season
 * from the same blocks 6, 7 and 8.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class DefaultSettingWriter implements SettingWriter {

    /**
     * One writer is created per instance and reused for every block.
     */
    private final BlockWriter blockWriter;

    public DefaultSettingWriter() {
        blockWriter = new BlockWriter();
    }

    @Override
    public boolean save(final DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder modelToBinaryDecoder, WriteStatusChangeListener writeStatusChangeListener) {
        // This starts as true, so a model with no flags set and no mode block returns true without
        // writing anything.
        boolean result = true;

        byte[] address;
        byte[] block;

        if (deviceModel.isSetContrast()) {
            // The address is high byte first. BlockWriter puts it into the command low byte first.
            address = new byte[]{0x00, 0x06};

            block = modelToBinaryDecoder.decodeDeviceContrast(deviceModel.getContrast(), address, deviceModel.getDevice());
            // Passing a null previous answer makes saveBlock send the command at least once.
            result = blockWriter.saveBlock(null, tag, address, block);

            if (!result)
                return result;
        }

        if (deviceModel.isSetCorrectTime()) {
            address = new byte[]{0x00, 0x07};

            block = modelToBinaryDecoder.decodeDeviceCorrectionTime(deviceModel.getCorrectionTime(), address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, block);

            if (!result)
                return result;
        }

        address = new byte[]{0x00, 0x04};
        // The mode block has no flag of its own. It is written whenever the decoder returns a
        // non-null block.
        block = modelToBinaryDecoder.decodeDeviceMode(deviceModel, address);

        if (block != null) {
            result = blockWriter.saveBlock(null, tag, address, block);

            if (!result)
                return result;
        }

        if (deviceModel.isSetTimeMode()) {
            address = new byte[]{0x00, 0x08};
            block = modelToBinaryDecoder.decodeDeviceSeason(deviceModel.isSummer(), address, deviceModel.getDevice());

            result = blockWriter.saveBlock(null, tag, address, block);

            if (!result)
                return result;
        }

        if (deviceModel.isSetActullDate()) {
            address = new byte[]{0x00, 0x0A};
            // If the date block fails, the time block is never written. Otherwise the time write's
            // result is returned.
            result = blockWriter.saveBlock(null, tag, address, modelToBinaryDecoder.decodeCurrentDate(address, deviceModel.getDevice(), deviceModel));

            if (!result)
                return result;

            address = new byte[]{0x00, 0x0B};

            result = blockWriter.saveBlock(null, tag, address, modelToBinaryDecoder.decodeCurrentTime(address, deviceModel.getDevice(), deviceModel));
        }

        return result;
    }
}
