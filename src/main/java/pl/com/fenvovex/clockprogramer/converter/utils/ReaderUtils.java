/*
 * Decodes the 4-byte blocks read from a clock's NFC tag into device settings and schedule records.
 * readBlock retries a ten-block read through NfcTagDecoder and buildArrayValueBlocks splits the
 * reply into big-endian 4-byte blocks. readMode, readState, readRecords and readPCZ529Records take
 * such a block list and pick out fields with masks and shifts that differ by the device ID held in
 * DeviceModel. getSavedEndIndexFromLastWrite reads from the tag itself and decodes block 9.
 * Results go into the passed DeviceModel or RecordModel objects, or come back as new lists.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import android.nfc.Tag;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.converter.BlocksCount;
import pl.com.fenvovex.clockprogramer.converter.NfcTagDecoder;
import pl.com.fenvovex.clockprogramer.listeners.ReadRecordStatusListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class ReaderUtils {

    private static final String TAG = "ReaderUtils";

    public static String convertIdToDevice(int deviceId) {
        return "PCZ" + "-" + String.valueOf(CommonUtils.DEVICE_ID_NUMBER_BASE + deviceId);
    }

    /**
     * Reads ten blocks and decodes block 9. If the read yields fewer than ten blocks, both
     * channels are set to 0. For device IDs other than PCZ_522, PCZ_521 and PCZ_529, the
     * BlocksCount is returned without any channel being set.
     */
    public static BlocksCount getSavedEndIndexFromLastWrite(Tag tag, DeviceModel deviceModel) {
        List<byte[]> bytes = readBlock(10, tag);
        int currentPos;
        BlocksCount blocksCount = new BlocksCount();
        if (bytes == null || bytes.size() < 10) {
            blocksCount.setChannel1(0);
            blocksCount.setChannel2(0);
            return blocksCount;
        }

        int value = ByteBuffer.wrap(bytes.get(9)).order(ByteOrder.BIG_ENDIAN).getInt();
        if (CommonUtils.PCZ_522_ID == deviceModel.getDeviceId()) {
            int channel2 = 255 & bytes.get(9)[2];
            String sEndCh1 = String.valueOf(255 & bytes.get(9)[0]);
            // For PCZ_522, byte 2 holds channel 2. Channel 1 is built by writing byte 1 and then
            // byte 0 as unsigned decimal text and parsing the joined string, so bytes 02 1E give
            // "2" + "30" = 230, not 2 * 256 + 30.
            int channel1 = Integer.parseInt(String.valueOf(255 & bytes.get(9)[1]) + sEndCh1);
            blocksCount.setChannel2(channel2);
            blocksCount.setChannel1(channel1);
        } else if (CommonUtils.PCZ_521_ID == deviceModel.getDeviceId() ||
                CommonUtils.PCZ_529_ID == deviceModel.getDeviceId()) {
            // The arithmetic shift drops byte 3 and keeps bytes 0-2 as one number, so bytes 00 00
            // 2A FF give 42.
            currentPos = value >> 8;
            blocksCount.setChannel1(currentPos);
        }


        return blocksCount;
    }

    /**
     * Bit 0 maps to Monday and bit 6 to Sunday. Flags are only ever set to true, never cleared, so
     * days already set on the RecordDays stay set. For example, 31 (binary 0011111) marks Monday
     * through Friday.
     */
    public static void setDaysFromBlock(int block, RecordModel record) {
        RecordDays recordDays = record.getDays();
        if ((block & 64) >> 6 == 1) {
            recordDays.setSunday(true);
        }

        if ((block & 32) >> 5 == 1) {
            recordDays.setSaturday(true);
        }

        if ((block & 16) >> 4 == 1) {
            recordDays.setFriday(true);
        }

        if ((block & 8) >> 3 == 1) {
            recordDays.setThursday(true);
        }

        if ((block & 4) >> 2 == 1) {
            recordDays.setWednesday(true);
        }

        if ((block & 2) >> 1 == 1) {
            recordDays.setTuesday(true);
        }

        if ((block & 1) == 1) {
            recordDays.setMonday(true);
        }
    }

    /**
     * endIndex is added to startIndex, so it acts as a count of blocks: start 3 with endIndex 4
     * visits blocks 3 to 6. The listener hears about each index before the size check, and
     * currentPos grows once per visited block, so positions run from currentPos + 1.
     */
    public static List<RecordModel> readRecords(List<byte[]> bytesList, int currentPos, Integer startIndex, Integer endIndex, ReadRecordStatusListener readListener) {
        List<RecordModel> records = new ArrayList<>();
        Integer lastIndex = (startIndex + endIndex);
        for (int i = startIndex; i < lastIndex; i++) {
            readListener.onRead(i, lastIndex);
            RecordModel record = new RecordModel();
            currentPos += 1;
            record.setPos(currentPos);
            // When the list is too short the loop stops, and the record just built for that index
            // is discarded.
            if (i >= bytesList.size()) {
                break;
            }
            byte[] bytes = bytesList.get(i);
            int blockData = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
            // Four 0xFF bytes read as -1 and mark an empty slot, which still uses up a position.
            if (blockData == -1) {
                Log.d(NfcTagDecoder.class.getName(), i + " empty record");
            } else {
                Log.d(NfcTagDecoder.class.getName(), i + " record with data");
                // Bits 8-19 hold minutes and bits 20-26 the day mask for setDaysFromBlock. Bits
                // 27-28 hold the on flag, which is true only when bit 27 is set and bit 28 is
                // clear. Bytes 09 F1 E0 00 decode to 480 minutes, day mask 31 (Monday-Friday) and
                // on.
                int timeMinutes = (blockData & 1048320) >> 8;
                record.setTimeMinutes(timeMinutes);
                int daysBlock = (blockData & 133169152) >> 20;
                setDaysFromBlock(daysBlock, record);
                int on = (blockData & 402653184) >> 27;
                record.setStateOn(on == 1);
                // Records with no day bit set are left out of the result, but their position is
                // still consumed.
                if (record.getDays() != null && record.getDays().isCheckedSomeDays()) {
                    Log.d(TAG, "record added: " + record.toString());
                    records.add(record);
                }
            }
        }
        return records;
    }

    public static void readState(List<byte[]> bytesList, DeviceModel deviceModel) {
        // Both layouts read block 5.
        int state = ByteBuffer.wrap(bytesList.get(5)).order(ByteOrder.BIG_ENDIAN).getInt();
        Log.d(NfcTagDecoder.class.getName(), String.format("read state state %d", state));
        if (CommonUtils.PCZ_522_ID == deviceModel.getDeviceId()) {
            byte[] bytes = bytesList.get(5);
            int readBlock = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
            StringBuilder header = new StringBuilder();
            for (int j = 0; j < bytes.length; j++) {
                header.append(String.format("%02x", ((int) bytes[j]) & 255));
            }

            int channel2 = (readBlock & 65535) >> 8;
            // For PCZ_522, byte 0 is channel 1's state and byte 2 is channel 2's. Each counts as
            // on only when it equals exactly 1. A byte 0 of 0x80 or more shifts to a negative
            // number.
            deviceModel.setState(readBlock >> 24 == 1);
            deviceModel.setStateSecond(channel2 == 1);
        } else {
            // Other devices read the top three bytes as one number, so the state is on only for
            // bytes 00 00 01 xx.
            deviceModel.setState(state >> 8 == 1);
        }

    }

    /**
     * Zero means manual mode. PCZ_528 reads block 5 and every other device reads block 4. Each
     * *Prev setter gets the same value as its current flag, so both are equal after a read.
     */
    public static void readMode(List<byte[]> bytesList, DeviceModel deviceModel) {
        int block = ByteBuffer.wrap(bytesList.get(4)).order(ByteOrder.BIG_ENDIAN).getInt();
        Log.d("ReaderUtils", String.format("readMode block = %d", block));
        if (CommonUtils.PCZ_522_ID == deviceModel.getDeviceId()) {
            int blockCh1 = block >> 24;
            deviceModel.setManualMode(blockCh1 == 0);
            deviceModel.setManualModePrev(blockCh1 == 0);
            int blockCh2 = (block & 65535) >> 8;
            deviceModel.setManualModeSecond(blockCh2 == 0);
            deviceModel.setManualModeSecondPrev(blockCh2 == 0);
        } else if (CommonUtils.PCZ_526_ID == deviceModel.getDeviceId()) {
            // block >> 8 covers bytes 0-2 together, so channel 1 is manual only when all three are
            // zero. Channel 2 looks at byte 2 alone.
            int blockCh1 = block >> 8;
            deviceModel.setManualMode(blockCh1 == 0);
            deviceModel.setManualModePrev(blockCh1 == 0);
            int blockCh2 = (block & 65535) >> 8;
            deviceModel.setManualModeSecond(blockCh2 == 0);
            deviceModel.setManualModeSecondPrev(blockCh2 == 0);
        } else if (CommonUtils.PCZ_527_ID == deviceModel.getDeviceId()) {
            block = ByteBuffer.wrap(bytesList.get(4)).order(ByteOrder.BIG_ENDIAN).getInt();
            int blockCh1 = block >> 8;
            deviceModel.setManualMode(blockCh1 == 0);
            deviceModel.setManualModePrev(blockCh1 == 0);
            int blockCh2 = (block & 65535) >> 8;
            deviceModel.setManualModeSecond(blockCh2 == 0);
            deviceModel.setManualModeSecondPrev(blockCh2 == 0);
        } else if (CommonUtils.PCZ_528_ID == deviceModel.getDeviceId()) {
            block = ByteBuffer.wrap(bytesList.get(5)).order(ByteOrder.BIG_ENDIAN).getInt();
            int blockCh1 = block >> 8;
            deviceModel.setManualMode(blockCh1 == 0);
            deviceModel.setManualModePrev(blockCh1 == 0);
        } else {
            // The remaining devices check only byte 2 and leave the second-channel flags
            // untouched.
            deviceModel.setManualMode((block & 65535) >> 8 == 0);
        }
        Log.d("ReaderUtils", String.format("readMode ManualMode = %s, ManualModeSecond = %s", deviceModel.isManualMode(), deviceModel.isManualModeSecond()));

    }

    private static boolean isTwoChannelClock(DeviceModel deviceModel) {
        return CommonUtils.PCZ_522_ID == deviceModel.getDeviceId() || CommonUtils.PCZ_526_ID == deviceModel.getDeviceId();
    }

    /**
     * Byte 0 of value is skipped, so block n comes from bytes 4n+1 to 4n+4, and a 41-byte reply
     * yields ten blocks. When value.length equals startInd + 4, the check passes but
     * value[startInd + 4] is out of range. The exception is logged, the block is left out, and
     * since startInd stays put, every later iteration repeats this. A null value throws at the
     * length check, which sits outside the try.
     */
    public static List<byte[]> buildArrayValueBlocks(byte[] value, int count) {
        List<byte[]> blocks = new ArrayList<>();
        int startInd = 0;
        for (int i = 0; i < count; i++) {
            byte[] bytes = new byte[4];
            if (value.length < startInd + 4) {
                break;
            }
            try {
                bytes[0] = value[startInd + 1];
                bytes[1] = value[startInd + 2];
                bytes[2] = value[startInd + 3];
                bytes[3] = value[startInd + 4];
                // the position only moves on once the block has been read
                startInd = startInd + 4;
                blocks.add(bytes);
            } catch (Exception e) {
                Log.e(TAG, "buildArrayValueBlocks(), error ", e);
            }
        }

        return blocks;

    }

    /**
     * Requests ten blocks starting at address 0 and splits the reply into up to ten blocks. At
     * most 11 attempts run (i from 0 to 10). The last answer is used even if its first byte is
     * still 1.
     */
    public static List<byte[]> readBlock(int blocks, Tag tag) {
        byte[] answer = null;

        int i = 0;
        // retry while there is no answer or the answer carries the error flag
        while ((answer == null || answer[0] == 1) && i <= 10) {
            byte[] startAddress = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(0);
            byte[] blockCount = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(10);
            answer = NfcTagDecoder.readData(tag, startAddress, blockCount);

            i++;
        }
        return buildArrayValueBlocks(answer, 10);
    }

    /**
     * Reverses the bits of each byte with reverseBitsByte, then swaps the bytes end for end, so
     * the array mirrors as one bit string, within the limits of reverseBitsByte.
     */
    private static byte[] reverseByteArray(byte[] arrayOfBytes) {
        byte[] reverseArray = new byte[arrayOfBytes.length];

        for (int i = 0; i < arrayOfBytes.length; i++) {
            reverseArray[i] = reverseBitsByte(arrayOfBytes[i]);
        }

        for (int i = reverseArray.length - 1, j = 0; i > j; i--, j++) {
            byte temp = reverseArray[i];
            reverseArray[i] = reverseArray[j];
            reverseArray[j] = temp;
        }

        return reverseArray;
    }


    /**
     * Loops like readRecords, with endIndex also used as a count, but there is no size check. A
     * list shorter than startIndex + endIndex makes bytesList.get throw IndexOutOfBoundsException.
     */
    public static List<RecordModel> readPCZ529Records(List<byte[]> bytesList, int currentPos, Integer startIndex, Integer endIndex, ReadRecordStatusListener readListener) {
        List<RecordModel> records = new ArrayList<>();
        Integer lastIndex = (startIndex + endIndex);
        for (int i = startIndex; i < lastIndex; i++) {
            readListener.onRead(i, lastIndex);
            RecordModel record = new RecordModel();
            byte[] bytes = bytesList.get(i);
            int value = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
            currentPos += 1;
            record.setPos(currentPos);
            if (value == -1) {
                Log.d(NfcTagDecoder.class.getName(), i + " empty record");
            } else {
                // Bits 29-30 hold the on flag, which is true only when bit 29 is set and bit 30 is
                // clear. Bits 25-28 hold the month, bits 20-24 the day and bits 8-19 the minutes.
                // Bytes 22 50 78 00 decode to on, month 1, day 5 and 120 minutes.
                int on = (value & 1610612736) >> 29;
                record.setStateOn(on == 1);

                if (record.getDays() == null) {
                    record.setDays(new RecordDays());
                }

                int monthBlock = (value & 503316480) >> 25;
                record.getDays().setMonth(monthBlock);
                int dayBlock = (value & 32505856) >> 20;
                record.getDays().setDay(dayBlock);
                int timeMinutes = (value & 1048320) >> 8;
                record.setTimeMinutes(timeMinutes);

                // && binds tighter than ||, so a record is kept only when isCheckedSomeDays is
                // true and neither day nor month is -1. Skipped records still use up a position.
                if (record.getDays() != null && !record.getDays().isCheckedSomeDays() || record.getDays().getDay() == -1 || record.getDays().getMonth() == -1) {
                    continue;
                }

                records.add(record);
            }
        }

        return records;
    }

    public static int getDeviceId(int block) {
        // Masks the top byte and shifts it down. The shift keeps the sign, so a top byte of 0x05
        // gives 5 but 0x85 gives -123.
        return (-16777216 & block) >> 24;
    }

    /**
     * Only seven passes run (i from 7 down to 1). Bit 0 moves to bit 7 and bit 6 to bit 1,
     * original bit 7 is dropped, and result bit 0 is always 0. So 0x03 becomes 0xC0 and 0x80
     * becomes 0x00.
     */
    private static byte reverseBitsByte(byte x) {
        byte y = 0;
        for (int i = 7; i > 0; --i) {
            y += (x & 1) << i;
            x >>= 1;
        }
        return y;
    }
}
