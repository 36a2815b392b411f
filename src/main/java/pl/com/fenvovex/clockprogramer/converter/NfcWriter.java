/*
 * Programs a clock's NFC-V tag from a DeviceModel on a background thread and reports the outcome
 * to a WriteStatusChangeListener. writeData stores the tag and model in fields and starts a
 * WriteTask. Its worker thread presents a password, sends the command of
 * SendGetSystemInfoCommandCustom and checks the answer, and compares the device id saved on the
 * tag with the model's. It then runs the setting writer for that id and, for ids other than
 * PCZ_527 and PCZ_528, writes both record channels and then a count block. The steps share
 * mAddressStart, mDataToWrite and mWriteSingleBlockAnswer, and mLastWriteEnd outlives each task,
 * so a later writeData on the same instance can resume.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.SettingsWriterFactory;
import pl.com.fenvovex.clockprogramer.listeners.WriteErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class NfcWriter {

    private static final String LOG_TAG = NfcWriter.class.getName();
    /**
     * Receives progress from the worker thread and the final result from the main thread; it must
     * be set before writeData, as the password step and onPostExecute call it directly.
     */
    private WriteStatusChangeListener mWriteStatusChangeListener;

    /**
     * Keeps the last answer of SendGetSystemInfoCommandCustom from the running task.
     */
    private byte[] mGetSystemInfoAnswer;
    /**
     * Answer buffer handed to each BlockWriter.saveBlock call; saveBlocks resets it to null before
     * every record.
     */
    private byte[] mWriteSingleBlockAnswer = null;

    private DeviceModel mDeviceModel;
    /**
     * Scratch data and address of the block being written, overwritten by each write step in turn.
     */
    private byte[] mDataToWrite;
    private byte[] mAddressStart;
    private Tag mTag;
    private boolean mStartWriteFromLastSuccessIndex;

    /**
     * Replaced on every writeData call; stopWrite acts only on the newest task.
     */
    private WriteTask mWriteTask;
    private SettingWriter settingWriter;
    private ModelToBinaryDecoder mDataWritter;

    private CommonWriterUtils mCommonWriterUtils = new CommonWriterUtils();
    private CrcUtils mCrcUtils = new CrcUtils();
    private BlockWriter blockWriter = new BlockWriter();
    // List index per channel that the last write reached: where a continued write resumes.
    private final BlocksCount mLastWriteEnd = new BlocksCount();

    /**
     * Sets the fields the worker thread reads before the task starts. mLastWriteEnd is not cleared
     * here, which is what lets startWriteFromLastSuccessIndex pick up where the previous call
     * stopped.
     */
    public void writeData(DeviceModel deviceModel, final Tag tag, boolean startWriteFromLastSuccessIndex) {
        mTag = tag;
        mDeviceModel = deviceModel;
        mStartWriteFromLastSuccessIndex = startWriteFromLastSuccessIndex;

        mWriteTask = new WriteTask();
        mWriteTask.execute();
    }

    /**
     * Removes a result already posted but not yet run, and interrupts the worker with shutdownNow.
     */
    public void stopWrite() {
        if (mWriteTask != null) {
            mWriteTask.cancel();
        }
    }

    /**
     * Runs doInBackground on a single-thread executor and then posts onPostExecute to the main
     * looper. The result callback therefore reaches the listener on the main thread, while
     * onProgressChange calls come from the worker thread.
     */
    private class WriteTask {
        /**
         * Stays null on success; onPostExecute reports it to the listener when a step has set it.
         */
        private WriteErrorStatus errorStatus;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = null;
        /**
         * Counts password attempts in doInBackground.
         */
        private int cpt = 0;
        /**
         * Set by saveBlocks to the list index where it stopped, and read right after each call.
         */
        private int endIndex;

        /**
         * cancel first discards this task's previous executor and pending result, so a repeated
         * execute does not leave an older run posting its result.
         */
        public void execute() {
            cancel();
            executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                doInBackground();
                runnable = this::onPostExecute;
                handler.post(runnable);
            });
            // Lets the thread end once this task is done; cancel can still interrupt it.
            executor.shutdown();
        }

        public void cancel() {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

        /**
         * Each failing gate sets errorStatus and stops before anything else is sent: password,
         * then the command answer, then the device id, then the settings. Records and the count
         * block come last. The return value is always null.
         */
        private Void doInBackground() {
            byte[] passwordData = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
            byte[] pswCommandReturnedData = null;

            // retry while the tag gives no answer or answers 0x01
            while (true) {
                // cpt starts at 0, so at most 11 commands are sent. An answer whose first byte is
                // 0x00, 0xFF or any value other than 0x01 ends the loop at once.
                if (((pswCommandReturnedData == null) || (pswCommandReturnedData[0] == 1)) && (cpt <= 10)) {
                    pswCommandReturnedData = SendPresentPasswordCommand(mTag, (byte) 0x01, passwordData);
                    cpt++;
                } else {
                    break;
                }
            }

            // A first byte of 0xFF is the preset answer of SendPresentPasswordCommand, which is
            // left when its transceive threw before any answer replaced it.
            boolean successPswWriting = true;
            if (pswCommandReturnedData == null) {
                successPswWriting = false;
                Log.e(LOG_TAG, "ERROR Present Password (No tag answer) ");
            } else if (pswCommandReturnedData[0] == 0x01) {
                successPswWriting = false;
                Log.e(LOG_TAG, "ERROR Present Password 0x01");
            } else if (pswCommandReturnedData[0] == (byte) 0xFF) {
                successPswWriting = false;
                Log.e(LOG_TAG, "ERROR Present Password 0xFF");
            } else if (pswCommandReturnedData[0] == 0x00) {
                Log.e(LOG_TAG, "Present Password Sucessfull ");
            } else {
                successPswWriting = false;
                Log.e(LOG_TAG, "Present Password ERROR ");
            }

            // Every password failure, including no answer from the tag, is reported as
            // WRONG_PASSWORD.
            if (!successPswWriting) {
                Log.e(LOG_TAG, "Present Password ERROR ");
                errorStatus = WriteErrorStatus.WRONG_PASSWORD;
                return null;
            }

            mGetSystemInfoAnswer = SendGetSystemInfoCommandCustom(mTag);

            // Check tag metadata
            boolean getSystemInfoDecodingOK = DecodeGetSystemInfoResponse(mGetSystemInfoAnswer);

            // When the answer does not decode, nothing is written and the write is reported as failed.
            if (!getSystemInfoDecodingOK) {
                errorStatus = WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS;
            } else {
                // An exception while reading the id leaves it null, which ends in WRONG_DEVICE
                // below.
                Integer deviceId = null;
                try {
                    deviceId = mCommonWriterUtils.getSavedDeviceId(mTag);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "error parse device id");
                }
                // The tag must already carry the model's id; a null or different id writes nothing
                // past the settings check.
                if (deviceId != null && deviceId == mDeviceModel.getDeviceId()) {
                    // Both the record decoder and the setting writer are picked by the id read
                    // from the tag, which equals the model's here.
                    mDataWritter = CommonUtils.getDataWriter(deviceId);
                    settingWriter = SettingsWriterFactory.getSettingsWritter(deviceId);
                    // Settings are written before any record, so a settings failure leaves the
                    // records untouched.
                    if (!settingWriter.save(mDeviceModel, mTag, mDataWritter, mWriteStatusChangeListener)) {
                        errorStatus = WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS;
                        // For the PCZ_528 id, a writer whose canEncode is false turns the error
                        // into WRONG_PIN. The cast holds only if the factory returns a
                        // PCZ528SettingWriter for that id.
                        if(mDeviceModel.getDeviceId() == CommonUtils.PCZ_528_ID && !((PCZ528SettingWriter) settingWriter).canEncode) {
                            errorStatus = WriteErrorStatus.WRONG_PIN;
                        }
                        return null;
                    }
                    // These two ids stop after their settings; no records and no count block are
                    // written for them.
                    if (mDeviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) {
                    } else if (mDeviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) {
                    } else {
                        // Continuing starts from the list index each channel reached in the
                        // interrupted write, which never got to the clock's count block (0x09).
                        BlocksCount blocksCount = mLastWriteEnd;
                        // A stored index of 0 means nothing to resume, so that channel starts from
                        // its first record.
                        int channel1StartIndex = 0;
                        if (mStartWriteFromLastSuccessIndex && blocksCount.getChannel1() != 0) {
                            channel1StartIndex = blocksCount.getChannel1();
                        }
                        int channel1SavedBlocks = saveBlocks(mDeviceModel.getRecords(), channel1StartIndex, CommonUtils.RECORD_CHANNEL1_START_INDEX);
                        // endIndex is saved right after channel 1, before the channel 2 call
                        // overwrites it.
                        blocksCount.setChannel1(endIndex);
                        int channel2SavedBlocks = 0;
                        // This variable first holds channel 2's resume index, and then the count
                        // returned by saveBlocks.
                        if (mStartWriteFromLastSuccessIndex && blocksCount.getChannel2() != 0) {
                            channel2SavedBlocks = blocksCount.getChannel2();
                        }
                        channel2SavedBlocks = saveBlocks(mDeviceModel.getRecordsSecond(), channel2SavedBlocks, CommonUtils.RECORD_CHANNEL2_START_INDEX);
                        blocksCount.setChannel2(endIndex);
                        // The counts include slots written by an earlier run when resuming,
                        // because saveBlocks starts its count at the position before the resume
                        // index.
                        mDataToWrite = CommonWriterUtils.convertSavedBlocksCount(channel1SavedBlocks, channel2SavedBlocks, mDeviceModel.getDeviceId());
                        mAddressStart = new byte[]{0x00, 0x09};
                        // Adds a CRC over the data, using the block address and the device.
                        mCrcUtils.addSettingCrc(mDataToWrite, mAddressStart, mDeviceModel.getDevice());
                        // Written after both channels so that it carries this run's totals.
                        blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite);
                    }
                } else {
                    errorStatus = WriteErrorStatus.WRONG_DEVICE;
                }
            }
            return null;
        }

        /**
         * Sorts the caller's list in place. startIndex is a list index to resume from: the slots up
         * to the record before it were written by the earlier pass and count as saved. An index
         * past the end of a list now shorter than the earlier one starts from the first record.
         * Returns the number of blocks written, counting gap fills and blank records, and leaves in
         * endIndex the index it stopped at. The first failed record write sets
         * ERROR_WHILE_WRITING_RECORDS and stops the loop.
         */
        private int saveBlocks(List<RecordModel> records, int startIndex, int startAddressIndex) {
            int size = records.size();
            // The gap filling below relies on ascending positions, and the resume index refers to
            // this sorted order.
            Collections.sort(records, RecordModel.ASCENDING_POS_COMPARATOR);
            // startIndex equal to size is kept, so the loop does not run and the result is just
            // the position of the last record.
            int index = startIndex <= size ? startIndex : 0;
            // Positions are 1-based. With positions 2, 5, 6 and startIndex 2, previousPos and the
            // initial count are both 5.
            int previousPos = index > 0 ? records.get(index - 1).getPos() : 0;
            int savedBlocks = previousPos;
            for (; index < size; index++) {
                cpt = 0;
                mWriteSingleBlockAnswer = null;
                RecordModel record = records.get(index);
                // Fills the slots between the previous record and this one. With previousPos 2 and
                // pos 5, posToFind takes 2 and 3, blanking positions 3 and 4. A duplicate pos
                // skips the gap and writes the same slot again.
                if (record.getPos() - previousPos > 0) {
                    int posToFind = previousPos;
                    while (posToFind < record.getPos() - 1) {
                        writeEmptyRecord(startAddressIndex, posToFind);
                        savedBlocks++;
                        posToFind++;
                    }
                }

                // A record with no checked day is written blank in its own slot, so the gap before
                // the next record starts after it.
                if (record.getDays() == null || !record.getDays().isCheckedSomeDays()) {
                    // writeEmptyRecord takes the 0-based slot, hence pos - 1.
                    writeEmptyRecord(startAddressIndex, record.getPos() - 1);
                    savedBlocks++;
                    previousPos = record.getPos();
                } else {
                    // Slot address is the channel's first block plus the 0-based position; pos 1
                    // lands on startAddressIndex itself.
                    int blockAddress = ((record.getPos() - 1) + startAddressIndex);
                    mAddressStart = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(blockAddress);
                    mDataToWrite = new byte[4];
                    // The percentage comes from the list index, not the position. Index 3 of 12
                    // records gives 25.
                    mWriteStatusChangeListener.onProgressChange((int) (((float) index / size) * 100));
                    Log.d(LOG_TAG, " saving position " + record.getPos() + ", first address address: " + blockAddress);
                    mDataToWrite = mDataWritter.decodeRecord(mDeviceModel.getDevice(), record, mAddressStart);
                    // Only this result is checked; a failure leaves previousPos unchanged and ends
                    // the loop.
                    if (!blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite)) {
                        errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS;
                        break;
                    } else {
                        savedBlocks++;
                        previousPos = record.getPos();
                    }
                }
            }
            // After a break this is the failed record's index, so a resumed write retries it.
            // After a full pass it equals size.
            endIndex = index;
            return savedBlocks;
        }

        /**
         * posToFind is the 0-based slot; the log shows it as the 1-based position.
         */
        private void writeEmptyRecord(int startAddressIndex, int posToFind) {
            int blockAddress = ((posToFind) + startAddressIndex);
            Log.d(LOG_TAG, "writeEmptyRecord(), pos: " + ((posToFind) + 1) + ", first address address: " + blockAddress);
            mAddressStart = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(blockAddress);
            // PCZ_529 gets a RecordModel from the no-argument constructor; other devices get one
            // built with explicit arguments and an empty RecordDays.
            if (mDeviceModel.getDeviceId() == CommonUtils.PCZ_529_ID) {
                mDataToWrite = mDataWritter.decodeRecord(mDeviceModel.getDevice(), new RecordModel(), mAddressStart);
                blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite);
            } else {
                mDataToWrite = mDataWritter.decodeRecord(mDeviceModel.getDevice(), new RecordModel(false, 0, new RecordDays(), false, false), mAddressStart);
                blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite);
            }
        }

        /**
         * Runs on the main thread through the handler, after doInBackground has returned.
         */
        private void onPostExecute() {
            if (errorStatus != null) {
                mWriteStatusChangeListener.onError(errorStatus);
            } else {
                mWriteStatusChangeListener.onWriteFinished();
            }
        }
    }

    /**
     * The first loop ends on a first byte of 0x00 or 0x01. After four exceptions it returns the
     * last answer, which is {0xAA} if no transceive completed, and a 0x01 answer is returned too.
     * Otherwise the returned value is the answer of the follow-up command chosen from bytes 7 to 9.
     */
    public static byte[] SendGetSystemInfoCommandCustom(final Tag myTag) {
        byte[] myGetSystemInfoCommand = new byte[]{0x26, 0x01, 0x00};
        byte getSystemInfoCommandAnswer[] = {(byte) 0xAA};
        int cpt = 1;
        // An answer whose first byte is neither 0x00 nor 0x01 repeats the command without adding
        // to cpt; only exceptions count toward the limit.
        while (cpt != 0) {
            try {
                NfcV myNfcVTech = NfcV.get(myTag);
                myNfcVTech.close();
                myNfcVTech.connect();
                getSystemInfoCommandAnswer = myNfcVTech.transceive(myGetSystemInfoCommand);
                myNfcVTech.close();
                if ((getSystemInfoCommandAnswer[0] == 0x00) || (getSystemInfoCommandAnswer[0] == 0x01)) {
                    cpt = 0;
                }
            } catch (Exception e) {
                cpt++;
                if (cpt >= 5) {
                    return getSystemInfoCommandAnswer;
                }
            }
        }

        // An error answer (0x01 and its code) has no bytes 7 to 9 and is returned as is.
        if (getSystemInfoCommandAnswer[0] != 0x00) {
            return getSystemInfoCommandAnswer;
        }

        byte IcRef = getSystemInfoCommandAnswer[9];
        boolean requiresSpecificCMD = false;
        // manage IC Ref which supports multiply type specific cmd
        if ((IcRef == (byte) 0xE0)
                && ((getSystemInfoCommandAnswer[8] != (byte) 0x02)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x04) && (getSystemInfoCommandAnswer[7] <= (byte) 0x07)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x14) && (getSystemInfoCommandAnswer[7] <= (byte) 0x17)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x20) && (getSystemInfoCommandAnswer[7] <= (byte) 0x23)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x28) && (getSystemInfoCommandAnswer[7] <= (byte) 0x2B)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x2C) && (getSystemInfoCommandAnswer[7] <= (byte) 0x2F)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x40) && (getSystemInfoCommandAnswer[7] <= (byte) 0x43)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x44) && (getSystemInfoCommandAnswer[7] <= (byte) 0x47)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x48) && (getSystemInfoCommandAnswer[7] <= (byte) 0x4B)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x4C) && (getSystemInfoCommandAnswer[7] <= (byte) 0x4F)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x50) && (getSystemInfoCommandAnswer[7] <= (byte) 0x53)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x54) && (getSystemInfoCommandAnswer[7] <= (byte) 0x57)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x58) && (getSystemInfoCommandAnswer[7] <= (byte) 0x5B)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x5C) && (getSystemInfoCommandAnswer[7] <= (byte) 0x5F)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x60) && (getSystemInfoCommandAnswer[7] <= (byte) 0x63)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x64) && (getSystemInfoCommandAnswer[7] <= (byte) 0x67)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0x6C) && (getSystemInfoCommandAnswer[7] <= (byte) 0x6F)
                        || (getSystemInfoCommandAnswer[7] >= (byte) 0xF8) && (getSystemInfoCommandAnswer[7] <= (byte) 0xFB))) {
            requiresSpecificCMD = true;
        }

        // Every retry loop below starts from this value and treats a first byte of 0xAA as "no
        // answer yet".
        byte pro2Es2Response[] = new byte[]{(byte) 0xAA};

        // flushSessionCmd and type0Ic13Cmd hold the same bytes; which name is used depends only on
        // requiresSpecificCMD.
        byte flushSessionCmd[] = new byte[]{10, 43};

        byte type0Ic13Cmd[] = new byte[]{10, 43};

        byte type1Ic13Cmd[] = new byte[]{2, 43};

        if (requiresSpecificCMD) {
            int i = 0;
            int j = 0;

            // j counts every attempt and i only exceptions, so at most six commands are sent and
            // two exceptions end the loop. Any answer other than 0xAA also ends it.
            while (((pro2Es2Response == null) || (pro2Es2Response[0] == (byte) 0xAA)) && (i <= 1) && (j <= 5)) {

                j++;
                try {
                    NfcV myNfcV = NfcV.get(myTag);
                    myNfcV.close();
                    myNfcV.connect();
                    pro2Es2Response = myNfcV.transceive(flushSessionCmd);
                    if (pro2Es2Response[0] == (byte) 0x00) {
                        return pro2Es2Response;
                    }
                } catch (Exception e) {
                    i++;
                }
            }
            // Either a non-0x00 answer or {0xAA} when no attempt produced an answer.
            return pro2Es2Response;
        } else {
            int k = 0;
            pro2Es2Response = new byte[]{(byte) 0xAA};

            // k counts only exceptions, so this loop ends after two exceptions or at the first
            // answer not starting with 0xAA.
            while (((pro2Es2Response == null) || (pro2Es2Response[0] == (byte) 0xAA)) && (k <= 1)) {

                try {
                    NfcV myNfcV = NfcV.get(myTag);
                    myNfcV.close();
                    myNfcV.connect();
                    pro2Es2Response = myNfcV.transceive(type0Ic13Cmd);
                    myNfcV.close();
                    if (pro2Es2Response[0] == (byte) 0x00) {
                        return pro2Es2Response;
                    }
                } catch (Exception e) {
                    k++;
                }
            }

            int l = 0;
            // Starting from the previous answer means type1Ic13Cmd is sent only if the first loop
            // ended still at 0xAA. A different error answer skips this loop and is returned.
            byte[] CfgRegisterAnswer = pro2Es2Response;

            while (((CfgRegisterAnswer == null) || (CfgRegisterAnswer[0] == (byte) 0xAA)) && (l <= 1)) {

                try {
                    NfcV myNfcV = NfcV.get(myTag);
                    myNfcV.close();
                    myNfcV.connect();
                    CfgRegisterAnswer = myNfcV.transceive(type1Ic13Cmd);
                    myNfcV.close();
                    if (CfgRegisterAnswer[0] == (byte) 0x00) {
                        return CfgRegisterAnswer;
                    }
                } catch (Exception e) {
                    l++;
                }
            }

            return CfgRegisterAnswer;
        }

    }

    /**
     * The argument is the answer of the follow-up command when the first answer started with 0x00.
     * Success needs a first byte of 0x00 and at least 12 bytes. Bytes 9 down to 2 are copied into
     * uid in that order.
     */
    public boolean DecodeGetSystemInfoResponse(final byte[] GetSystemInfoResponse) {
        byte[] uid = new byte[8];

        if ((GetSystemInfoResponse[0] == 0x00) && (GetSystemInfoResponse.length >= 12)) {
            int i = 1;
            for (; i <= 8; i++) {
                uid[i - 1] = GetSystemInfoResponse[10 - i];
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the length. Each character outside 0-9 and A-E becomes 'F' after uppercasing with the
     * default locale, so "a1z" becomes "A1F".
     */
    public static String castHexKeyboard(String sInput) {
        String sInputUp = sInput.toUpperCase(Locale.getDefault());
        char tabInputHex[] = sInputUp.toCharArray();
        int i = 0;
        String sFiltreeNettoyee = "";
        while (i < sInputUp.length()) {
            if ((tabInputHex[i] != '0')
                    && (tabInputHex[i] != '1')
                    && (tabInputHex[i] != '2')
                    && (tabInputHex[i] != '3')
                    && (tabInputHex[i] != '4')
                    && (tabInputHex[i] != '5')
                    && (tabInputHex[i] != '6')
                    && (tabInputHex[i] != '7')
                    && (tabInputHex[i] != '8')
                    && (tabInputHex[i] != '9')
                    && (tabInputHex[i] != 'A')
                    && (tabInputHex[i] != 'B')
                    && (tabInputHex[i] != 'C')
                    && (tabInputHex[i] != 'D')
                    && (tabInputHex[i] != 'E')
            ) {
                tabInputHex[i] = 'F';
            }
            sFiltreeNettoyee = sFiltreeNettoyee + tabInputHex[i];
            i++;
        }
        return sFiltreeNettoyee;
    }

    /**
     * Removes spaces and left-pads with '0' up to nbOfDigit, so "1 2" with 4 becomes "0012". A
     * string of length 4, or one longer than nbOfDigit, is returned unpadded.
     */
    public static String StringForceDigit(final String sStringToFormat, final int nbOfDigit) {
        String sStringCasted = sStringToFormat.replaceAll(" ", "");

        if (sStringCasted.length() == 4) {
            return sStringCasted;
        }
        if (sStringCasted.length() < nbOfDigit) {
            while (sStringCasted.length() != nbOfDigit) {
                sStringCasted = "0".concat(sStringCasted);
            }
        }
        return sStringCasted;
    }

    /**
     * Expects two hex characters or at least four. With four, "01FF" gives 1 * 256 + 255 = 511 and
     * characters past the fourth are ignored. Other lengths throw, as does a non-hex digit.
     */
    public static int ConvertStringToInt(final String nbOfBlocks) {
        int iNbOfBlocks;
        if (nbOfBlocks.length() > 2) {
            String splithex1 = nbOfBlocks.substring(0, 2);
            String splithex2 = nbOfBlocks.substring(2, 4);
            iNbOfBlocks = Integer.parseInt(splithex1, 16) * 256 + Integer.parseInt(splithex2, 16);
        } else {
            iNbOfBlocks = Integer.parseInt(nbOfBlocks.substring(0, 2), 16);
        }
        return iNbOfBlocks;
    }

    /**
     * Writes each byte as two lowercase hex digits followed by a space. -1 becomes 255, "ff "; 10
     * becomes "0a ".
     */
    public static String ConvertHexByteArrayToString(final byte[] byteArrayToConvert) {
        String sHexData = "";

        for (int i = 0; i < byteArrayToConvert.length; i++) {
            if (byteArrayToConvert[i] < 0) {
                int iData = byteArrayToConvert[i] + 256;
                sHexData = sHexData + Integer.toString(iData, 16) + " ";
            } else {
                if (byteArrayToConvert[i] <= 0x0F) {
                    sHexData = sHexData + "0" + Integer.toString(byteArrayToConvert[i], 16) + " ";
                } else {
                    sHexData = sHexData + Integer.toString(byteArrayToConvert[i], 16) + " ";
                }
            }
        }
        return sHexData;
    }

    /**
     * Joins the hex digits of the bytes from ConvertIntTo2bytesHexaFormat with no separators.
     */
    public static String ConvertIntToHexFormatString(final int iNumberToConvert) {

        byte[] bAddress;
        String sResult;

        bAddress = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(iNumberToConvert);

        sResult = ConvertHexByteArrayToString(bAddress);

        sResult = sResult.replaceAll(" ", "");

        return sResult;
    }

    public static String FormatStringAddressStart(final String stringToFormat) {

        String sCleanedNumber = stringToFormat;
        int iNumberToFormat, iMaxNumberOfBlocks;
        // Read as hex like the input, so the cap is 0x0512: "0512" gives 5 * 256 + 18 = 1298.
        String sMaxNumberOfBlocks = "512";

        // The input is treated as hex digits. "FFFF" gives 65535, which is capped to 1298 and then
        // turned back into hex digits and uppercased.
        sCleanedNumber = StringForceDigit(sCleanedNumber, 4);
        iNumberToFormat = ConvertStringToInt(sCleanedNumber);

        sMaxNumberOfBlocks = StringForceDigit(sMaxNumberOfBlocks, 4);
        iMaxNumberOfBlocks = ConvertStringToInt(sMaxNumberOfBlocks);

        if (iNumberToFormat > iMaxNumberOfBlocks) {
            iNumberToFormat = iMaxNumberOfBlocks;
        }

        sCleanedNumber = ConvertIntToHexFormatString(iNumberToFormat);

        sCleanedNumber = sCleanedNumber.toUpperCase(Locale.getDefault());

        return sCleanedNumber;
    }

    /**
     * Spaces are removed and only the first four characters are used. Characters 0 and 1 form MSB,
     * and 2 and 3 form LSB, so "01A3" gives {0x01, 0xA3}. A character outside 0-9 and A-F adds 0,
     * and fewer than four characters throws.
     */
    public static byte[] ConvertStringToHexBytes(String StringToConvert) {
        String s = StringToConvert.toUpperCase(Locale.getDefault());
        s = s.replaceAll(" ", "");
        char hexa[] = new char[]{'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte MSB = 0, LSB = 0;
        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j <= 15; j++) {
                // Setting j to 15 ends the search for this character once it matches.
                if (s.toCharArray()[i] == hexa[j]) {
                    switch (i) {
                        case 0:
                            MSB = (byte) (MSB + (j * 16));
                            j = 15;
                            break;
                        case 1:
                            MSB = (byte) (MSB + j);
                            j = 15;
                            break;
                    }
                }
            }
        }
        for (int i = 2; i <= 3; i++) {
            for (int j = 0; j <= 15; j++) {
                if (s.toCharArray()[i] == hexa[j]) {
                    switch (i) {
                        case 2:
                            LSB = (byte) (LSB + (j * 16));
                            j = 15;
                            break;
                        case 3:
                            LSB = (byte) (LSB + j);
                            j = 15;
                            break;
                    }
                }
            }
        }
        byte result[] = new byte[]{MSB, LSB};
        return result;
    }

    /**
     * Builds an 8-byte command whose byte 3 carries PasswordNumber; bytes 4 to 7 are sent as 0x00.
     */
    public byte[] SendPresentPasswordCommand(final Tag myTag, final byte PasswordNumber, final byte[] PasswordData) {

        byte[] sendPasswordCommand = new byte[8];
        // Returned unchanged when the first transceive throws; doInBackground reads its 0xFF as a
        // password error.
        byte sendPasswordCommandReturn[] = new byte[]{(byte) 0xFF};

        sendPasswordCommand[0] = 0x02;
        sendPasswordCommand[1] = (byte) 0xB3;
        sendPasswordCommand[2] = 0x02;
        sendPasswordCommand[3] = PasswordNumber;
        sendPasswordCommand[4] = (byte) 0x00;
        sendPasswordCommand[5] = (byte) 0x00;
        sendPasswordCommand[6] = (byte) 0x00;
        sendPasswordCommand[7] = (byte) 0x00;

        // Resets the listener's progress on each call, on the caller's thread.
        mWriteStatusChangeListener.onProgressChange(0);
        int cpt = 1;

        // retries on unexpected answers, gives up after a failed transceive
        while ((cpt != 0) && (cpt != 2)) {
            try {
                NfcV myNfcVTech = NfcV.get(myTag);
                myNfcVTech.close();
                myNfcVTech.connect();
                sendPasswordCommandReturn = myNfcVTech.transceive(sendPasswordCommand);
                if ((sendPasswordCommandReturn[0] == 0x00) || (sendPasswordCommandReturn[0] == 0x01)) {
                    cpt = 0;
                }
            } catch (Exception e) {
                cpt++;
            }
        }

        return sendPasswordCommandReturn;
    }

    /**
     * Must be called before writeData; the worker thread reads this field directly.
     */
    public void setWriteStatusChangeListener(WriteStatusChangeListener mWriteStatusChangeListener) {
        this.mWriteStatusChangeListener = mWriteStatusChangeListener;
    }
}
