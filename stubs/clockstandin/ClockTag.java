// Stand-in for the clock's NFC memory (the clock is not here): an ISO 15693 tag of 512 blocks of
// 4 bytes behind android.nfc.INfcTag, reached by the app as a real android.nfc.Tag (NfcV).
package clockstandin;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Arrays;

import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;

/**
 * Unprogrammed clock: block 0 = model id (e.g. 28 for PCZ-528), block 1 = serial (big-endian),
 * every other byte 0 (no PIN, zero record counts). Frames: inventory 0x01, read single 0x20,
 * read multiple 0x23, write single 0x21, get system info 0x2B, present password 0xB3.
 */
public class ClockTag implements INfcTag {
    public static final int BLOCKS = 512;
    private static final byte[] ERR_BLOCK = {0x01, 0x10};

    private final byte[] memory = new byte[BLOCKS * 4];
    private final byte[] uid;
    private final int modelId;
    private int framesLeft = -1;
    private int frames;
    private boolean stalled;
    private int refused = -1;
    private int refusedBlock = -1;

    public ClockTag(int modelId, int serial) {
        this.modelId = modelId;
        memory[0] = (byte) modelId;
        setBlock(1, new byte[]{(byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial});
        // LSB first, as Tag.getId() gives it: ST manufacturer 0x02, IC ref 0x4E (16 kbit part)
        uid = new byte[]{(byte) serial, (byte) (serial >> 8), (byte) (serial >> 16), (byte) (serial >> 24), 0x00, 0x4E, 0x02, (byte) 0xE0};
    }

    /** A new Tag per call, like each tap of the clock. */
    public Tag getTag() {
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        Tag tag = new Tag(uid.clone(), new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 1, 1L, this);
        // Robolectric's ShadowBasicTagTechnology skips the framework connect, which marks the tech
        tag.setConnectedTechnology(TagTechnology.NFC_V);
        return tag;
    }

    /** The intent Android delivers to the activity in front when the tag is discovered. */
    public static Intent intentFor(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    public synchronized void setBlock(int block, byte[] data) {
        System.arraycopy(data, 0, memory, block * 4, 4);
    }

    /** Stores the PIN hash in block 0x20 (bytes 0-2, CRC in byte 3), as the app writes it. */
    public synchronized void setPin(String pin) {
        int hash = PinUtils.hashPin(pin);
        byte[] block = {(byte) (hash >> 16), (byte) (hash >> 8), (byte) hash, 0};
        new CrcUtils().addSettingCrc(block, new byte[]{0x00, 0x20}, ReaderUtils.convertIdToDevice(modelId));
        setBlock(0x20, block);
    }

    /** Answers n more frames, then leaves the field; -1 brings it back for good. */
    public synchronized void leaveAfter(int n) {
        framesLeft = n;
    }

    /** While on, frames wait for an answer (an interrupt does not end the wait, as with a real radio call). */
    public synchronized void stall(boolean on) {
        stalled = on;
        notifyAll();
    }

    /** Answers the command with an error (0x01, not supported) from now on. */
    public synchronized void refuse(int command) {
        refused = command;
    }

    /** Answers every write to this block with an error, while other frames are answered; -1 for none. */
    public synchronized void refuseWritesTo(int block) {
        refusedBlock = block;
    }

    public synchronized int getFrameCount() {
        return frames;
    }

    @Override
    public synchronized boolean isPresent(int handle) {
        return framesLeft != 0;
    }

    @Override
    public synchronized TransceiveResult transceive(int handle, byte[] f, boolean raw) {
        boolean interrupted = false;
        while (stalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        frames++;
        if (framesLeft == 0) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        if (framesLeft > 0) {
            framesLeft--;
        }
        byte[] answer = answer(f);
        return answer == null ? new TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
                : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
    }

    private byte[] answer(byte[] f) {
        int flags = f[0] & 0xFF;
        int cmd = f[1] & 0xFF;
        if (cmd == refused) {
            return new byte[]{0x01, 0x01};
        }
        if (cmd == 0x01) {
            byte[] r = new byte[10];
            System.arraycopy(uid, 0, r, 2, 8);
            return r;
        }
        int p = cmd >= 0xA0 ? 3 : 2;
        if ((flags & 0x20) != 0) {
            // addressed frame: a tag with another UID stays silent
            if (!Arrays.equals(Arrays.copyOfRange(f, p, p + 8), uid)) {
                return null;
            }
            p += 8;
        }
        if (cmd == 0x2B) {
            byte[] r = {0x00, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x00, (byte) 0xFF, 0x01, 0x03, 0x4E};
            System.arraycopy(uid, 0, r, 2, 8);
            return r;
        }
        if (cmd == 0xB3) {
            int pw = (f[p + 1] & 0xFF) << 24 | (f[p + 2] & 0xFF) << 16 | (f[p + 3] & 0xFF) << 8 | (f[p + 4] & 0xFF);
            // the RF password of a clock as it leaves the factory is 0
            return pw == 0 ? new byte[]{0x00} : new byte[]{0x01, 0x0F};
        }
        boolean ext = (flags & 0x08) != 0;
        int addr = ext ? (f[p] & 0xFF) | (f[p + 1] & 0xFF) << 8 : f[p] & 0xFF;
        p += ext ? 2 : 1;
        if (cmd == 0x20 || cmd == 0x23) {
            int n = cmd == 0x20 ? 1 : (f[p] & 0xFF) + 1;
            if (addr + n > BLOCKS) {
                return ERR_BLOCK;
            }
            byte[] r = new byte[1 + n * 4];
            System.arraycopy(memory, addr * 4, r, 1, n * 4);
            return r;
        }
        if (cmd == 0x21) {
            if (addr >= BLOCKS || addr == refusedBlock) {
                return ERR_BLOCK;
            }
            System.arraycopy(f, p, memory, addr * 4, 4);
            return new byte[]{0x00};
        }
        return new byte[]{0x01, 0x01};
    }

    @Override
    public synchronized int connect(int handle, int technology) {
        // ErrorCodes.ERROR_DISCONNECT once the clock has left the field
        return framesLeft == 0 ? -5 : 0;
    }

    @Override
    public int reconnect(int handle) {
        return 0;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{TagTechnology.NFC_V};
    }

    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        return -21;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return -21;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return -21;
    }

    @Override
    public Tag rediscover(int handle) {
        return null;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
