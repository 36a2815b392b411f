/*
 * Writes a full device configuration to an NFC tag as a series of four-byte blocks, each at a
 * two-byte address. save resets a progress counter and writes the general settings, mode flags and
 * location. Then, for each of two channels, it writes the seven daily power schedules, the
 * exception slots and the weekly program slots, and last a block at address 0x0003. Most blocks
 * are built here from the DeviceModel and passed through the shared CrcUtils instance before
 * blockWriter writes them. Progress ticks go to the listener as a percentage of MAX_PROGRESS, and
 * each step's failure is folded into the returned boolean without stopping later steps.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.util.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress527;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

public class PCZ527SettingWriter implements SettingWriter {


    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Protected so subclasses can add writes through the same block writer.
     */
    protected final BlockWriter blockWriter = new BlockWriter();

    /**
     * Shared by every block built in this class; save logs its list map after all writes.
     */
    private final CrcUtils mCrcUtils;
    /**
     * Counts progress ticks within one save. It is reset at the start of save, so a reused writer
     * starts again from 0%.
     */
    private int progressCount = 0;

    /**
     * Denominator for the percentage; ticks beyond it are clamped to 100 in notifyProgress.
     */
    private final int MAX_PROGRESS = 329;

    public PCZ527SettingWriter() {
        mCrcUtils = new CrcUtils();
    }

    /**
     * Example: after 33 ticks, 33 / 329 * 100 = 10.03, reported as 10. The division is done in
     * float so small counts do not round to 0 before scaling.
     */
    private void notifyProgress(WriteStatusChangeListener listener) {
        ++progressCount;
        float percent = ((progressCount / (float) MAX_PROGRESS) * 100);
        int val = (int) percent;
        listener.onProgressChange(val > 100 ? 100 : val);
    }

    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder decoder, WriteStatusChangeListener writeStatusChangeListener) {
        boolean state;
        progressCount = 0;

        // General settings go first. Inside that step a failed write stops the remaining settings,
        // but save still carries on with the later steps.
        state = saveSettings(deviceModel, tag, decoder, writeStatusChangeListener);

        notifyProgress(writeStatusChangeListener);
        state &= saveMode(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        state &= saveLoc(deviceModel, tag, writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);

        // The four start addresses are, in order, the on-value, off-value, P1-off and duration
        // tables; saveDaysPower adds day-1 to each.
        int firstChannel[] = new int[]{ConfigurationBlockAddress527.SUNRISE_CH1_START, ConfigurationBlockAddress527.SUNSET_CH1_START, ConfigurationBlockAddress527.BREAK_CH1_START, ConfigurationBlockAddress527.BREAK_DURATION_CH1_START};
        state &= saveDaysPower(deviceModel, tag, firstChannel, deviceModel.getDaysPower(), writeStatusChangeListener);

        // Order matters here: the day-of-month/state table, then start time, then duration.
        int firstChannelException[] = new int[]{ConfigurationBlockAddress527.EXCEPTION_CH1, ConfigurationBlockAddress527.EXCEPTION_CH1_START, ConfigurationBlockAddress527.EXCEPTION_CH1_DURATION};
        state &= saveException(deviceModel, tag, firstChannelException, deviceModel.getExceptionChn1(), writeStatusChangeListener);

        state &= saveWeeklyPrograms(deviceModel, tag, ConfigurationBlockAddress527.WEEKLY_CH1, deviceModel.getRecords(), writeStatusChangeListener);

        // Channel 2 repeats the same three steps with its own address tables and the model's
        // second-channel data.
        int secondChannel[] = new int[]{ConfigurationBlockAddress527.SUNRISE_CH2_START, ConfigurationBlockAddress527.SUNSET_CH2_START, ConfigurationBlockAddress527.BREAK_CH2_START, ConfigurationBlockAddress527.BREAK_DURATION_CH2_START};
        state &= saveDaysPower(deviceModel, tag, secondChannel, deviceModel.getDaysPowerSecond(), writeStatusChangeListener);

        int secondChannelException[] = new int[]{ConfigurationBlockAddress527.EXCEPTION_CH2, ConfigurationBlockAddress527.EXCEPTION_CH2_START, ConfigurationBlockAddress527.EXCEPTION_CH2_DURATION};
        state &= saveException(deviceModel, tag, secondChannelException, deviceModel.getExceptionChn2(), writeStatusChangeListener);

        state &= saveWeeklyPrograms(deviceModel, tag, ConfigurationBlockAddress527.WEEKLY_CH2, deviceModel.getRecordsSecond(), writeStatusChangeListener);

        // Written last, after all configuration blocks.
        state &= saveChangeDataNfc(deviceModel, tag);

        notifyProgress(writeStatusChangeListener);

        // Dumps every entry of the CRC helper's list map to the debug log.
        printMap(mCrcUtils.list);

        return state;
    }

    /**
     * Logs each key with its value as hex under the tag TEST, then prints a separator to standard
     * output.
     */
    void printMap(Map<Integer, byte[]> map) {
        for (Map.Entry<Integer, byte[]> entry : map.entrySet()) {
            Integer key = entry.getKey();
            byte[] value = entry.getValue();
            Log.d("TEST", key + " => " + byteArrayToHex(value));
        }
        System.out.println("========================");
    }

    /**
     * Fixed payload 01 00 00 00 at address 0x0003, passed through addSettingCrc like the other
     * blocks built here.
     */
    private boolean saveChangeDataNfc(DeviceModel deviceModel, Tag tag) {
        boolean state;
        byte[] address = new byte[]{0x00, 0x03};
        byte[] data = new byte[]{0x01, 0x00, 0x00, 0x00};
        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
        state = blockWriter.saveBlock(null, tag, address, data);
        return state;
    }

    /**
     * Each of contrast, correction time and current date/time is written only when its flag is
     * set. These blocks come ready-made from the decoder, with no addSettingCrc call here. A
     * failed contrast, correction or date write returns false at once, skipping the later settings
     * and their progress ticks.
     */
    private boolean saveSettings(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder decoder, WriteStatusChangeListener writeStatusChangeListener) {
        boolean state = true;

        if (deviceModel.isSetContrast()) {
            byte[] address = new byte[]{0x00, 0x0C};
            byte[] data = decoder.decodeDeviceContrast(deviceModel.getContrast(), address, deviceModel.getDevice());
            state = blockWriter.saveBlock(null, tag, address, data);
            if(!state) {
                return false;
            }
        }
        // Ticks even when the setting was skipped, so progress advances the same amount either
        // way.
        notifyProgress(writeStatusChangeListener);

        if (deviceModel.isSetCorrectTime()) {
            byte[] address = new byte[]{0x00, 0x0D};
            state = blockWriter.saveBlock(null, tag, address, decoder.decodeDeviceCorrectionTime(deviceModel.getCorrectionTime(), address, deviceModel.getDevice()));
            if(!state) {
                return false;
            }
        }
        notifyProgress(writeStatusChangeListener);
        if (deviceModel.isSetActullDate()) {
            byte[] address = new byte[]{0x00, 0x05};
            state = blockWriter.saveBlock(null, tag, address, decoder.decodeCurrentDate(address, deviceModel.getDevice(), deviceModel));
            if(!state) {
                return false;
            }
            // The time block is written right after the date. Its result becomes the return value,
            // with no early exit.
            address = new byte[]{0x00, 0x04};
            state = blockWriter.saveBlock(null, tag, address, decoder.decodeCurrentTime(address, deviceModel.getDevice(), deviceModel));
        }
        // Two ticks close this step, so a full run of saveSettings adds four.
        notifyProgress(writeStatusChangeListener);
        notifyProgress(writeStatusChangeListener);
        return state;
    }

    /**
     * Channel 1 on/off state goes in byte 0 and channel 2 in byte 1, each as 0x01 or 0x00, at
     * address 0x000E.
     */
    private boolean saveState(DeviceModel deviceModel, Tag tag) {
        boolean state;
        byte[] address = new byte[]{0x00, 0x0E};
        byte[] data = {0x00, 0x00, 0x00, 0x00};
        data[0] = (byte) (deviceModel.isState() ? 0x01 : 0x00);
        data[1] = (byte) (deviceModel.isStateSecond() ? 0x01 : 0x00);


        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
        state = blockWriter.saveBlock(null, tag, address, data);
        return state;
    }

    /**
     * Builds one flag byte per channel at address 0x004A: bit 0x01 for weekly control mode, and
     * bit 0x02 when the channel is not in manual mode. Each flag uses the current value when its
     * isSet flag is true, otherwise the stored previous value, so an unchanged setting is written
     * back as it was. Example: channel 1 weekly and not manual gives data[0] = 0x03.
     */
    private boolean saveMode(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {
        boolean state;
        byte[] address = new byte[]{0x00, 0x4A};
        byte[] data = {0x00, 0x00, 0x00, 0x00};

        if (deviceModel.isSetModeControl()) {
            if (deviceModel.isControlModeWeekly()) {
                data[0] |= 0x01;
            }
        } else {
            if (deviceModel.isControlModeWeeklyPrev()) {
                data[0] |= 0x01;
            }
        }
        if (deviceModel.isSetModeControlSecond()) {
            if (deviceModel.isControlModeWeeklySecond()) {
                data[1] |= 0x01;
            }
        } else {
            if (deviceModel.isControlModeWeeklySecondPrev()) {
                data[1] |= 0x01;
            }
        }
        if (deviceModel.isSetMode()) {
            if (!deviceModel.isManualMode()) {
                data[0] |= 0x02;
            }
        } else {
            if (!deviceModel.isManualModePrev()) {
                data[0] |= 0x02;
            }
        }
        if (deviceModel.isSetModeSecond()) {
            if (!deviceModel.isManualModeSecond()) {
                data[1] |= 0x02;
            }
        } else {
            if (!deviceModel.isManualModeSecondPrev()) {
                data[1] |= 0x02;
            }
        }
        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());

        Log.d(TAG, "saveMode: hex: " + byteArrayToHex(data) + " binary: " + byteArrayToByte(data));

        state = blockWriter.saveBlock(null, tag, address, data);
        notifyProgress(writeStatusChangeListener);

        return state;
    }

    /**
     * Writes four location blocks in order: UTC offset at 0x0011, longitude at 0x0010, latitude at
     * 0x000F and country/town at 0x000B. Every result is folded into state, so one failure does
     * not stop the rest.
     */
    private boolean saveLoc(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener writeStatusChangeListener) {
        boolean state;

        byte[] address = new byte[]{0x00, 0x11};
        // Integer division by 10 truncates toward zero, and the cast keeps the low 8 bits:
        // getUtc() 20 gives 0x02, and -15 gives -1, stored as 0xFF.
        byte[] data = {(byte) (deviceModel.getUtc() / 10), 0x00, 0x00, 0x00};

        Log.d(TAG, "encoder utc" + byteArrayToHex(data));
        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
        state = blockWriter.saveBlock(null, tag, address, data);
        notifyProgress(writeStatusChangeListener);

        address = new byte[]{0x00, 0x10};
        // Degrees and minutes pack into one number: 19 degrees 56 minutes gives 1956 = 0x07A4,
        // sent big-endian as 07 A4 00 00. Only the low 16 bits are kept.
        int value = deviceModel.getLongDeg() * 100 + deviceModel.getLongMin();
        data = new byte[]{(byte) ((value >>> 8)), (byte) (value >>> 0), 0x00, 0x00};

        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
        Log.d(TAG, "encoder lon" + byteArrayToHex(data));
        state &= blockWriter.saveBlock(null, tag, address, data);
        notifyProgress(writeStatusChangeListener);

        address = new byte[]{0x00, 0x0F};
        value = deviceModel.getLatDeg() * 100 + deviceModel.getLatMin();
        data = new byte[]{(byte) ((value >>> 8)), (byte) (value >>> 0), 0x00, 0x00};

        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
        Log.d(TAG, "encoder lat" + byteArrayToHex(data));
        state &= blockWriter.saveBlock(null, tag, address, data);
        notifyProgress(writeStatusChangeListener);

        address = new byte[]{0x00, 0x0B};
        data = new byte[]{0x00, 0x00, 0x00, 0x00};
        // For USER_SETTINGS both bytes stay zero. Otherwise byte 0 holds the country value minus
        // one and byte 1 the town code, both truncated to 8 bits.
        if (deviceModel.getCountryEnum() != CountryEnum.USER_SETTINGS) {
            data[0] = (byte) (deviceModel.getCountryEnum().getValue() - 1);
            data[1] = (byte) deviceModel.getTownCode();
        }
        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());

        Log.d(TAG, "encoder town country" + byteArrayToHex(data));
        state &= blockWriter.saveBlock(null, tag, address, data);
        notifyProgress(writeStatusChangeListener);

        return state;
    }

    /**
     * Writes seven days, keyed 1 to 7 in the map, into four parallel tables whose starts come from
     * startAddresses; day n goes to start + n - 1. Each value is a 16-bit big-endian number in the
     * first two bytes. Only the low 8 bits of each computed address reach the block address, whose
     * high byte is 0x00.
     */
    private boolean saveDaysPower(DeviceModel deviceModel, Tag tag, int startAddresses[], HashMap<Integer, Power> daysPower,
                                  WriteStatusChangeListener writeStatusChangeListener) {
        boolean state = true;
        int lastAdress = 0;
        for (int index = 1; index <= 7; ++index) {
            Power power = daysPower.get(index);
            // A missing day is written from a fresh Power, so each of the seven slots in every
            // table is overwritten.
            if (power == null) {
                power = new Power();
            }
            int jndex = index - 1;
            byte[] address = new byte[]{0x00, (byte) (startAddresses[0] + jndex)};
            int value = power.getOnValue();
            byte[] data = {(byte) (value >>> 8), (byte) (value >>> 0), 0x00, 0x00};
            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[0] + jndex) + " day " + index + " sunrise on power: " + byteArrayToHex(data));
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);

            address = new byte[]{0x00, (byte) (startAddresses[1] + jndex)};
            value = power.getOffValue();
            data = new byte[]{(byte) (value >>> 8), (byte) (value >>> 0), 0x00, 0x00};
            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[1] + jndex) + " day " + index + " sunset off power: " + byteArrayToHex(data));
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);

            address = new byte[]{0x00, (byte) (startAddresses[2] + jndex)};
            value = power.getP1Off();
            data = new byte[]{(byte) (value >>> 8), (byte) (value >>> 0), 0x00, 0x00};
            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[2] + jndex) + " day " + index + " p2On power: " + byteArrayToHex(data) + " start: " + value);
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);

            address = new byte[]{0x00, (byte) (startAddresses[3] + jndex)};
            // The fourth table holds a duration, not an end time: P1Off 720 and P2On 780 give 60,
            // sent as 00 3C. A negative difference keeps its low 16 bits, so -1 becomes FF FF.
            value = power.getP2On() - power.getP1Off();
            data = new byte[]{(byte) (value >>> 8), (byte) (value >>> 0), 0x00, 0x00};
            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[3] + jndex) + " day " + index + " p1Off power: " + byteArrayToHex(data) + " duration: " + value);
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);
            lastAdress = startAddresses[3] + jndex;
        }
        Log.d(TAG, " days power start address:  1: " + startAddresses[0] + " 2: " + startAddresses[1] + " 3: " + startAddresses[2] + " 4: " + startAddresses[3] + " end: " + lastAdress);

        return state;
    }

    /**
     * Writes EXCEPTION_COUNT slots of three blocks each. Slot i uses the list's i-th record when
     * there is one and all-zero blocks otherwise, so slots past the end of the list are cleared.
     */
    private boolean saveException(DeviceModel deviceModel, Tag tag, int startAddresses[], List<RecordModel> listException,
                                  WriteStatusChangeListener writeStatusChangeListener) {
        boolean state = true;
        int lastAddress = 0;
        for (int i = 0; i < ConfigurationBlockAddress527.EXCEPTION_COUNT; ++i) {
            RecordModel recordModel = null;
            if (i < listException.size()) {
                recordModel = listException.get(i);
            }

            byte[] address = new byte[]{0x00, (byte) (startAddresses[0] + i)};
            byte[] data = new byte[]{0x00, 0x00, 0x00, 0x00};
            if (recordModel != null) {
                // Byte 0 carries the month, with bit 0x80 set when the record is off, and byte 1
                // the day: month 12, off, day 24 gives 8C 18 00 00.
                int day = recordModel.getDays().getDay();
                int month = recordModel.getDays().getMonth();
                byte dayByte = (byte) month;
                if (!recordModel.isStateOn()) {
                    dayByte = (byte) (dayByte | (byte) (0x80));
                }
                data = new byte[]{dayByte, (byte) day, 0x00, 0x00};
            }
            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[0] + i) + " day and state: " + byteArrayToHex(data));
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);

            address = new byte[]{0x00, (byte) (startAddresses[1] + i)};
            data = new byte[]{0x00, 0x00, 0x00, 0x00};
            if (recordModel != null) {
                final int minutes = recordModel.getTimeMinutes();
                data = new byte[]{(byte) (minutes >>> 8), (byte) (minutes >>> 0), 0x00, 0x00};
            }

            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[1] + i) + " time start: " + byteArrayToHex(data));
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);

            address = new byte[]{0x00, (byte) (startAddresses[2] + i)};
            data = new byte[]{0x00, 0x00, 0x00, 0x00};
            int value = 0;
            if (recordModel != null) {
                // Stored as a duration in minutes from start to end: start 600 and end 690 give
                // 90, sent as 00 5A.
                value = recordModel.getTimeEndMinutes() - recordModel.getTimeMinutes();
                data = new byte[]{(byte) (value >>> 8), (byte) (value >>> 0), 0x00, 0x00};
            }
            mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());
            Log.d(TAG, "save address: " + (startAddresses[2] + i) + " duration: " + byteArrayToHex(data) + " duration: " + value);
            state &= blockWriter.saveBlock(null, tag, address, data);
            notifyProgress(writeStatusChangeListener);
            lastAddress = (startAddresses[2] + i);
        }
        Log.d(TAG, "exception start address:  start 1 " + startAddresses[0] + " start 2 " +
                startAddresses[1] + " start 3 " + startAddresses[2] + " end: " + lastAddress);
        return state;
    }

    /**
     * Writes WEEKLY_COUNT_PER_CHANNEL consecutive blocks starting at address. Unlike the other
     * tables, both address bytes come from the int, so the table may lie above 0x00FF. Slots
     * without a record are written as zeros.
     */
    private boolean saveWeeklyPrograms(DeviceModel deviceModel, Tag tag, int address, List<RecordModel> list,
                                       WriteStatusChangeListener writeStatusChangeListener) {
        boolean state = true;
        int lastIndex = 0;
        for (int index = 0; index < ConfigurationBlockAddress527.WEEKLY_COUNT_PER_CHANNEL; ++index) {
            lastIndex = (address + index);
            Log.d(TAG, "New weekly program for: " + (index + 1));

            RecordModel recordModel = null;
            if (index < list.size()) {
                recordModel = list.get(index);
            }
            byte data[] = new byte[]{0x00, 0x00, 0x00, 0x00};
            byte addressTab[] = new byte[]{(byte) (lastIndex >>> 8), (byte) (lastIndex >>> 0)};
            if (recordModel != null) { //if record exist
                // Day bits run from Monday 0x02 to Sunday 0x80, with 0x01 marking an off record.
                // Example: Monday and Friday, on, at 06:30 (390 = 0x0186 minutes) give 22 01 86
                // 00.
                byte daysByte = 0;
                RecordDays days = recordModel.getDays();
                if (days.isMonday()) {
                    daysByte = (byte) (daysByte | (byte) (0x02));
                }
                if (days.isTuesday()) {
                    daysByte = (byte) (daysByte | (byte) (0x04));
                }
                if (days.isWednesday()) {
                    daysByte = (byte) (daysByte | (byte) (0x08));
                }
                if (days.isThursday()) {
                    daysByte = (byte) (daysByte | (byte) (0x10));
                }
                if (days.isFriday()) {
                    daysByte = (byte) (daysByte | (byte) (0x20));
                }
                if (days.isSaturday()) {
                    daysByte = (byte) (daysByte | (byte) (0x40));
                }
                if (days.isSunday()) {
                    daysByte = (byte) (daysByte | (byte) (0x80));
                }
                if (!recordModel.isStateOn()) {
                    daysByte = (byte) (daysByte | (0x01));
                }

                final int minutes = recordModel.getTimeMinutes();
                data = new byte[]{daysByte, (byte) (minutes >>> 8), (byte) (minutes >>> 0), 0x00};
            }
            mCrcUtils.addSettingCrc(data, addressTab, deviceModel.getDevice());
            Log.d(TAG, "save address: " + new BigInteger(addressTab).intValue() + " data: " + byteArrayToHex(data) + " days: " + byteArrayToByte(new byte[]{data[0]}));
            state &= blockWriter.saveBlock(null, tag, addressTab, data);
            notifyProgress(writeStatusChangeListener);
        }
        Log.d(TAG, "weekly programm start address: " + address + " end " + lastIndex);
        return state;
    }

    /**
     * Each byte becomes two lowercase hex digits, negatives included: 0xFF prints as ff.
     */
    public String byteArrayToHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * BigInteger reads the bytes as a signed big-endian number, so leading zeros are dropped and a
     * set top bit gives a minus sign: {0x03} gives 11, and {0x82} gives -1111110.
     */
    private String byteArrayToByte(byte[] mesB) {
        return new BigInteger(mesB).toString(2);
    }
}
