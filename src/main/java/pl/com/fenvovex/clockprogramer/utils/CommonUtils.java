/*
 * Packs a record's weekdays and time of day into 16-bit values and picks the binary writer for a
 * device number. The two-byte day layout built by convertRecordDays is read back big-endian and
 * shifted, so callers get one bit per weekday.
 */
package pl.com.fenvovex.clockprogramer.utils;

import java.nio.ByteBuffer;

import pl.com.fenvovex.clockprogramer.converter.device.PCZ524ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.PCZ525ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.PCZ526ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz521_522ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz527ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz528ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz529ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

public class CommonUtils {
    public static final String DEVICE_ID_PREFIX = "PCZ-";
    public static final int DEVICE_ID_NUMBER_BASE = 500;

    public static final int PCZ_521_ID = 21;
    public static final int PCZ_522_ID = 22;
    public static final int PCZ_524_ID = 24;
    public static final int PCZ_525_ID = 25;
    public static final int PCZ_526_ID = 26;
    public static final int PCZ_527_ID = 27;
    public static final int PCZ_528_ID = 28;
    public static final int PCZ_529_ID = 29;
    public static final int BLOCKS_COUNT = 512;
    public static final int RECORD_CHANNEL1_START_INDEX = 12;
    public static final int RECORD_CHANNEL2_START_INDEX = 262;

    /**
     * The 7 day bits fill bits 4 to 10 of the big-endian pair, and the shift right by 4 moves
     * Monday to bit 0 and Sunday to bit 6; for example, Monday plus Sunday gives {0x04, 0x10},
     * which is 0x0410, and shifting gives 0x41.
     */
    public static char convertRecordDaysToShort(final RecordModel recordModel) {
        byte[] data = new byte[2];
        convertRecordDays(recordModel, data);
        ByteBuffer wrapped = ByteBuffer.wrap(data);
        char num = wrapped.getChar();
        return (char) (num >> 4);
    }

    /**
     * Only the low 12 bits of the minutes survive: bits 8 to 11 go into data[0] and the low byte
     * into data[1]. For example, 1439 (0x59F) becomes {0x05, 0x9F}, which reads back as 0x059F.
     */
    public static char convertRecordTimeToShort(final RecordModel recordModel) {
        byte[] data = new byte[2];
        int minutes = recordModel.getTimeMinutes();
        /* 0xf00 = 1111 0000 0000*/
        data[0] |= (char) ((minutes & 0xf00) >> 8);
        data[1] = (byte) (minutes & 0xff);
        ByteBuffer wrapped = ByteBuffer.wrap(data);
        return wrapped.getChar();
    }

    /**
     * ORs the bits into the caller's array without clearing it first, so data must start zeroed
     * and hold at least 2 bytes.
     */
    public static void convertRecordDays(final RecordModel recordModel, final byte[] data) {
        RecordDays days = recordModel.getDays();
        if (days.isSunday()) data[0] |= 0x04;
        if (days.isSaturday()) data[0] |= 0x02;
        if (days.isFriday()) data[0] |= 0x01;
        if (days.isThursday()) data[1] |= 0x80;
        if (days.isWednesday()) data[1] |= 0x40;
        if (days.isTuesday()) data[1] |= 0x20;
        if (days.isMonday()) data[1] |= 0x10;
    }

    /**
     * @param id device Id
     * @return ModelToBinaryDecoder
     */
    public static ModelToBinaryDecoder getDataWriter(final int id) {
        // Both the 521 and 522 ids share one writer.
        if (id == PCZ_521_ID || id == PCZ_522_ID) {
            return new Pcz521_522ModelToBinaryDecoder();
        }
        if (id == PCZ_529_ID) return new Pcz529ModelToBinaryDecoder();
        if (id == PCZ_524_ID) return new PCZ524ModelToBinaryDecoder();
        if (id == PCZ_525_ID) return new PCZ525ModelToBinaryDecoder();
        if (id == PCZ_526_ID) return new PCZ526ModelToBinaryDecoder();
        if (id == PCZ_527_ID) return new Pcz527ModelToBinaryDecoder();
        if (id == PCZ_528_ID) return new Pcz528ModelToBinaryDecoder();

        // Any id not matched above, including 23, ends here.
        throw new IllegalArgumentException("Device not suported");
    }
}
