/*
 * Runs Robolectric tests of the byte codecs. Records and mode blocks written by the model decoders
 * are read back with ReaderUtils and compared field by field. The multi-block read helpers run
 * against a ClockTag whose blocks carry their own numbers, so each offset in the returned array
 * can be checked. CrcUtils and PinUtils are probed with inputs that differ in one part at a time.
 */
package pl.com.fenvovex.clockprogramer.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import clockstandin.ClockTag;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz521_522ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz529ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.external.ExternalNfcDecoder;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

/** Records and settings written by the model's decoders read back by ReaderUtils; CRC, PIN hash. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    private static final byte[] ADDRESS = {0x00, 0x0A};

    private static RecordModel record(boolean on, int minutes, RecordDays days) {
        return new RecordModel(on, minutes, days, false, true);
    }

    /**
     * Arrays.asList accepts null elements, so callers can pad the list with nulls to put a word at
     * a chosen index; the ArrayList copy can grow.
     */
    private static List<byte[]> blocks(byte[]... words) {
        return new ArrayList<>(Arrays.asList(words));
    }

    /** A clock whose blocks from 2 on hold their own number in bytes 0 and 1. */
    private static Tag numberedClock() {
        ClockTag clock = new ClockTag(21, 1);
        for (int b = 2; b < ClockTag.BLOCKS; b++) {
            // Each block holds its number big-endian in bytes 0 and 1: block 40 holds {0, 40, 0,
            // 0} and block 256 holds {1, 0, 0, 0}.
            clock.setBlock(b, new byte[]{(byte) (b >> 8), (byte) b, 0, 0});
        }
        return clock.getTag();
    }

    /**
     * The expected bytes show that the answer has one leading byte and then four bytes per block,
     * so byte 1 of the k-th block read sits at 4k + 2. With 32 blocks from block 40, the first
     * gives 40 and the last, k = 31, gives 71.
     */
    @Test
    public void sectorReadFromAnUnalignedStart() {
        byte[] read = ExternalNfcDecoder.SendReadMultipleBlockCommandCustom2(numberedClock(),
                ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(40), ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(32), null);
        assertEquals("40 71", read[2] + " " + read[4 * 31 + 2]);
    }

    /**
     * The same read goes through NfcTagDecoder.readData, and it must return the same layout and
     * numbers as the sector read above.
     */
    @Test
    public void chunkReadFromAnUnalignedStart() {
        byte[] read = NfcTagDecoder.readData(numberedClock(),
                ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(40), ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(32));
        assertEquals("40 71", read[2] + " " + read[4 * 31 + 2]);
    }

    /**
     * Reading 2 blocks from address {0x01, 0x00} (block 256) must use both address bytes. The
     * answer {1, 0} at offsets 1–2 and {1, 1} at 5–6 are blocks 256 and 257.
     */
    @Test
    public void blockByBlockReadPastBlock255() {
        byte[] read = new ExternalNfcDecoder().SendReadMultipleBlockCommandCustom(numberedClock(), new byte[]{0x01, 0x00}, (byte) 2);
        assertEquals("1 0 1 1", read[1] + " " + read[2] + " " + read[5] + " " + read[6]);
    }

    @Test
    public void datedRecordOf529ReadsBack() {
        RecordDays date = new RecordDays();
        date.setDay(24);
        date.setMonth(12);
        // 18 * 60 + 45 = 1125 minutes; the record carries a calendar date instead of weekdays.
        byte[] word = new Pcz529ModelToBinaryDecoder().decodeRecord("PCZ-529", record(false, 18 * 60 + 45, date), ADDRESS);

        List<RecordModel> read = ReaderUtils.readPCZ529Records(blocks(word), 0, 0, 1, (i, n) -> { });

        assertEquals(1, read.size());
        assertEquals(24, read.get(0).getDays().getDay());
        assertEquals(12, read.get(0).getDays().getMonth());
        assertEquals(18 * 60 + 45, read.get(0).getTimeMinutes());
        assertFalse(read.get(0).isStateOn());
    }

    @Test
    public void pcz522ModeCarriesBothChannels() {
        DeviceModel model = new DeviceModel();
        model.setDevice("PCZ-522");
        model.setDeviceId(22);
        model.setSetMode(true);
        model.setManualMode(true);
        model.setManualModeSecond(false);
        // The flags stand for the two outputs: the first is on, the second off. The decoder must
        // keep them apart.
        byte[] mode = new Pcz521_522ModelToBinaryDecoder().decodeDeviceMode(model, new byte[]{0x00, 0x04});

        DeviceModel read = new DeviceModel();
        // The reader is given the same device id as the writer before it parses the block.
        read.setDeviceId(22);
        // Four nulls put the mode word at index 4, where readMode reads it.
        ReaderUtils.readMode(blocks(null, null, null, null, mode), read);

        assertTrue(read.isManualMode());
        assertFalse(read.isManualModeSecond());
    }

    @Test
    public void settingCrcSignsTheDataAndAddressOnly() {
        // a and b differ only in byte 3, the slot the CRC is written to, so equal results show
        // that byte is overwritten and not signed. c differs in byte 2, and the last two differ in
        // address and in model string; each must change the CRC.
        byte[] a = {0x00, 0x01, 0x02, 0x00};
        byte[] b = {0x00, 0x01, 0x02, 0x7F};
        byte[] c = {0x00, 0x01, 0x03, 0x00};
        new CrcUtils().addSettingCrc(a, new byte[]{0x00, 0x2C}, "PCZ-524");
        new CrcUtils().addSettingCrc(b, new byte[]{0x00, 0x2C}, "PCZ-524");
        new CrcUtils().addSettingCrc(c, new byte[]{0x00, 0x2C}, "PCZ-524");
        byte[] otherAddress = {0x00, 0x01, 0x02, 0x00};
        new CrcUtils().addSettingCrc(otherAddress, new byte[]{0x00, 0x2D}, "PCZ-524");
        byte[] otherDevice = {0x00, 0x01, 0x02, 0x00};
        new CrcUtils().addSettingCrc(otherDevice, new byte[]{0x00, 0x2C}, "PCZ-526");

        assertEquals(a[3], b[3]);
        assertNotEquals(a[3], c[3]);
        assertNotEquals(a[3], otherAddress[3]);
        assertNotEquals(a[3], otherDevice[3]);
    }

    @Test
    public void pinHashIsA24BitHashOfTheFirstFourDigits() {
        int hash = PinUtils.hashPin("1234");
        assertEquals(hash, PinUtils.hashPin("12345"));
        assertNotEquals(hash, PinUtils.hashPin("1235"));
        assertEquals(0, hash & 0xFF000000);
    }

}
