/*
 * Writes a DeviceModel's configuration to an NFC tag as four-byte blocks, with one
 * blockWriter.saveBlock call per block. save first reads the tag and compares the stored PIN with
 * the session PIN. It then runs the settings, mode, location, date range, holiday and program
 * writers in that order. Every block written here passes through mCrcUtils.addSettingCrc first,
 * except the date and time blocks, which come from the decoder; the collected map is logged at the
 * end. Each writer reports progress through the shared progressCount, which notifyProgress turns
 * into a percentage of MAX_PROGRESS.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress528;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.external.ExternalNfcDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class PCZ528SettingWriter implements SettingWriter {
    private final String TAG = getClass().getSimpleName();
    protected final BlockWriter blockWriter = new BlockWriter();
    /**
     * Gets an entry for each block passed to addSettingCrc during a save; its list map is what
     * printMap logs at the end of save.
     */
    private final CrcUtils mCrcUtils = new CrcUtils();
    /**
     * Only ever incremented, so it accumulates over every save on this instance; the cap in
     * notifyProgress keeps the reported value at 100 or below.
     */
    private int progressCount = 0;
    private final int MAX_PROGRESS = 380;
    /**
     * Set by encodePin to whether the tag's PIN allows writing; it keeps its previous value when
     * the PIN read fails.
     */
    public boolean canEncode = true;

    private void notifyProgress(WriteStatusChangeListener writeStatusChangeListener) {
        // Example: the 19th call gives 19 / 380 = 0.05, reported as 5; the int cast truncates, so
        // 0.999 becomes 99 rather than 100.
        float v = ++progressCount / (float) MAX_PROGRESS;
        int round = (int) (v * 100);

        writeStatusChangeListener.onProgressChange(round > 100 ? 100 : round);

    }

    /**
     * Reads the tag from block 0 and allows writing when the stored PIN is 0 or equals the PIN
     * held in the app session. Returns false when no attempt produced a usable response.
     */
    private boolean encodePin(Tag tag) {
        long i = 0;
        byte[] resultPinReadOperation = null;
        // retry the read while it fails or the tag reports an error, at most 11 times
        while (resultPinReadOperation == null || resultPinReadOperation[0] == 0x01) {
            if (i > 10) {
                break;
            }
            // Two-byte form of CommonUtils.BLOCKS_COUNT, the number of blocks requested from block
            // 0.
            byte[] bNbOfBlockToRead = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(CommonUtils.BLOCKS_COUNT);

            Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[0] - " + Integer.toHexString(bNbOfBlockToRead[0]));
            Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[1] - " + Integer.toHexString(bNbOfBlockToRead[1]));

            resultPinReadOperation = ExternalNfcDecoder.SendReadMultipleBlockCommandCustom2(tag, ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(0), bNbOfBlockToRead, null);
            i++;
        }
        // Only a response that does not start with the 0x01 error byte and has at least 9 bytes is
        // decoded.
        if (resultPinReadOperation != null && resultPinReadOperation[0] != 0x01 && resultPinReadOperation.length >= 9) {
            // Splits the raw response into a list of blocks, passing 8192 / 16 = 512 as the count,
            // so the PIN block can be picked by its index.
            List<byte[]> data = ReaderUtils.buildArrayValueBlocks(resultPinReadOperation, 8192 / 16);
            byte[] key = data.get(ConfigurationBlockAddress528.PIN);
            // The PIN is the first three bytes of its block read big-endian as an unsigned 24-bit
            // number, made unsigned by the leading zero byte: bytes 01 02 03 give 0x010203 =
            // 66051.
            int pin = ByteBuffer.wrap(new byte[]{0x00, key[0], key[1], key[2]}).getInt();

            canEncode = (pin == 0 || PczConfiguratorApp.getInstance().getPinSession() == pin);

            Log.d(TAG, "encoder pin: " + pin + " can encode: " + canEncode);
            return canEncode;
        }
        return false;

    }

    /**
     * Returns false without writing anything when encodePin refuses. After that, &= on a boolean
     * still evaluates its right side, so every section is written even when an earlier one failed,
     * and the result is true only if all sections succeeded.
     */
    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder decoder, WriteStatusChangeListener writeStatusChangeListener) {
        boolean result;
        if (!encodePin(tag)) {
            return false;
        }
        result = saveSettings(deviceModel, tag, decoder, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        result &= saveMode(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        result &= saveLoc(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        result &= saveRange(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        result &= saveHoliday(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        result &= saveProgram(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        printMap(mCrcUtils.list);
        return result;
    }

    /**
     * Logs each entry as its key followed by the hex of its bytes, then prints a separator line to
     * standard output.
     */
    void printMap(Map<Integer, byte[]> mp) {
        Iterator it = mp.entrySet().iterator();

        Map.Entry<Integer, byte[]> pair;
        while (it.hasNext()) {
            pair = (Map.Entry) it.next();
            Integer key = pair.getKey();
            byte[] value = pair.getValue();
            Log.d("TEST", key + " => " + byteArrayToHex(value));
        }
        System.out.println("========================");
    }

    /**
     * Packs the low 24 bits of value big-endian into bytes 0 to 2, with byte 3 zero, and registers
     * the block and address with mCrcUtils. Example: 300 = 0x00012C gives 00 01 2c 00. Bits above
     * 23 are dropped, so -1 gives ff ff ff 00.
     */
    private byte[] save24Byte(int value, byte[] address, String device) {

        byte[] hex = new byte[]{
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value,
                (byte) 0x00};
        mCrcUtils.addSettingCrc(hex, address, device);
        Log.d(TAG, "save address: " + byteArrayToHex(address) + " value: " + value + " hex: " + byteArrayToHex(hex));
        return hex;
    }

    /**
     * Writes each optional setting only when its flag on the model is set. It returns false at the
     * first failed block, so later settings are not written; with no flag set it returns true. The
     * addresses are decimal: contrast 46, screen light active 45 and inactive 44, time correction
     * 42, automatic time 43, work time limit 47; the PIN goes to 0x20.
     */
    private boolean saveSettings(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder decoder, WriteStatusChangeListener writeStatusChangeListener) {
        boolean result = true;
        byte[] hex, address;
        if (deviceModel.isSetContrast()) {
            address = new byte[]{0x00, 46};
            hex = save24Byte(deviceModel.getContrast(), address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        if (deviceModel.isLightScreenActive()) {
            address = new byte[]{0x00, 45};
            hex = save24Byte(deviceModel.getLightScreenActive(), address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        if (deviceModel.isLightScreenInactive()) {
            address = new byte[]{0x00, 44};
            hex = save24Byte(deviceModel.getLightScreenInactive(), address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        if (deviceModel.isSetCorrectTime()) {
            address = new byte[]{0x00, 42};
            hex = save24Byte(deviceModel.getCorrectionTime(), address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, hex);
            Log.d(TAG, "correction time: " + byteArrayToHex(hex));
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        // Date then time go to blocks 0x0A and 0x0B, encoded by the decoder instead of save24Byte;
        // this branch makes no progress call.
        if (deviceModel.isSetActullDate()) {
            byte[] timeAddress;
            address = new byte[]{0x00, 0x0A};
            hex = decoder.decodeCurrentDate(address, deviceModel.getDevice(), deviceModel);
            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
            timeAddress = new byte[]{0x00, 0x0b};
            hex = decoder.decodeCurrentTime(timeAddress, deviceModel.getDevice(), deviceModel);
            result = blockWriter.saveBlock(null, tag, timeAddress, hex);
            if (!result) return result;
        }
        if (deviceModel.isAutomaticTimeMode()) {
            address = new byte[]{0x00, 43};
            // The boolean is stored as the number 1 for automatic time and 0 otherwise.
            hex = save24Byte(deviceModel.isAutomaticTime() ? 1 : 0, address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        if (deviceModel.isWorkTimeLimitation()) {
            address = new byte[]{0x00, 47};
            // The model value is multiplied by 60 before packing, so 2 is stored as 120.
            hex = save24Byte(deviceModel.getWorkTimeLimitation() * 60, address, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        if (deviceModel.isPin()) {
            // A PIN of 0 writes an all-zero block, which encodePin later accepts as no PIN.
            // Because save24Byte is skipped in that case, the zero block is registered with
            // mCrcUtils directly.
            address = new byte[]{0x00, 0x20};
            hex = new byte[]{0x00, 0x00, 0x00, 0x00};
            if (deviceModel.getPin() != 0) {
                hex = save24Byte(deviceModel.getPin(), address, deviceModel.getDevice());
            } else {
                mCrcUtils.addSettingCrc(hex, address, deviceModel.getDevice());
            }

            result = blockWriter.saveBlock(null, tag, address, hex);
            if (!result) return result;
        }
        notifyProgress(writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        return result;
    }


    /**
     * Always writes block 0x21, with byte 2 set to 1 for automatic mode and 0 for manual mode.
     * When the mode is not being set, the previous manual flag is used, so the block keeps the
     * earlier mode instead of being skipped.
     */
    private boolean saveMode(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {

        byte[] address = new byte[]{0x00, 0x21};
        byte[] hex = new byte[]{0x00, 0x00, 0x00, 0x00};

        if (deviceModel.isSetMode()) {
            if (!deviceModel.isManualMode()) {
                hex[2] = 0x1;
            }

        } else {
            if (!deviceModel.isManualModePrev()) {
                hex[2] = 0x1;
            }
        }

        mCrcUtils.addSettingCrc(hex, address, deviceModel.getDevice());
        Log.d(TAG, "saveMode: hex: " + byteArrayToHex(hex) + " binary: " + byteArrayToByte(hex));
        boolean result = blockWriter.saveBlock(null, tag, address, hex);
        notifyProgress(writeStatusChangeListener);
        return result;
    }

    /**
     * Writes the time zone and location blocks, continuing past failed writes through &= and
     * returning true only if every write succeeded.
     */
    private boolean saveLoc(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {
        boolean result = true;
        byte[] address = new byte[]{0x00, 41};
        // The UTC value is divided by 10 with integer division, so 120 and 125 are both stored as
        // 12.
        byte[] hex = save24Byte(deviceModel.getUtc() / 10, address, deviceModel.getDevice());
        Log.d(TAG, "encoder utc" + byteArrayToHex(hex));
        mCrcUtils.addSettingCrc(hex, address, deviceModel.getDevice());

        result &= blockWriter.saveBlock(null, tag, address, hex);

        notifyProgress(writeStatusChangeListener);
        address = new byte[]{0x00, 37};
        int value = deviceModel.getLongDeg();
        hex = save24Byte(value, address, deviceModel.getDevice());
        Log.d(TAG, "encoder lon deg" + byteArrayToHex(hex));
        result &= blockWriter.saveBlock(null, tag, address, hex);

        notifyProgress(writeStatusChangeListener);
        address = new byte[]{0x00, 38};
        value = deviceModel.getLongMin();
        hex = save24Byte(value, address, deviceModel.getDevice());
        Log.d(TAG, "encoder lon min" + byteArrayToHex(hex));
        result &= blockWriter.saveBlock(null, tag, address, hex);

        notifyProgress(writeStatusChangeListener);
        address = new byte[]{0x00, 39};
        value = deviceModel.getLatDeg();
        hex = save24Byte(value, address, deviceModel.getDevice());
        Log.d(TAG, "encoder lat deg" + byteArrayToHex(hex));
        result &= blockWriter.saveBlock(null, tag, address, hex);

        notifyProgress(writeStatusChangeListener);
        address = new byte[]{0x00, 40};
        value = deviceModel.getLatMin();
        hex = save24Byte(value, address, deviceModel.getDevice());
        Log.d(TAG, "encoder lat min" + byteArrayToHex(hex));
        result &= blockWriter.saveBlock(null, tag, address, hex);

        notifyProgress(writeStatusChangeListener);

        address = new byte[]{0x00, 34};
        // Block 34 holds 1 for CountryEnum.USER_SETTINGS and 0 for any country choice.
        value = deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS ? 1 : 0;

        hex = save24Byte(value, address, deviceModel.getDevice());
        Log.d(TAG + "dupa", "encoder loc user or country: " + byteArrayToHex(hex));
        result &= blockWriter.saveBlock(null, tag, address, hex);

        notifyProgress(writeStatusChangeListener);
        // Country and town are written only for a country choice, as zero-based values: a country
        // value of 1 and a town code of 1 are both stored as 0.
        if (deviceModel.getCountryEnum() != CountryEnum.USER_SETTINGS) {

            address = new byte[]{0x00, 0x23};
            value = deviceModel.getCountryEnum().getValue() - 1;
            hex = save24Byte(value, address, deviceModel.getDevice());
            Log.d(TAG, "encoder loc country: " + byteArrayToHex(hex));
            result &= blockWriter.saveBlock(null, tag, address, hex);

            notifyProgress(writeStatusChangeListener);

            address = new byte[]{0x00, 0x24};
            value = deviceModel.getTownCode() - 1;
            hex = save24Byte(value, address, deviceModel.getDevice());
            Log.d(TAG, "encoder loc city: " + byteArrayToHex(hex));
            result &= blockWriter.saveBlock(null, tag, address, hex);
        }
        notifyProgress(writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);

        return result;
    }

    /**
     * Writes all MAX_DATE_RANGE slots from PERIOD upward. Slots beyond the model's list are
     * written as zeros, which leaves their enable bit clear. Only the low address byte carries the
     * index; the high byte is always 0.
     */
    private boolean saveRange(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {
        boolean result = true;
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DATE_RANGE; i++) {
            final byte[] address = new byte[]{0x00, (byte) (ConfigurationBlockAddress528.PERIOD + i)};
            byte[] hex = new byte[]{0x00, 0x00, 0x00, 0x00};
            if (i < deviceModel.getDateRanges().size()) {
                DateRange dateRange = deviceModel.getDateRanges().get(i);
                // Read bytes 0 to 2 as a big-endian 24-bit word: bit 23 is the enable flag, bits
                // 19-22 the start month, 14-18 the start day, 10-13 the end month and 5-9 the end
                // day. The byte assignment cuts off bits shifted past a byte. Example: start month
                // 3 day 15, end month 4 day 20 gives 9b d2 80 00.
                hex[2] |= (dateRange.endDay << 5);
                hex[1] |= (dateRange.endDay >> 3);
                hex[1] |= (dateRange.endMonth << 2);

                hex[1] |= (dateRange.startDay << 6);
                hex[0] |= (dateRange.startDay >> 2);
                hex[0] |= (dateRange.startMonth << 3);
                hex[0] |= (1 << 7);
            }
            mCrcUtils.addSettingCrc(hex, address, deviceModel.getDevice());
            Log.d(TAG, "encoder period " + i + " : " + byteArrayToHex(hex) + "  " + byteArrayToByte(hex));
            result &= blockWriter.saveBlock(null, tag, address, hex);
            notifyProgress(writeStatusChangeListener);
        }
        return result;
    }


    /**
     * Writes all MAX_DAY_FREE holiday slots from HOLIDAY upward and zeroes the unused ones.
     */
    private boolean saveHoliday(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {

        boolean result = true;
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DAY_FREE; i++) {
            final byte[] address = new byte[]{0x00, (byte) (i + ConfigurationBlockAddress528.HOLIDAY)};

            byte[] hex = new byte[]{0x00, 0x00, 0x00, 0x00};

            if (i < deviceModel.getHolidayDates().size()) {
                HolidayDate holidayDate = deviceModel.getHolidayDates().get(i);
                // Uses the start half of the date range layout: bit 23 enable, bits 19-22 month,
                // bits 14-18 day, with byte 2 left zero. Example: day 1 of month 1 gives 88 40 00
                // 00.
                hex[1] |= (holidayDate.day << 6);
                hex[0] |= (holidayDate.day >> 2);
                hex[0] |= (holidayDate.month << 3);
                hex[0] |= (1 << 7);
            }

            mCrcUtils.addSettingCrc(hex, address, deviceModel.getDevice());
            Log.d(TAG, "encoder holiday " + i + " : " + byteArrayToHex(hex) + "  " + byteArrayToByte(hex));
            result &= blockWriter.saveBlock(null, tag, address, hex);
            notifyProgress(writeStatusChangeListener);
        }

        return result;
    }


    /**
     * Writes all MAX_PROGRAMS slots and zeroes the unused ones. Unlike the other lists, the
     * address is split into high and low bytes, so PROGRAMS + i is not limited to a single byte.
     */
    private boolean saveProgram(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {

        boolean result = true;
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_PROGRAMS; i++) {
            final byte[] address = new byte[]{(byte) ((ConfigurationBlockAddress528.PROGRAMS + i) >>> 8), (byte) (ConfigurationBlockAddress528.PROGRAMS + i)};
            byte[] hex = new byte[]{0x00, 0x00, 0x00, 0x00};
            if (i < deviceModel.getPrograms().size()) {
                Program program = deviceModel.getPrograms().get(i);
                // A fixed time stores timeMinutes as 16 bits in bytes 1 and 2, so 510 gives 01 fe.
                // Its high bits share byte 1 with the type flag and the day bits that are ORed in
                // below.
                if (program.typeTimeOfExecution) {
                    hex[1] = (byte) (program.timeMinutes >>> 8);
                    hex[2] = (byte) program.timeMinutes;
                } else {
                    // For the other type, byte 1 bit 0 holds the sign, bits 1 and up hold
                    // timePoint, and byte 2 holds the magnitude of timeCorrect. Example: -15 gives
                    // byte 2 = 0x0f with bit 0 of byte 1 set.
                    hex[1] |= (program.timePoint << 1);

                    hex[2] |= (byte) Math.abs(program.timeCorrect);
                    hex[1] |= (program.timeCorrect < 0 ? (0x1) : 0x0);

                }
                // Byte 1 bit 3 is 0 for a fixed time and 1 for the other type.
                hex[1] |= ((program.typeTimeOfExecution ? 0x0 : 0x1) << 3);

                RecordDays recordDays = program.days;
                hex[1] |= ((recordDays.isMonday() ? 1 : 0) << 4); // pn
                hex[1] |= ((recordDays.isTuesday() ? 1 : 0) << 5); // wt
                hex[1] |= ((recordDays.isWednesday() ? 1 : 0) << 6); // sr
                hex[1] |= ((recordDays.isThursday() ? 1 : 0) << 7); // cz
                hex[0] |= (recordDays.isFriday() ? 1 : 0); // pt
                hex[0] |= ((recordDays.isSaturday() ? 1 : 0) << 1); // st
                hex[0] |= ((recordDays.isSunday() ? 1 : 0) << 2); // nd
                // Bits 3-5 of byte 0 hold the date range position, or 7 for a free day; bit 6
                // holds the on state.
                hex[0] |= ((byte) (program.freeDay ? 7 : program.rangeDatePos) << 3);
                hex[0] |= ((program.stateOn ? 1 : 0) << 6);
                hex[0] |= (1 << 7); // program enable
            }
            mCrcUtils.addSettingCrc(hex, address, deviceModel.getDevice());
            Log.d(TAG, "encoder program " + byteArrayToHex(address) + " " + i + " : " + byteArrayToHex(hex) + "  " + byteArrayToByte(hex));
            result &= blockWriter.saveBlock(null, tag, address, hex);
            notifyProgress(writeStatusChangeListener);
        }
        return result;
    }


    /**
     * Two lowercase hex digits per byte, with negative bytes formatted as unsigned: {0x00, 0x2E}
     * gives 002e and a byte of -1 gives ff.
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }


    /**
     * Binary text of the bytes read as a signed two's-complement number, with leading zeros
     * dropped. A block whose byte 0 has bit 7 set, such as an enabled range or program, prints as
     * negative.
     */
    private String byteArrayToByte(byte[] a) {
        return new BigInteger(a).toString(2);
    }


    /**
     * Returns the first three bytes of a block as a signed big-endian 24-bit int: 00 01 2c gives
     * 300 and ff ff ff gives -1.
     */
    private int wrapBlock24(List<byte[]> blocksList, int block) {
        byte[] value = blocksList.get(block);

        byte[] bytes = new byte[]{
                value[0],
                value[1],
                value[2],
        };
        return new BigInteger(bytes).intValue();
    }

}
