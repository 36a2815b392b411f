/*
 * Robolectric tests that read and write clocks over NFC by delivering a ClockTag's intent to the
 * activity in front, then idling until the exchange is over. Before each test the phone is given
 * NFC hardware, the feature and an enabled adapter, and the app is started on its main screen. A
 * clock is read on the main screen and written from whichever screen is in front, either the main
 * screen or the editor that Edit opens. The helpers set tag blocks as 32-bit words, build weekly
 * record words, and flatten the app's device model into one string, so a written clock can be read
 * back and compared with the clock it was copied from.
 */
package pl.com.fenvovex.clockprogramer.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import clockstandin.ClockTag;
import pl.com.fenvovex.clockprogramer.AppStartTest;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;

/** Read and write a clock over NFC from the app's screens, on the clock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NfcJobsTest {

    /**
     * Set anew in phoneWithNfc for every test; read() always goes through this main screen.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;

    @Before
    public void phoneWithNfc() throws Exception {
        // All three are needed for the app to see a working adapter: the hardware flag, the
        // package-manager feature and the enabled state.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        app = AppStartTest.startApp();
        main = app.get();
    }

    /** Holds the clock to the activity in front and waits until the app has done with it. */
    static void hold(ActivityController<? extends Activity> front, ClockTag clock) throws Exception {
        front.newIntent(ClockTag.intentFor(clock.getTag()));
        settle(clock);
    }

    /** Idles the main looper until the clock is quiet and no read/write progress is shown (or a question is). */
    static void settle(ClockTag clock) throws Exception {
        // last starts at -1, which no frame count equals, so the first round never counts as
        // quiet.
        int last = -1;
        int quiet = 0;
        // Six quiet rounds of 25 ms end the wait; after 600 rounds, about 15 s, it stops without
        // failing.
        for (int i = 0; i < 600 && quiet < 6; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                busy |= d instanceof ProgressDialogCustom && d.isShowing();
                // A PIN or accept question that is showing clears busy and ends the scan, so
                // settle returns while the question waits for an answer instead of running into
                // the limit.
                if (d.isShowing() && (d instanceof AcceptingDialog || d instanceof PinDialog)) {
                    busy = false;
                    break;
                }
            }
            // An unchanged frame count means no exchange with the tag since the last round; any
            // frame or progress dialog starts the count again.
            quiet = clock.getFrameCount() == last && !busy ? quiet + 1 : 0;
            last = clock.getFrameCount();
        }
        // One more idle runs whatever the last exchange posted, such as the final alert or toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog is not a showing AlertDialog, for example when a PIN
        // or accept question is in front.
        return d instanceof AlertDialog && d.isShowing() ? shadowOf((AlertDialog) d).getMessage().toString() : null;
    }

    static DeviceModel model() {
        return PczConfiguratorApp.getInstance().getDeviceModel();
    }

    /** Holds the clock to the main screen to read it (arming reading first when data is shown). */
    DeviceModel read(ClockTag clock) throws Exception {
        // With data already shown, the tag is read only after Read is pressed; on the no-data
        // view, holding the tag is enough.
        if (main.findViewById(R.id.mainDataView).getVisibility() == View.VISIBLE) {
            main.findViewById(R.id.cbReadFromDevice).performClick();
        }
        hold(app, clock);
        return model();
    }

    /** Presses the write button of the screen in front and holds the clock; returns the message shown. */
    static String write(ActivityController<? extends Activity> front, ClockTag clock) throws Exception {
        front.get().findViewById(R.id.cbWriteToDevice).performClick();
        // The idle lets the press take effect before the tag arrives.
        shadowOf(Looper.getMainLooper()).idle();
        hold(front, clock);
        return latestMessage();
    }

    static void block(ClockTag clock, int block, int word) {
        // The word is stored big-endian: 0x01000100 becomes the bytes 01 00 01 00.
        clock.setBlock(block, new byte[]{(byte) (word >> 24), (byte) (word >> 16), (byte) (word >> 8), (byte) word});
    }

    /** A weekly record word of the 521/522: active, on/off, days (bit 0 = Monday), minutes of day. */
    static int record(boolean on, int days, int minutes) {
        // Bit 31 marks the record active, bit 27 sets it on, days start at bit 20 and minutes at
        // bit 8; record(true, 0b101, 450) = 0x80000000 | 0x08000000 | 0x00500000 | 0x0001C200 =
        // 0x8851C200. Minutes up to 1439 stay below bit 20.
        return 0x80000000 | (on ? 0x08000000 : 0) | days << 20 | minutes << 8;
    }

    /** What a clock's configuration is made of, as the app reads it. */
    static String content(DeviceModel m) {
        // The copy tests compare these strings, so a part of the model left out here is not
        // checked by them.
        return m.getDevice() + " " + m.getRecords() + m.getRecordsSecond() + m.getPrograms() + m.getDateRanges()
                + m.getHolidayDates() + " " + m.getCountryEnum() + "/" + m.getTownCode() + " " + m.getLatDeg() + ":" + m.getLatMin()
                + " " + m.getLongDeg() + ":" + m.getLongMin() + " utc " + m.getUtc() + " " + m.getPower() + m.getPowerSecond()
                + " weekly " + m.isControlModeWeekly() + m.isControlModeWeeklySecond();
    }

    /**
     * Returns the first shown dialog of the type that is still showing, or null.
     */
    static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void readsEveryModelOnTheMainScreen() throws Exception {
        assertTrue("foreground dispatch needs a mutable intent on SDK 31+", (shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(main)).getIntent()).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        // Each entry is the model number followed by the expected output and mode texts; the first
        // two characters give the model.
        String[] out = {"21 OFF Manual", "22 1: ON 1: Auto", "24 ON Manual", "25 OFF Auto", "26 1: ON 1: Manual", "27 1: OFF 1: Auto", "28 OFF Auto", "29 ON Manual"};
        for (String expected : out) {
            int id = Integer.parseInt(expected.substring(0, 2));
            ClockTag clock = new ClockTag(id, 40000 + id);
            boolean on = expected.contains("ON");
            boolean auto = expected.contains("Auto");
            block(clock, 5, id == 22 ? (on ? 0x01000100 : 0) : on ? 0x100 : 0); // outputs (27: block 14)
            block(clock, 4, auto ? (id == 22 ? 0x01000000 : 0x100) : 0); // modes (28: 0x21, 27: 0x4A)
            if (id == 28) {
                block(clock, 0x21, auto ? 0x100 : 0);
                block(clock, 4, 0x200); // battery level 2
            }
            block(clock, 0x4A, id == 27 ? 0x03000000 : 0); // 1: weekly, auto; 2: astronomical, manual
            read(clock);
            assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
            assertEquals("PCZ-5" + id, text(main, R.id.tvDev));
            assertEquals(String.valueOf(40000 + id), text(main, R.id.tvId));
            assertEquals(expected, id + " " + text(main, R.id.tvOut) + " " + text(main, R.id.tvMode));
            // The battery row is shown only for the 528.
            assertEquals(id == 28 ? View.VISIBLE : View.GONE, main.findViewById(R.id.batteryContainer).getVisibility());
            if (id == 27) {
                assertEquals("1: " + main.getString(R.string.mode_weekly) + "2: " + main.getString(R.string.mode_astro),
                        text(main, R.id.tvModeControl) + text(main, R.id.tvModeControlSecond));
            }
        }
        // Model 23 is not supported: the read ends with a toast and the no-data view.
        read(new ClockTag(23, 5));
        assertEquals(main.getString(R.string.device_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainNoDataView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainDataView).getVisibility());

        // a clock held while the one before is still being read: only the later one is shown and kept
        ClockTag first = new ClockTag(21, 2301);
        // The stalled first clock stays in the middle of its read while the second one is read to
        // the end.
        first.stall(true);
        app.newIntent(ClockTag.intentFor(first.getTag()));
        read(new ClockTag(21, 2302));
        first.stall(false);
        // Once released, the first read completes, but what is shown and kept must still be the
        // second clock.
        settle(first);
        assertEquals("2302 2302", text(main, R.id.tvId) + " " + model().getSerialNumber());

        // a clock that does not answer, read by a manager with no listener, gives the read error
        ClockTag silent = new ClockTag(21, 2303);
        // With 0 the clock answers no frame at all.
        silent.leaveAfter(0);
        // A separate manager, built with false and given no listener, handles the intent directly,
        // outside the main screen's own reading.
        new NfcTagManager(main, false).resolveIntent(ClockTag.intentFor(silent.getTag()));
        settle(silent);
        assertEquals(main.getString(R.string.not_read_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinProtected528AsksForThePin() throws Exception {
        ClockTag clock = new ClockTag(28, 2828);
        clock.setPin("1234");
        read(clock);
        Dialog pin = shown(PinDialog.class);
        // Cancelling the PIN counts as a failed read: toast and no-data view.
        pin.findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.not_read_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainNoDataView).getVisibility());

        read(clock);
        pin = shown(PinDialog.class);
        EditText field = pin.findViewById(R.id.etAlias);
        assertEquals(main.getString(R.string.hint_pin), String.valueOf(field.getHint()));
        // A PIN that is too short and a wrong PIN each set an error on the field, and the dialog
        // stays open.
        for (String[] typed : new String[][]{{"12", main.getString(R.string.pin_error)}, {"9999", main.getString(R.string.pin_error_bad)}}) {
            field.setText(typed[0]);
            pin.findViewById(R.id.tvAdd).performClick();
            assertEquals(typed[1], String.valueOf(field.getError()));
        }
        field.setText("1234");
        pin.findViewById(R.id.tvAdd).performClick();
        settle(clock);
        assertEquals("PCZ-528 2828", text(main, R.id.tvDev) + " " + text(main, R.id.tvId));

        ClockTag other = new ClockTag(28, 2829);
        other.setPin("4321");
        // The PIN typed for 2828 does not open a clock with another PIN, so writing to it asks
        // again.
        write(app, other);
        assertNotNull("a clock with another PIN asks for it", shown(PinDialog.class));
    }

    @Test
    public void copiesAClockFromTheMainScreen() throws Exception {
        ClockTag a = new ClockTag(22, 2201);
        // Blocks 12 to 14 hold the three first-channel records, and 262 and 263 hold the second
        // channel's.
        block(a, 12, record(true, 0b0000101, 450));
        block(a, 13, record(false, 0b1100000, 1200));
        block(a, 14, record(true, 0x7F, 60));
        block(a, 262, record(true, 1, 5));
        block(a, 263, record(false, 2, 600));
        block(a, 9, 0x03000200); // channel 1: 3 slots, channel 2: 2 slots
        String was = content(read(a));
        assertEquals(3, model().getRecords().size());
        assertEquals(2, model().getRecordsSecond().size());

        ClockTag b = new ClockTag(22, 2202);
        // Writing to the blank clock b and reading it back must give the same string as clock a.
        assertEquals(main.getString(R.string.save_device_finish), write(app, b));
        assertEquals(was, content(read(b)));

        // the last record, left without days, is blanked in its own slot (pos 3 = block 14), not past it
        model().getRecords().get(2).setDays(new RecordDays());
        assertEquals(main.getString(R.string.save_device_finish), write(app, b));
        assertEquals(2, read(b).getRecords().size());

        // a first record left without days is blanked once: the count ends at the second record, not at an older slot past it
        block(b, 14, record(true, 0x7F, 60));
        model().getRecords().get(0).setDays(new RecordDays());
        assertEquals(main.getString(R.string.save_device_finish), write(app, b));
        assertEquals(1, read(b).getRecords().size());

        // A 522 configuration written to a 521 is refused with this message.
        assertEquals(main.getString(R.string.record_not_for_this_device), write(app, new ClockTag(21, 2203)));
    }

    @Test
    public void writeWithoutSystemInfoIsAFailure() throws Exception {
        read(new ClockTag(21, 2101));
        ClockTag b = new ClockTag(21, 2102);
        b.leaveAfter(2); // answers the password and the inventory, then leaves
        assertEquals(main.getString(R.string.save_device_finish_error), write(app, b));
        ClockTag c = new ClockTag(21, 2103);
        c.refuse(0x01); // answers the inventory with an error
        assertEquals(main.getString(R.string.save_device_finish_error), write(app, c));
    }

    @Test
    public void interruptedWriteContinuesOrStartsAgain() throws Exception {
        ClockTag a = new ClockTag(21, 2111);
        // Five records, alternately on and off, with day bit i and 100 × i minutes; block 9 then
        // says five records.
        for (int i = 0; i < 5; i++) {
            block(a, 12 + i, record(i % 2 == 0, 1 << i, 100 * i));
        }
        block(a, 9, 5 << 8);
        String was = content(read(a));
        // on a blank clock, and on clocks that hold an older program of fewer and of more records
        for (int older : new int[]{0, 3, 8}) {
            for (int answer : new int[]{R.id.tvAdd, R.id.tvCancel}) {
                // Each pass uses a new clock, so the older program and the cut write never carry
                // over from one case to the next.
                ClockTag b = new ClockTag(21, 2112 + older * 2 + answer % 2);
                for (int i = 0; i < older; i++) {
                    block(b, 12 + i, record(true, 0x7F, 10 * i));
                }
                block(b, 9, older << 8);
                // Cut after seven frames, the write fails; with -1 the limit is lifted and the
                // next write of the same tag asks whether to continue.
                b.leaveAfter(7);
                assertEquals(main.getString(R.string.save_device_finish_error), write(app, b));
                b.leaveAfter(-1);
                write(app, b);
                Dialog question = shown(AcceptingDialog.class);
                assertEquals(main.getString(R.string.info_continue_write), ((TextView) question.findViewById(R.id.tvTitle)).getText().toString());
                question.findViewById(answer).performClick();
                settle(b);
                assertEquals(main.getString(R.string.save_device_finish), latestMessage());
                // With either answer, the clock must end up holding a's program in full; the
                // assertion message names the older count and the answer.
                assertEquals(older + " " + answer, was, content(read(b)));
            }
        }
        // cut after some records, then a configuration of fewer records: OK writes it from its first record
        ClockTag c = new ClockTag(21, 2130);
        read(a);
        c.leaveAfter(7);
        assertEquals(main.getString(R.string.save_device_finish_error), write(app, c));
        ClockTag d = new ClockTag(21, 2131);
        block(d, 12, record(true, 0b11, 480));
        block(d, 9, 1 << 8);
        String shorter = content(read(d));
        c.leaveAfter(-1);
        write(app, c);
        shown(AcceptingDialog.class).findViewById(R.id.tvAdd).performClick();
        settle(c);
        assertEquals(main.getString(R.string.save_device_finish), latestMessage());
        assertEquals(shorter, content(read(c)));
    }

    @Test
    public void writesFromEachEditor() throws Exception {
        // Each model is given its own typical blocks, read, opened in its editor, and written to a
        // second clock of the same model.
        for (int id : new int[]{21, 24, 27, 28}) {
            ClockTag a = new ClockTag(id, 5000 + id);
            if (id == 21) {
                block(a, 12, record(true, 0b11, 480));
                block(a, 9, 1 << 8);
            } else if (id == 24) {
                block(a, 34, 1 << 8); // turn-on mode
                block(a, 42, 52 << 8); // latitude degrees
                block(a, 44, 10 << 8); // UTC +1 h
            } else if (id == 27) {
                block(a, 15, 5213 << 16); // latitude 52:13
                block(a, 0x9C, 0x02012C00); // Monday 05:00
            } else {
                block(a, 0x80, 0xC0103C00); // a fixed-time program
            }
            String was = content(read(a));
            ActivityController<Activity> editor = openEditor();
            ClockTag b = new ClockTag(id, 6000 + id);
            // The editor's class name is the assertion message, so a failure shows which editor
            // wrote.
            assertEquals(editor.get().getLocalClassName(), main.getString(R.string.save_device_finish), write(editor, b));
            // The editor is destroyed so the main screen is in front again for the next read.
            editor.pause().stop().destroy();
            assertEquals(was, content(read(b)));
        }
    }

    @Test
    public void aRefusedSettingsBlockFailsTheWrite() throws Exception {
        // an early block each: country (26, through the 525 and 524 writers), UTC (27), UTC (28)
        for (int[] idBlock : new int[][]{{26, 0x20}, {27, 0x11}, {28, 41}}) {
            read(new ClockTag(idBlock[0], 7000 + idBlock[0]));
            ActivityController<Activity> editor = openEditor();
            ClockTag b = new ClockTag(idBlock[0], 7100 + idBlock[0]);
            // The clock refuses writes to this one block, so the whole write must end with the
            // error message.
            b.refuseWritesTo(idBlock[1]);
            assertEquals("PCZ-5" + idBlock[0], main.getString(R.string.save_device_finish_error), write(editor, b));
            editor.pause().stop().destroy();
        }
    }

    /** The editor that Edit on the main screen opens for the clock just read. */
    private ActivityController<Activity> openEditor() throws Exception {
        // Edit starts the editor that fits the model just read; its class is taken from the
        // started intent, so one helper serves every model.
        main.findViewById(R.id.cbEdit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        ActivityController<Activity> editor = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        // The idle lets the editor finish the work it posted while starting, before the write
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }
}
