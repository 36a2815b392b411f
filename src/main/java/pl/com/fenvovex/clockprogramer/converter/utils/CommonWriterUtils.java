/*
 * Builds the 4-byte blocks written to a device's memory for settings and schedule records.
 * Settings carry three payload bytes and get a check byte in byte 3 from the shared CrcUtils,
 * which also files each finished setting block in its sorted map by address. convertRecord fills
 * bytes 0..2 in a fixed order: flag bits, then days, then time. Only after that does it have the
 * CRC helper write byte 3 from the record's fields. Static helpers build an all-0xFF block and the
 * saved-block counter block, and getSavedDeviceId reads the stored id back from an NFC tag.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import android.nfc.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class CommonWriterUtils {

    /**
     * One instance per writer. Every setting passed through addSettingCrc is also kept in its map,
     * so that map keeps growing for as long as this object is used.
     */
    private final CrcUtils mCrcUtils = new CrcUtils();

    /**
     * Writes the low 24 bits of contrast big-endian into bytes 0..2; higher bits are dropped.
     * Example: 0x012345 becomes 01 23 45 followed by the CRC.
     */
    public byte[] decodeDeviceContrast(int contrast, byte[] address, String deviceId) {
        byte[] result = new byte[4];
        result[0] = (byte) (contrast >>> 16);
        result[1] = (byte) (contrast >>> 8);
        result[2] = (byte) contrast;
        result[3] = (byte) 0x0;
        mCrcUtils.addSettingCrc(result, address, deviceId);
        return result;
    }

    /**
     * Packed like contrast: the low 24 bits go big-endian into bytes 0..2. Example: 300 (0x00012C)
     * becomes 00 01 2C, followed by the CRC.
     */
    public byte[] decodeDeviceCorrectionTime(int correctionTime, byte[] address, String deviceId) {
        byte[] result = new byte[4];
        result[0] = (byte) (correctionTime >>> 16);
        result[1] = (byte) (correctionTime >>> 8);
        result[2] = (byte) correctionTime;
        result[3] = (byte) 0x0;
        mCrcUtils.addSettingCrc(result, address, deviceId);
        return result;
    }

    /**
     * Only byte 2 carries the flag: 1 when summer time is on, 0 otherwise.
     */
    public byte[] decodeDeviceSeason(boolean isSummerOn, byte[] address, String deviceId) {
        byte[] result = new byte[4];
        result[0] = (byte) 0x0;
        result[1] = (byte) 0x0;
        result[2] = (byte) (isSummerOn ? 1 : 0);
        result[3] = (byte) 0x0;
        mCrcUtils.addSettingCrc(result, address, deviceId);
        return result;
    }

    /**
     * The year is stored as an offset from 2000. Calendar months are zero-based, so January is
     * written as 0. deviceModel is not read.
     */
    public byte[] decodeCurrentDate(byte[] address, String deviceId, DeviceModel deviceModel) {
        Calendar calendar = Calendar.getInstance();
        byte[] result = new byte[4];
        result[0] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        result[1] = (byte) calendar.get(Calendar.MONTH);
        result[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        result[3] = (byte) 0x0;
        mCrcUtils.addSettingCrc(result, address, deviceId);
        return result;
    }

    /**
     * HOUR_OF_DAY gives 0..23, so 2 PM is written as 14. Date and time come from two separate
     * Calendar reads, so a date block and a time block can straddle midnight.
     */
    public byte[] decodeCurrentTime(byte[] address, String deviceId, DeviceModel deviceModel) {
        Calendar calendar = Calendar.getInstance();
        byte[] result = new byte[4];
        result[0] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        result[1] = (byte) calendar.get(Calendar.MINUTE);
        result[2] = (byte) calendar.get(Calendar.SECOND);
        result[3] = (byte) 0x0;
        mCrcUtils.addSettingCrc(result, address, deviceId);
        return result;
    }

    /**
     * Uses the same 24-bit big-endian packing as contrast and correction time.
     */
    public byte[] decodeDst(int code, byte[] address, String deviceId) {
        byte[] result = new byte[4];
        result[0] = (byte) (code >>> 16);
        result[1] = (byte) (code >>> 8);
        result[2] = (byte) code;
        result[3] = (byte) 0x0;
        mCrcUtils.addSettingCrc(result, address, deviceId);
        return result;
    }

    /**
     * (byte) 0xffffffff is -1, so each of the four bytes is 0xFF. A new array is returned on every
     * call, so callers may change it.
     */
    public static byte[] getEmptyBlock() {
        return new byte[]{(byte) 0xffffffff, (byte) 0xffffffff, (byte) 0xffffffff, (byte) 0xffffffff};
    }

    /**
     * The layout depends on the model. For 521 or 529, the channel-1 count goes big-endian into
     * bytes 1..2 and byte 0 stays 0. For 522, byte 0 holds only the low byte of the channel-1
     * count and bytes 1..2 hold the channel-2 count. Example: 522 with counts 3 and 258 gives 03
     * 01 02 00. Any other id returns four zero bytes, and byte 3 is zero in every case.
     */
    public static byte[] convertSavedBlocksCount(int chn1BlocksCount, int chn2BlocksCount,
                                                 int programerId) {
        byte[] result = new byte[4];
        if (CommonUtils.PCZ_521_ID == programerId || CommonUtils.PCZ_529_ID == programerId) {
            result[1] = (byte) (chn1BlocksCount >> 8);
            result[2] = (byte) (chn1BlocksCount);
        } else if (CommonUtils.PCZ_522_ID == programerId) {
            result[0] = (byte) (chn1BlocksCount);
            result[1] = (byte) (chn2BlocksCount >> 8);
            result[2] = (byte) (chn2BlocksCount);
        }
        return result;
    }

    /**
     * Keeps only the low 16 bits, big-endian. Example: 1000 (0x03E8) gives 03 E8.
     */
    public static byte[] ConvertIntTo2bytesHexaFormat(int numberToConvert) {
        byte[] numberHexa = new byte[2];
        numberHexa[0] = (byte) (numberToConvert >> 8);
        numberHexa[1] = (byte) numberToConvert;
        return numberHexa;
    }

    /**
     * The CRC step runs last. It rebuilds its input from recordModel rather than from the bytes
     * written here, so both encodings must stay in step.
     */
    public byte[] convertRecord(String deviceId, byte[] address, RecordModel recordModel) {
        byte[] result = {0x00, 0x00, 0x00, 0x00};

        convertRecordActive(recordModel, result);
        convertRecordChannel(recordModel, result);
        convertRecordState(recordModel, result);
        CommonUtils.convertRecordDays(recordModel, result);
        convertRecordTime(recordModel, result);
        mCrcUtils.generateRecordCRC(recordModel, result, address, deviceId);
        return result;
    }

    private void convertRecordActive(RecordModel recordModel, byte[] result) {
        if (recordModel.isActive()) {
            // Active sets bit 7 of byte 0. OR keeps any bits already set.
            result[0] = (byte) (result[0] | 1 << 7);
        }
    }

    private void convertRecordChannel(RecordModel recordModel, byte[] result) {
        // Only channel value 1 sets bit 5; any other channel leaves it clear.
        if (recordModel.getChannel() == 1) {
            result[0] = (byte) (result[0] | 1 << 5);
        }
    }

    private void convertRecordState(RecordModel recordModel, byte[] result) {
        if (recordModel.isStateOn()) {
            result[0] = (byte) (result[0] | 1 << 3);
        }
    }

    /**
     * Takes bits 8..11 of the minute count (a value 0..15) and ORs them into the low nibble of
     * byte 1, so the upper bits already in byte 1 survive. Byte 2 gets the low 8 bits. Example:
     * 1439 (0x59F) ORs 0x05 into byte 1 and sets byte 2 to 0x9F.
     */
    private void convertRecordTime(RecordModel record, byte[] result) {
        int time = record.getTimeMinutes();
        char tmpHour = (char) ((time & 0xf00) >> 8);
        result[1] = (byte) (result[1] | tmpHour);
        result[2] = (byte) (time & 0xff);
    }

    /**
     * Reads block 10 and uses the first block returned, read as a big-endian int. An empty result
     * list makes get(0) throw, and a block shorter than 4 bytes makes getInt throw.
     */
    public int getSavedDeviceId(Tag tag) {
        List<byte[]> data = ReaderUtils.readBlock(10, tag);
        byte[] block = data.get(0);
        int deviceId = ByteBuffer
                .wrap(block)
                .order(ByteOrder.BIG_ENDIAN).getInt();
        return ReaderUtils.getDeviceId(deviceId);
    }
}
