/*
 * Writes a device's configuration blocks to the tag. DefaultSettingWriter.save runs first, then
 * thirteen blocks from COUNTRY_CODE to UTC, each at address {0x00, constant}, with data from the
 * matching ModelToBinaryDecoder method. The order of writes is fixed, and the returned value is
 * the AND of every write's result, so one failure makes the whole save report false.
 * PCZ525SettingWriter extends this class and adds its own blocks after these.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;

import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class PCZ524SettingWriter implements SettingWriter {

    /**
     * Protected so that subclasses write their extra blocks through the same writer.
     */
    protected final BlockWriter blockWriter = new BlockWriter();
    private final DefaultSettingWriter defaultSettingWriter = new DefaultSettingWriter();

    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder dataWritter, WriteStatusChangeListener writeStatusChangeListener) {
        // The blocks below are written even after a failed write; the result is true only if all succeeded.
        boolean result = defaultSettingWriter.save(deviceModel, tag, dataWritter, writeStatusChangeListener);

        // The high address byte is 0, and the block number is taken from
        // ConfigurationBlockAddress.
        byte[] address = new byte[]{0x00, ConfigurationBlockAddress.COUNTRY_CODE};
        byte[] decodeCountry = dataWritter.decodeCountry(address, deviceModel);
        // No answer buffer is passed to saveBlock for these writes.
        result &= blockWriter.saveBlock(null, tag, address, decodeCountry);

        address = new byte[]{0x00, ConfigurationBlockAddress.TOWN_CODE};
        byte[] decodeTown = dataWritter.decodeTown(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeTown);

        address = new byte[]{0x00, ConfigurationBlockAddress.ON_MODE};
        byte[] decodeOnMode = dataWritter.decodeOnMode(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeOnMode);

        address = new byte[]{0x00, ConfigurationBlockAddress.ON_MODE_UNIT};
        byte[] decodeOnUnit = dataWritter.decodeOnModeUnit(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeOnUnit);

        address = new byte[]{0x00, ConfigurationBlockAddress.ON_VALUE};
        byte[] decodeOnValue = dataWritter.decodeOnValue(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeOnValue);

        address = new byte[]{0x00, ConfigurationBlockAddress.OFF_MODE};
        byte[] decodeOffMode = dataWritter.decodeOffMode(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeOffMode);

        address = new byte[]{0x00, ConfigurationBlockAddress.OFF_MODE_UNIT};
        byte[] decodeOffUnit = dataWritter.decodeOffModeUnit(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeOffUnit);

        address = new byte[]{0x00, ConfigurationBlockAddress.OFF_VALUE};
        byte[] decodeOffValue = dataWritter.decodeOffValue(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeOffValue);

        address = new byte[]{0x00, ConfigurationBlockAddress.LONG_DEG};
        byte[] decodeLongDeg = dataWritter.decodeLongDeg(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeLongDeg);

        address = new byte[]{0x00, ConfigurationBlockAddress.LONG_MIN};
        byte[] decodeLongMin = dataWritter.decodeLongMin(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeLongMin);

        address = new byte[]{0x00, ConfigurationBlockAddress.LAT_DEG};
        byte[] decodeLatDeg = dataWritter.decodeLatDeg(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeLatDeg);

        address = new byte[]{0x00, ConfigurationBlockAddress.LAT_MIN};
        byte[] decodeLatMin = dataWritter.decodeLatMin(address, deviceModel);
        result &= blockWriter.saveBlock(null, tag, address, decodeLatMin);

        address = new byte[]{0x00, ConfigurationBlockAddress.UTC};
        byte[] decodeUtc = dataWritter.decodeUtc(address, deviceModel);
        // The write comes before && so that it runs even when result is already false.
        return blockWriter.saveBlock(null, tag, address, decodeUtc) && result;
    }
 }
