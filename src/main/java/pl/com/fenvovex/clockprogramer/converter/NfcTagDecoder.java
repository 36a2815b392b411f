/*
 * Reads the configuration memory of an NFC clock tag on a background thread and decodes it into a
 * DeviceModel. Progress, errors and the result go to a DecoderTagResultListener. decode cancels
 * any earlier read, then ReadAsyncTask runs doInBackground on a single-thread executor and posts
 * onPostExecute to the main looper. Progress, error and pin callbacks come from the worker thread;
 * onResult comes on the main thread. After shared header blocks, PCZ 527 and 528 go to their own
 * encoders, while other supported devices decode two power channels and stored records. readData
 * is a separate static helper that reads any block range in 32-block chunks.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.external.ExternalNfcDecoder;
import pl.com.fenvovex.clockprogramer.listeners.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.listeners.ReadRecordStatusListener;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.ConvertUtils;

public class NfcTagDecoder {
    /**
     * doInBackground and onPostExecute call this directly, so it must be set before decode.
     */
    private DecoderTagResultListener mDecoderListener;
    /**
     * Only the most recent task is kept, so stopRead can cancel only that one.
     */
    private ReadAsyncTask readAsyncTask;

    public void setDecoderTagResultListener(final DecoderTagResultListener decoderTagResultListener) {
        this.mDecoderListener = decoderTagResultListener;
    }

    public void decode(final Tag tag) {
        // Cancelling first keeps a read of an earlier tag from delivering after the new read
        // starts.
        stopRead();

        // read model
        readAsyncTask = new ReadAsyncTask(tag);
        readAsyncTask.execute();
    }

    public void stopRead() {
        if (readAsyncTask != null) {
            readAsyncTask.cancel();
        }
    }

    private class ReadAsyncTask {
        /**
         * The executor created here is shut down by the cancel at the start of execute and
         * replaced by a new one.
         */
        ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * This is bound to the main looper, so onPostExecute runs on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        private final Tag tag;

        Runnable runnable = null;

        public ReadAsyncTask(final Tag tag) {
            this.tag = tag;
        }

        public void execute() {
            cancel();
            // The local reference lets the posted check test this run's executor even after cancel
            // nulls or replaces the field.
            final ExecutorService worker = executor = Executors.newSingleThreadExecutor();
            worker.execute(() -> {
                final DeviceModel result = doInBackground();
                // The posted runnable is kept so cancel can remove it from the queue before it
                // runs; one posted after cancel delivers nothing.
                final Runnable postTask = runnable = () -> {
                    // shutdownNow in cancel marks this executor as shut down, so a delivery that
                    // was queued but not removed does nothing.
                    if (!worker.isShutdown()) {
                        onPostExecute(result);
                    }
                };
                handler.post(postTask);
            });
        }

        /**
         * shutdownNow interrupts the worker; a result already posted is removed from the handler,
         * and one posted later is dropped.
         */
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

        private DeviceModel doInBackground() {
            DeviceModel deviceModel = new DeviceModel();

            // reading
            long n = 0;
            byte[] mBlockSecurityStatus = null;
            // The full read is retried while there is no answer or the first byte is 1. With n
            // running from 0 to 10 that makes at most 11 attempts.
            while ((mBlockSecurityStatus == null || mBlockSecurityStatus[0] == 1) && n <= 10) {
                Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[0] - " + Integer.toHexString(ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(CommonUtils.BLOCKS_COUNT)[0]));
                Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[1] - " + Integer.toHexString(ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(CommonUtils.BLOCKS_COUNT)[1]));
                // Reads BLOCKS_COUNT blocks starting at address 0. Both the address and the count
                // are passed as two-byte values.
                mBlockSecurityStatus = ExternalNfcDecoder.SendReadMultipleBlockCommandCustom2(tag, ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(0), ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(CommonUtils.BLOCKS_COUNT), mDecoderListener);
                n++;
            }

            // A read cancelled meanwhile (shutdownNow interrupts this worker) reports nothing, so
            // the older tag's model or error reaches neither the listener nor the app.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            // Decoding needs a status byte other than 1 and at least eight data bytes after it.
            // Otherwise control falls through to the GENERAL error at the end.
            if (mBlockSecurityStatus[0] != 1 && mBlockSecurityStatus.length >= 9) {
                // Splits the answer into one 4-byte array per block. Block indexes below refer to
                // this list.
                List<byte[]> blocksList = ReaderUtils.buildArrayValueBlocks(mBlockSecurityStatus, CommonUtils.BLOCKS_COUNT);

                // Block 0 is read as a big-endian int, and ReaderUtils derives the device id from
                // it.
                final int deviceId = ReaderUtils.getDeviceId(ByteBuffer.wrap(blocksList.get(0)).order(ByteOrder.BIG_ENDIAN).getInt());
                deviceModel.setDevice(ReaderUtils.convertIdToDevice(deviceId));
                deviceModel.setDeviceId(deviceId);
                // Only the eight listed ids continue. The empty branch means the device is
                // supported.
                if (deviceModel.getDeviceId() == CommonUtils.PCZ_521_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_522_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_529_ID
                        || deviceModel.getDeviceId() == CommonUtils.PCZ_524_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_525_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_526_ID
                        || deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) {
                } else {
                    // The error is reported from the worker. The null return still reaches
                    // onPostExecute, which passes null to onResult unless the task was cancelled.
                    mDecoderListener.onError(DecodeErrorStatus.DEVICE_NOT_SUPPORTED);
                    return null;
                }
                // Steps 1 to 10 are divided by the block count. With 64 blocks, step 10 gives (10
                // / 64) × 100 = 15.6, reported as 15.
                setDecodeProgress(1, blocksList.size());
                // The second byte of block 0 is in tenths: 0x0C = 12 gives "1.2". String.format
                // uses the default locale, so a decimal comma is turned back into a dot.
                deviceModel.setSoftVersion(String.format("%.1f", (blocksList.get(0)[1] & 0xFF) * 0.1f).replace(",", "."));
                setDecodeProgress(2, blocksList.size());
                // Block 1 holds the serial number. Math.abs turns a negative int into a positive
                // one.
                deviceModel.setSerialNumber(String.valueOf(Math.abs(ConvertUtils.getIntFromFourBytes(blocksList.get(1)))));
                setDecodeProgress(3, blocksList.size());
                // Block 2 holds the year, month and day in its top three bytes. For 0x17030900
                // this gives year 23, month 3 and day 9, written as "23-03-09".
                final int nDate = ByteBuffer.wrap(blocksList.get(2)).order(ByteOrder.BIG_ENDIAN).getInt();
                final int nMonth = (nDate & 0x00FF0000) >> 16;
                final int nDay = (nDate & 0x0000FF00) >> 8;
                deviceModel.setDateProduction(String.valueOf(((nDate & 0xFF000000) >> 24) + "-" + (nMonth < 10 ? "0" + nMonth : nMonth) + "-" + (nDay < 10 ? "0" + nDay : nDay)));
                setDecodeProgress(4, blocksList.size());
                deviceModel.setContrast(wrapBlock24(blocksList, 6));
                setDecodeProgress(5, blocksList.size());
                ReaderUtils.readState(blocksList, deviceModel);
                setDecodeProgress(6, blocksList.size());
                // The shift keeps the top three bytes, so summer is true only when block 8 starts
                // with 00 00 01.
                final int nSummer = ByteBuffer.wrap(blocksList.get(8)).order(ByteOrder.BIG_ENDIAN).getInt() >> 8;
                deviceModel.setSummer(nSummer == 0x0001);
                setDecodeProgress(7, blocksList.size());
                ReaderUtils.readMode(blocksList, deviceModel);
                setDecodeProgress(8, blocksList.size());
                final int nCorrectTime = wrapBlock24(blocksList, 7);
                deviceModel.setCorrectionTime(nCorrectTime);
                setDecodeProgress(9, blocksList.size());
                // Like the season block, DST is the top three bytes of block 3 as a signed value.
                final int nDST = ByteBuffer.wrap(blocksList.get(3)).order(ByteOrder.BIG_ENDIAN).getInt() >> 8;
                deviceModel.setDst(nDST);
                setDecodeProgress(10, blocksList.size());

                if (deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) { // PCZ 527
                    // The PCZ 527 encoder builds the rest of the model from the blocks. Its result
                    // is stored in the application and returned without the generic decoding
                    // below.
                    DeviceModel res = new Pcz527ModelEncoder().encode(deviceModel, blocksList);
                    PczConfiguratorApp.setDeviceModel(res);
                    return res;
                } else if (deviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) { // PCZ 528
                    Pcz528ModelEncoder encoder = new Pcz528ModelEncoder();
                    // If the PCZ 528 blocks cannot be decoded yet, the listener is asked for a PIN
                    // and the partial model is returned. onPostExecute then delivers it only when
                    // the model's PIN is 0 or matches the session PIN.
                    if (encoder.canEncode(deviceModel, blocksList)) {
                        DeviceModel res = encoder.encode(deviceModel, blocksList);
                        PczConfiguratorApp.setDeviceModel(res);
                        return res;
                    } else {
                        mDecoderListener.onPinRequired(deviceModel, blocksList);
                        return deviceModel;
                    }
                } else {
                    // Country
                    deviceModel.setCountryEnum(CountryEnum.valueOf(wrapBlock(blocksList, ConfigurationBlockAddress.COUNTRY_CODE)));
                    // Town code
                    deviceModel.setTownCode((wrapBlock(blocksList, ConfigurationBlockAddress.TOWN_CODE) + 1));
                    // ONE Mode
                    final int nOneMode = wrapBlock(blocksList, ConfigurationBlockAddress.ON_MODE);
                    // The enum's valueOf(int) maps the raw number to a mode constant.
                    deviceModel.getPower().setOnMode(OnMode.valueOf(nOneMode));
                    // ONE Mode Value Unit
                    final int nOneModeUnit = wrapBlock(blocksList, ConfigurationBlockAddress.ON_MODE_UNIT);
                    deviceModel.getPower().setOnModeUnit(OnOffModeUnit.valueOf(nOneModeUnit));
                    // ONE Mode Value
                    final int nOneModeValue = wrapBlock24(blocksList, ConfigurationBlockAddress.ON_VALUE);
                    deviceModel.getPower().setOnValue(nOneModeValue);
                    // ONOFF Mode
                    final int nOffMode = wrapBlock(blocksList, ConfigurationBlockAddress.OFF_MODE);
                    deviceModel.getPower().setOffMode(OffMode.valueOf(nOffMode));
                    // ONOFF Mode Value Unit
                    final int nOffModeUnit = wrapBlock(blocksList, ConfigurationBlockAddress.OFF_MODE_UNIT);
                    deviceModel.getPower().setOffModeUnit(OnOffModeUnit.valueOf(nOffModeUnit));
                    // ONOFF Mode Value
                    final int nOffModeValue = wrapBlock24(blocksList, ConfigurationBlockAddress.OFF_VALUE);
                    deviceModel.getPower().setOffValue(nOffModeValue);
                    // Longitude Deg
                    final int nLongDeg = wrapBlock24(blocksList, ConfigurationBlockAddress.LONG_DEG);
                    deviceModel.setLongDeg(nLongDeg);
                    // Longitude Min
                    final int nLongMin = wrapBlock24(blocksList, ConfigurationBlockAddress.LONG_MIN);
                    deviceModel.setLongMin(nLongMin);
                    // Latitude Deg
                    final int nLatDeg = wrapBlock24(blocksList, ConfigurationBlockAddress.LAT_DEG);
                    deviceModel.setLatDeg(nLatDeg);
                    // Latitude Min
                    final int nLatMin = wrapBlock24(blocksList, ConfigurationBlockAddress.LAT_MIN);
                    deviceModel.setLatMin(nLatMin);
                    // UTC Correction
                    final int nUTC = wrapBlock24(blocksList, ConfigurationBlockAddress.UTC);
                    deviceModel.setUtc(nUTC);
                    // 1P Mode ON
                    final int n1POn = wrapBlock(blocksList, ConfigurationBlockAddress.P1_ON);
                    deviceModel.getPower().setP1On(n1POn);
                    // 1P Mode OFF
                    final int n1POff = wrapBlock(blocksList, ConfigurationBlockAddress.P1_OFF);
                    deviceModel.getPower().setP1Off(n1POff);
                    // 2P Mode ON
                    final int n2POn = wrapBlock(blocksList, ConfigurationBlockAddress.P2_ON);
                    deviceModel.getPower().setP2On(n2POn);
                    // 2P Mode OFF
                    final int n2POff = wrapBlock(blocksList, ConfigurationBlockAddress.P2_OFF);
                    deviceModel.getPower().setP2Off(n2POff);
                    // ONSecond Mode
                    final int nOneSecondMode = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_ON_Mode);
                    deviceModel.getPowerSecond().setOnMode(OnMode.valueOf(nOneSecondMode));
                    // ONSecond Mode Value Unit
                    final int nOneSecondModeUnit = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_ON_Unit);
                    deviceModel.getPowerSecond().setOnModeUnit(OnOffModeUnit.valueOf(nOneSecondModeUnit));
                    // ONSecond Mode Value
                    final int nOneSecondModeValue = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_ON_Value);
                    // Second-channel values are read with wrapBlock, not wrapBlock24 as on the
                    // first channel. For the same block the two can differ.
                    deviceModel.getPowerSecond().setOnValue(nOneSecondModeValue);
                    // ONOFFSecond Mode
                    final int nOffSecondMode = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_OFF_Mode);
                    deviceModel.getPowerSecond().setOffMode(OffMode.valueOf(nOffSecondMode));
                    // ONOFFSecond Mode Value Unit
                    final int nOffModeSecondUnit = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_OFF_Unit);
                    deviceModel.getPowerSecond().setOffModeUnit(OnOffModeUnit.valueOf(nOffModeSecondUnit));
                    // ONOFFSecond Mode Value
                    final int nOffModeSecondValue = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_OFF_Value);
                    deviceModel.getPowerSecond().setOffValue(nOffModeSecondValue);
                    // 1PSecond Mode ON
                    final int n1POnSecond = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_P1_ON);
                    deviceModel.getPowerSecond().setP1On(n1POnSecond);
                    // 1PSecond Mode OFF
                    final int n1POffSecond = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_P1_OFF);
                    deviceModel.getPowerSecond().setP1Off(n1POffSecond);
                    // 2PSecond Mode ON
                    final int n2POnSecond = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_P2_ON);
                    deviceModel.getPowerSecond().setP2On(n2POnSecond);
                    // 2PSecond Mode OFF
                    final int n2POffSecond = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_P2_OFF);
                    deviceModel.getPowerSecond().setP2Off(n2POffSecond);

                    // Only PCZ 526 has relay states and a second-channel manual flag on the tag.
                    if (CommonUtils.PCZ_526_ID == deviceModel.getDeviceId()) {
                        //second relay mode
                        final int numStageSecond = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2);
                        deviceModel.setStateSecond(numStageSecond == 1);

                        // first relay mode
                        final int numStageFirst = wrapBlock(blocksList, ConfigurationBlockAddress.CHN1);
                        deviceModel.setState(numStageFirst == 1);

                        //manual Mode second
                        final int nManualModeSecond = wrapBlock(blocksList, ConfigurationBlockAddress.CHN2_AUTO);
                        // Manual mode is on when the raw auto value is 0, and off for any other
                        // value.
                        deviceModel.setManualModeSecond((nManualModeSecond != 0) ? false : true);
                    }

                    // Records count
                    // Get the last saved record index
                    BlocksCount blocksCount = ReaderUtils.getSavedEndIndexFromLastWrite(tag, deviceModel);
                    final int lastSavedRecordIndex = blocksCount.getChannel1();
                    final ReadRecordStatusListener readRecordStatusListener = new ReadRecordStatusListener() {
                        @Override
                        public void onRead(int block, int maxBlocks) {
                            setDecodeProgress(block, maxBlocks);
                        }
                    };
                    // PCZ 522 reads records for both channels with separate end indexes. 521 and
                    // 529 read channel 1 only. 524, 525 and 526 get no records here.
                    if (CommonUtils.PCZ_522_ID == deviceModel.getDeviceId()) {
                        deviceModel.setRecords(ReaderUtils.readRecords(blocksList, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, blocksCount.getChannel1(), readRecordStatusListener));
                        deviceModel.setRecordsSecond(ReaderUtils.readRecords(blocksList, 0, CommonUtils.RECORD_CHANNEL2_START_INDEX, blocksCount.getChannel2(), readRecordStatusListener));
                    } else if (CommonUtils.PCZ_521_ID == deviceModel.getDeviceId()) {
                        deviceModel.setRecords(ReaderUtils.readRecords(blocksList, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, lastSavedRecordIndex, readRecordStatusListener));
                    } else if (CommonUtils.PCZ_529_ID == deviceModel.getDeviceId()) {   // PCZ 529
                        // PCZ 529 records have their own format, so they use a separate reader
                        // with the same start and end indexes.
                        deviceModel.setRecords(ReaderUtils.readPCZ529Records(blocksList, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, lastSavedRecordIndex, readRecordStatusListener));
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        // The model is stored in the application only when the read was not
                        // cancelled. It is still returned, and the shutdown check on the posted
                        // task keeps it from the listener.
                        PczConfiguratorApp.setDeviceModel(deviceModel);
                    }
                    return deviceModel;
                }
            }

            // Reached when the read status is 1 or the answer is too short to decode.
            mDecoderListener.onError(DecodeErrorStatus.GENERAL);
            return null;
        }

        private int wrapBlock(List<byte[]> blocksList, final int block) {
            // The arithmetic shift drops the last byte and keeps the sign of the first. For 00 00
            // 05 FF the result is 5.
            return ByteBuffer.wrap(blocksList.get(block)).order(ByteOrder.BIG_ENDIAN).getInt() >> 8;
        }

        private int wrapBlock24(List<byte[]> blocksList, final int block) {
            final byte[] value = blocksList.get(block);
            final byte[] bytes = new byte[]{
                    value[1],
                    value[2],
                    value[3]
            };

            // BigInteger reads bytes 1 to 3 as a signed 24-bit value, and the shift keeps bytes 1
            // and 2. For 01 2C 07 that is 76807 >> 8 = 300. For FF FF 00 it is -256 >> 8 = -1.
            return new BigInteger(bytes).intValue() >> 8;
        }

        private void setDecodeProgress(final int index, final int total) {
            // The percentage is computed in float and then cut toward zero by the int cast.
            float progress = (index / (float) total) * 100f;
            mDecoderListener.onTagDecodeProgressChange((int) progress);
        }

        private void onPostExecute(final DeviceModel deviceModel) {
            // A PCZ 528 model with a non-zero PIN that differs from the session PIN is not passed
            // to onResult.
            if(deviceModel != null && deviceModel.getDeviceId() == CommonUtils.PCZ_528_ID
                    && deviceModel.getPin() != 0 && PczConfiguratorApp.getInstance().getPinSession() != deviceModel.getPin()) {
                return;
            }

            mDecoderListener.onResult(deviceModel);
        }
    }

    /**
     * Reads any run of blocks by fetching whole 32-block chunks from a 32-aligned address, then
     * copying out only the wanted blocks. The result is one status byte followed by 4 bytes per
     * block. If the block count is empty or below one, it returns the single byte 0x01.
     */
    public static byte[] readData(final Tag myTag, final byte[] StartAddress, final byte[] bNbOfBlockToRead) {
        byte[] mBlockSecurityStatus;
        byte[] mResult;

        //On initialise le resultat : 01 erreur
        mResult = new byte[1];
        mResult[0] = (byte) 0x01;

        //Si aucun bloc n'est demandé on retourne une erreur
        if ((bNbOfBlockToRead.length < 1)) {
            return mResult;
        }

        // On convertit le nombre de bloc en Int
        final int nbBlocsToRead = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(bNbOfBlockToRead);

        if (nbBlocsToRead < 1) {
            return mResult;
        }

        // On va se mettre une marge
        int MargeOutput = ((ExternalNfcDecoder.Convert2bytesHexaFormatToInt(StartAddress) / 32) * 32);

        // On va commencer par définir le nombre d'appel qu'on devra exécuter
        int NbCallToFunction;

        //Un appel lit 32 blocs, counted from the margin so the blocks before the start are included.
        final int nbBlocsFromMarge = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(StartAddress) - MargeOutput + nbBlocsToRead;
        if ((nbBlocsFromMarge % 32) == 0) {
            NbCallToFunction = nbBlocsFromMarge / 32;
        } else {
            NbCallToFunction = (nbBlocsFromMarge / 32) + 1;
        }

        // on va aller chercher tout le block de blocs de 32 partant de la marge
        byte[] Var = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(MargeOutput);

        // On initialise la mémoire temporaire
        byte[] ResultTemp = new byte[128 * NbCallToFunction + 1];
        byte[] Result = new byte[4 * nbBlocsToRead + 1];
        boolean AllBlockReturnIsSuccess = true;

        // The two-byte limit parsed from this hex text decides below which chunks are read.
        byte[] LastBlockIDOutput = ExternalNfcDecoder.ConvertStringToHexBytes(ExternalNfcDecoder.StringForceDigit("01 ff", 4));

        boolean isReadable = true;
        for (int i = 0; i < NbCallToFunction; i++) {
            // MSB goes up by one every 8 calls, since 8 × 32 = 256 blocks. LSB is the low byte of
            // the chunk's start block. For Var {0, 32} and i = 1 this gives MSB 0 and LSB 64.
            int MSB = Var[0] + i / 8;
            // LSB uses the MSB before the sign correction, unless LSB itself needs a correction
            int LSB = Var[1] + (32 * i) - (MSB * 256);
            if (Var[0] < 0) {
                MSB = Var[0] + 256 + i / 8;
            }
            if (Var[1] < 0) {
                LSB = Var[1] + 256 + (32 * i) - (MSB * 256);
            }

            // A chunk is read when either address byte is within the limit. Skipped chunks leave
            // zeros in ResultTemp.
            if (LSB <= LastBlockIDOutput[1] || MSB <= LastBlockIDOutput[0]) {
                isReadable = true;
            } else {
                isReadable = false;
            }

            if (isReadable) {
                // Sends one read command for the chunk that starts at MSB/LSB.
                mBlockSecurityStatus = ExternalNfcDecoder.SendReadMultipleBlockCommand(myTag, new byte[]{(byte) MSB, (byte) LSB}, (byte) 31);

                // Any non-zero status marks the whole result as failed, but the other chunks are
                // still read.
                if (mBlockSecurityStatus[0] != 0) {
                    AllBlockReturnIsSuccess = false;
                }
                // A status of 1 returns that chunk's raw answer at once, so the caller sees the
                // error in byte 0.
                if (mBlockSecurityStatus[0] == 1) {
                    return mBlockSecurityStatus;
                }
                // The first chunk copies its status byte into index 0. Later chunks skip their
                // status byte, and their data lands from 128 × i + 1 on.
                if (i == 0) {
                    for (int j = 0; 128 >= j; j++) { // it copies the resulte of the reading in the result table
                        if (mBlockSecurityStatus.length > j) { // on vérifie que mBlockSecurityStatus.length > j
                            ResultTemp[j] = mBlockSecurityStatus[j];
                        }
                    }
                } else {
                    for (int j = 1; 128 >= j; j++) { // it copies the resulte of the reading in the result table
                        if (mBlockSecurityStatus.length > j) { // on vérifie que mBlockSecurityStatus.length > j
                            ResultTemp[(128 * i) + j] = mBlockSecurityStatus[j];
                        }
                    }
                }
            }
        }

        // We re-copy only the block that the user wants
        int ByteToKeep = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(bNbOfBlockToRead);
        // This is the byte offset of the start block inside the first chunk. A start of 40 gives
        // (40 mod 32) × 4 = 32, so Result[1] takes ResultTemp[33], the first byte of block 40.
        int x = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(StartAddress) % 32 * 4;

        for (int i = 1; i <= (4 * ByteToKeep); i++) {
            Result[i] = ResultTemp[i + x];
        }

        // Here we will verify every block reading. If there was one error, we return only error.
        if (AllBlockReturnIsSuccess == true) {
            // On success, the first chunk's status byte is used as the overall status.
            Result[0] = ResultTemp[0];
        } else {
            // If any chunk reported a non-zero status, the data is kept but the status byte is set
            // to 0xAF.
            Result[0] = (byte) 0xAF; // we identify it as an error
        }

        // On retourne le resultat
        return Result;
    }
}
