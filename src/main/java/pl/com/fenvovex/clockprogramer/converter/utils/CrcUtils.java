/*
 * Computes the one-byte check value stored in byte 3 of each 4-byte block written to a device.
 * Settings and records both build a six-value table: device number, high address byte, low address
 * byte, then three payload values. That table goes through the same 16-bit shift-and-XOR sum, and
 * only the low byte is kept. addSettingCrc also files each finished setting block in a sorted map
 * keyed by its address. Subclasses override generateRecordCRC to pack record fields differently.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.SortedMap;
import java.util.TreeMap;

import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class CrcUtils {

    private static final String TAG = CrcUtils.class.getName();
    /**
     * Keys are 0..65535, taken from address[0..1]. A later block for the same address replaces the
     * earlier one, and the map holds the caller's array itself.
     */
    public SortedMap<Integer, byte[]> list = new TreeMap<>();

    public CrcUtils() {
    }

    public void addSettingCrc(byte[] bloc, byte[] address, String deviceId) {
        // The payload is bytes 0..2 read big-endian and shifted right by 8, so whatever byte 3
        // held before is ignored. Example: 01 23 45 xx gives 0x012345. The address array needs at
        // least two bytes.
        bloc[3] = generateSettingsCRC(ByteBuffer.wrap(bloc).order(ByteOrder.BIG_ENDIAN).getInt() >>> 8, address, deviceId);
        int key = ByteBuffer.wrap(new byte[]{0x0, 0x0, address[0], address[1]}).getInt();
        list.put(key, bloc);
    }

    public void generateRecordCRC(RecordModel recordModel, byte[] block, byte[] address, String deviceId) {
        // The table mirrors the record bytes: flags with the high bits of day/month, then the low
        // day/month nibble with the top of the time, then the low time byte.
        char[] crcTab = new char[6];
        char blockAddress = ByteBuffer.wrap(new byte[]{address[0], address[1]}).getChar();
        char dayAndMonth = CommonUtils.convertRecordDaysToShort(recordModel);
        char hour = CommonUtils.convertRecordTimeToShort(recordModel);

        crcTab[0] = (char) convertStringDeviceIdToInt(deviceId);
        crcTab[1] = (char) (blockAddress >> 8);
        crcTab[2] = (char) (blockAddress & 0xff);
        // Active goes to bit 7, a two-bit channel to bits 5..6 and a two-bit state to bits 3..4,
        // ORed with dayAndMonth shifted right by 4.
        crcTab[3] = (char) ((convertRecordActiveToByte(recordModel.isActive()) << 7
                | (recordModel.getChannel() & 0x3) << 5
                | (convertRecordStateToByte(recordModel.isStateOn()) & 0x3) << 3) | (dayAndMonth) >> 4);
        crcTab[4] = (char) ((((dayAndMonth) & 0xf) << 4) | (hour >> 8));
        crcTab[5] = (char) ((hour) & 0xff);

        block[3] = (byte) i2cSumaCRC(6, crcTab);
    }

    public byte generateSettingsCRC(int bloc, byte[] address, String deviceId) {
        short[] crcTab = new short[6];
        char blockAddress = ByteBuffer.wrap(new byte[]{address[0], address[1]}).getChar();
        crcTab[0] = (short) (convertStringDeviceIdToInt(deviceId));
        crcTab[1] = (short) (blockAddress >> 8);
        crcTab[2] = (short) (blockAddress & 0xff);

        // Each payload byte is shifted out and reduced modulo 256. Values from addSettingCrc fit
        // in 24 bits, so 0x012345 yields 0x01, 0x23 and 0x45.
        int third = bloc >> 16;
        crcTab[3] = (short) (third >= 256 ? third % 256 : third);
        int second = bloc >> 8;
        crcTab[4] = (short) (second >= 256 ? second % 256 : second);
        int first = (bloc >= 256 ? bloc % 256 : bloc);
        System.out.println(" third3: " + first + " modulo: " + first % 256);
        crcTab[5] = (short) first;

        System.out.println("crcTab: " + byteArrayToHex(crcTab));

        return (byte) i2cSumaCRC(6, crcTab);
    }

    /**
     * Formats each value as a space-prefixed two-digit hex number.
     */
    public String byteArrayToHex(short[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (short b : a)
            sb.append(String.format(" %02x", b));
        return sb.toString().toUpperCase();
    }


    /**
     * The sum starts at 0xFFFF. Each of the first i values is XORed in and then shifted 16 times,
     * with 0xB93C XORed in whenever the top bit was set. i must not exceed a.length.
     */
    protected int i2cSumaCRC(int i, short[] a) {
        byte k, j;
        short suma = (short) 0xffff;

        for (j = 0; j < i; j += 1) {
            suma ^= a[j];
            for (k = 0; k < 16; k += 1)
                suma = (short) ((0x8000 & suma) > 0 ? (short) (suma << 1) ^ 0xb93c : (short) (suma << 1));
        }

        return suma;
    }

    /**
     * Same steps as the short version. Each char is cast to short, so only its low 16 bits take
     * part.
     */
    protected short i2cSumaCRC(int i, char[] a) {
        byte k, j;
        short suma = (short) 0xffff;

        for (j = 0; j < i; j += 1) {
            suma ^= (short) a[j];
            for (k = 0; k < 16; k += 1)
                suma = (short) ((0x8000 & suma) > 0 ? (short) (suma << 1) ^ 0xb93c : (short) (suma << 1));
        }

        return suma;
    }

    /**
     * For "PCZ-<n>", parses the text after the first "PCZ-" and subtracts DEVICE_ID_NUMBER_BASE;
     * null or empty returns 0. A non-empty id with no "PCZ-" makes the split index throw, and
     * non-digits make parseInt throw.
     */
    protected int convertStringDeviceIdToInt(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Log.d(TAG, "device id not found. returning 0");
            return 0;
        }
        return Integer.parseInt(deviceId.split("PCZ-")[1]) - CommonUtils.DEVICE_ID_NUMBER_BASE;
    }

    /**
     * Returns 1 or 0; callers shift it into the flag bits.
     */
    protected byte convertRecordActiveToByte(boolean isActive) {
        return (byte) (isActive ? 0x1 : 0x0);
    }

    protected byte convertRecordStateToByte(boolean state) {
        return (byte) (state ? 1 : 0);
    }
}
