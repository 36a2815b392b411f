/*
 * Computes the record check byte for the 529 model. It uses the same six-value table and CRC
 * routine as the base class, but the fourth value packs state in place of channel and reads month
 * and day directly from the record.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import java.nio.ByteBuffer;

import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class Pcz529CrcUtils extends CrcUtils {

    @Override
    public void generateRecordCRC(RecordModel recordModel, byte[] block, byte[] address, String deviceId) {
        char[] crcTab = new char[6];
        char blockAddress = ByteBuffer.wrap(new byte[]{address[0], address[1]}).getChar();
        char hour = CommonUtils.convertRecordTimeToShort(recordModel);

        crcTab[0] = (char) convertStringDeviceIdToInt(deviceId);
        crcTab[1] = (char) (blockAddress >> 8);
        crcTab[2] = (char) (blockAddress & 0xff);
        // Active goes to bit 7 and state to bits 5..6. The low four month bits go to bits 1..4,
        // and bit 0 gets day >> 4. The day's low nibble goes to the top of the next value.
        // Example: month 3, day 17 (0x11) gives 0x07 plus flags here, and 0x10 ORed with the
        // time's high bits next.
        crcTab[3] = (char) ((convertRecordActiveToByte(recordModel.isActive()) << 7
                | (convertRecordStateToByte(recordModel.isStateOn())
                & 0x3) << 5) | (recordModel.getDays().getMonth() & 0xf) << 1 | (recordModel.getDays().getDay()) >> 4);
        crcTab[4] = (char) ((((recordModel.getDays().getDay()) & 0xf) << 4) | (hour >> 8));
        crcTab[5] = (char) ((hour) & 0xff);

        block[3] = (byte) i2cSumaCRC(6, crcTab);
    }
}
