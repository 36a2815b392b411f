/*
 * Drives the app through Robolectric from the launcher. Each test starts the app, picks a model by
 * its position in the new-configuration spinner, and works its editor through clicks, dialogs and
 * touch events. It then checks the app-wide DeviceModel that model() returns, along with the rows
 * the lists show. Dialogs are reached through ShadowDialog.getLatestDialog, so each helper relies
 * on the click just before it having opened the dialog it reads. settle runs real-time sleeps with
 * looper idling, so posted or delayed UI work finishes before a list is read.
 */
package pl.com.fenvovex.clockprogramer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import antistatic.spinnerwheel.AbstractWheel;
import pl.com.fenvovex.clockprogramer.AppStartTest;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczAstronomyActivity;
import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.ShowData527Activity;
import pl.com.fenvovex.clockprogramer.ShowData528Activity;
import pl.com.fenvovex.clockprogramer.ShowDataActivity;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.views.CustomDatePickerView;
import pl.com.fenvovex.clockprogramer.views.RangeSeekBar;

/** New configuration and the editors of every model, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    // ---- helpers shared with EditorRulesTest ----

    static void settle() throws InterruptedException {
        // The 12 rounds of 15 ms sleep plus an idle looper, about 180 ms in all, let work posted
        // from other threads or delayed in real time run before the caller reads any views.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The editors change this shared model in place, so tests see an edit at once, without any
     * save step.
     */
    static DeviceModel model() {
        return PczConfiguratorApp.getInstance().getDeviceModel();
    }

    /** Main screen: "new configuration", the model at spinner position pos, add; opens the editor it starts. */
    static <T extends Activity> T newConf(MainActivity main, int pos, Class<T> editor) {
        AppStartTest.chooseNewConfiguration(main, pos);
        return open(main, editor);
    }

    static <T extends Activity> T open(Activity from, Class<T> editor) {
        // The intent taken here is the last one `from` started. If nothing was started, next is
        // null and getComponent throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(editor.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(editor, next).setup().get();
    }

    static void pickTime(View timeView, int h, int m) {
        // The click must open a TimePickerDialog. The positive button then delivers the time set
        // by updateTime to the dialog's listener, as a user confirming it would.
        timeView.performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(h, m);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The record dialog opened by add: on/off, end time (if endH >= 0), start time, days, add. */
    static Dialog record(View add, boolean on, int endH, int h, int... dayIds) {
        // The on/off switch is clicked only when `on` is true, so off relies on the dialog's
        // starting state. The end time is set only if endH >= 0, and minutes are always 0.
        add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (on) d.findViewById(R.id.swMode).performClick();
        if (endH >= 0) pickTime(d.findViewById(R.id.tvTimeEnd), endH, 0);
        pickTime(d.findViewById(R.id.tvTime), h, 0);
        // Each click toggles a day box, so passing the same id twice unchecks it.
        for (int id : dayIds) d.findViewById(id).performClick();
        d.findViewById(R.id.tvAdd).performClick();
        // The dialog is returned so a caller can check that it stays open after a rejected add.
        return d;
    }

    /** Start minutes of the records a list shows. */
    static List<Integer> rows(View parent) {
        ListView lv = parent.findViewById(R.id.lvRecords);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            // Header rows and other items that are not RecordModel are skipped, so the list holds
            // records only.
            if (item instanceof RecordModel) out.add(((RecordModel) item).getTimeMinutes());
        }
        return out;
    }

    /** The PCZ-528 program dialog opened by add: Monday, fixed time 06:00, add. */
    static void addMondaySixOClockProgram(View add) {
        add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.chMonday).performClick();
        d.findViewById(R.id.swTime).performClick();
        pickTime(d.findViewById(R.id.tvTime), 6, 0);
        d.findViewById(R.id.tvAdd).performClick();
    }

    /** The row view of the list's record at index i (headers skipped), as the list makes it. */
    static View row(View parent, int i) {
        ListView lv = parent.findViewById(R.id.lvRecords);
        // Adapter positions count the list's header views, so record index i is shown at position
        // i + headers.
        int h = lv.getHeaderViewsCount();
        // A null convertView makes the adapter build a fresh row, whose child views the tests then
        // click.
        return lv.getAdapter().getView(i + h, null, lv);
    }

    static String str(int id) {
        return PczConfiguratorApp.getInstance().getString(id);
    }

    /**
     * Wheel items count from zero: day 15 of June is day item 14 and month item 5. The month is
     * set first because changing the month can clamp the day; a test below moves 31 December to
     * April and gets the 30th.
     */
    static void wheel(Dialog d, int day, int month) {
        ((AbstractWheel) d.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((AbstractWheel) d.findViewById(R.id.day)).setCurrentItem(day - 1);
    }

    private static void touch(View v, int action, float x, long down) {
        // The event sits at the view's vertical centre; every event of one gesture shares the down
        // time passed in.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        // This returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    private static void drag(View v, float from, float to) {
        // The gesture is down, a move to the midpoint, then up, with 10 ms between events, so the
        // view sees one gesture that moves over time. For example, from 400 to 100 passes through
        // 250.
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, from, down);
        SystemClock.sleep(10);
        touch(v, MotionEvent.ACTION_MOVE, (from + to) / 2, down);
        SystemClock.sleep(10);
        touch(v, MotionEvent.ACTION_UP, to, down);
    }

    private static View rangeBar(View seekView) {
        // The search is depth-first and returns the first RangeSeekBar below seekView, or null if
        // there is none.
        ViewGroup g = (ViewGroup) seekView;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof RangeSeekBar) return c;
            if (c instanceof ViewGroup && rangeBar(c) != null) return rangeBar(c);
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void newConfigurationOpensEachModelsEditorOnDefaultsAndEditReopensIt() throws Exception {
        // Spinner positions 0–7 map to the ids at the same index, and editors is parallel to ids,
        // so ids 21, 22 and 29 share ShowDataActivity.
        MainActivity main = AppStartTest.startApp().get();
        int[] ids = {21, 22, 24, 25, 26, 27, 28, 29};
        Class<?>[] editors = {ShowDataActivity.class, ShowDataActivity.class, PczAstronomyActivity.class,
                PczAstronomyActivity.class, PczAstronomyActivity.class, ShowData527Activity.class,
                ShowData528Activity.class, ShowDataActivity.class};
        for (int i = 0; i < ids.length; i++) {
            @SuppressWarnings("unchecked")
            Class<Activity> editor = (Class<Activity>) editors[i];
            main.onBackPressed();
            Activity ed = newConf(main, i, editor);
            assertEquals(ids[i], model().getDeviceId());
            assertEquals("PCZ-5" + ids[i], model().getDevice());
            // Only ids 24 to 28 start with CountryEnum.USER_SETTINGS; the others leave the country
            // null.
            boolean defaults = ids[i] >= 24 && ids[i] <= 28;
            assertEquals(defaults ? CountryEnum.USER_SETTINGS : null, model().getCountryEnum());
            ed.findViewById(R.id.cbBack).performClick();
            assertTrue(ed.isFinishing());
            // This advances the main looper clock by 2 s, so delayed updates of the main screen
            // run before it is checked.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
            assertEquals("PCZ-5" + ids[i], ((TextView) main.findViewById(R.id.tvDev)).getText().toString());
            // Edit must start the same editor class that new configuration started.
            main.findViewById(R.id.cbEdit).performClick();
            open(main, editor);
        }
    }

    /**
     * Works on id 21 (position 0): records are added through the dialog, filtered by day, swipe
     * and time range, then edited and deleted from the list tab.
     */
    @Test
    public void recordsOfPcz521AreAddedFilteredEditedAndDeleted() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        ShowDataActivity a = newConf(main, 0, ShowDataActivity.class);
        View filt = a.findViewById(R.id.recordsDataView1);
        View add = filt.findViewById(R.id.llAddRecord);
        // On at 08:00 on Monday.
        record(add, true, -1, 8, R.id.chMonday);
        record(add, false, -1, 20, R.id.chMonday, R.id.chTuseday); // a second workday takes the working week
        Dialog noDay = record(add, true, -1, 9);
        // A record with no day ticked is refused with a toast, and its dialog stays open.
        assertEquals(str(R.string.error_no_day_checked), ShadowToast.getTextOfLatestToast());
        assertTrue(noDay.isShowing());
        noDay.dismiss();
        List<RecordModel> recs = model().getRecords();
        assertEquals(2, recs.size());
        // Record positions start at 1.
        assertEquals(1, recs.get(0).getPos());
        assertTrue(recs.get(0).isStateOn() && recs.get(0).getDays().isMonday() && !recs.get(0).getDays().isTuesday());
        // 20:00 is 20 * 60 = 1200 minutes. The Monday-and-Tuesday pick covers Friday but not
        // Saturday.
        assertEquals(1200, recs.get(1).getTimeMinutes());
        assertTrue(!recs.get(1).isStateOn() && recs.get(1).getDays().isFriday() && !recs.get(1).getDays().isSaturday());

        // main tab: Monday, the Friday 20:00 still in force first
        filt.findViewById(R.id.tvPn).performClick();
        // The Monday filter shows Friday's 20:00 carried over, then Monday's 08:00 and 20:00:
        // 1200, 480, 1200.
        settle();
        assertEquals(List.of(1200, 480, 1200), rows(filt));
        // swipe left: Tuesday, Monday's 20:00 in force at its start
        ListView lv = filt.findViewById(R.id.lvRecords);
        // Dragging from x = 400 to x = 100 swipes left. Tuesday then shows Monday's 20:00 carried
        // over and its own 20:00.
        drag(lv, 400, 100);
        settle();
        assertEquals(List.of(1200, 1200), rows(filt));
        filt.findViewById(R.id.tvPn).performClick();
        // time range up to 12:00
        View bar = rangeBar(filt.findViewById(R.id.seekView));
        // The right thumb goes from the last pixel to the middle of the bar, so the range ends
        // near 12:00 and only the 08:00 record (480) stays.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        settle();
        assertEquals(List.of(480), rows(filt));

        // list tab, after the settings and programs tabs: all records; edit the second, delete the
        // first, the freed position 1 is reused
        a.findViewById(R.id.tvSettings).performClick();
        // The tabs are passed through in this order before the list tab, which must still show
        // every record sorted by time: 480 and 1200.
        a.findViewById(R.id.tvMain).performClick();
        a.findViewById(R.id.tvList).performClick();
        View list = a.findViewById(R.id.recordsListDataView);
        settle();
        assertEquals(List.of(480, 1200), rows(list));
        row(list, 1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        pickTime(edit.findViewById(R.id.tvTime), 21, 0);
        edit.findViewById(R.id.tvAdd).performClick();
        // The second row is edited to 21:00, which is 1260 minutes, in the model's own order.
        assertEquals(1260, model().getRecords().get(1).getTimeMinutes());
        row(list, 0).findViewById(R.id.ivDel).performClick();
        assertEquals(1, model().getRecords().size());
        // Deleting the record at position 1 frees that number, and the next record added takes it
        // again.
        record(list.findViewById(R.id.llAddRecord), true, -1, 0, R.id.chMonday, R.id.chTuseday, R.id.chSaturday);
        assertEquals(1, model().getRecords().get(1).getPos());
        // the record in force now (stored in another order than listed) is the row scrolled to
        settle();
        // The row flagged isActual must be the position the list smooth-scrolls to.
        ListView listRows = list.findViewById(R.id.lvRecords);
        int marked = -1;
        for (int i = 0; i < listRows.getAdapter().getCount(); i++) {
            if (((RecordModel) listRows.getAdapter().getItem(i)).isActual()) marked = i;
        }
        assertTrue(marked >= 0);
        assertEquals(marked, shadowOf(listRows).getSmoothScrolledPosition());
        a.findViewById(R.id.cbBack).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * At xhdpi the day box label must keep the pixel size of font_small, give or take 0.5, instead
     * of being scaled by density a second time.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void recordDayBoxLabelsKeepTheirPixelSizeOnADenseScreen() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        ShowDataActivity a = newConf(main, 0, ShowDataActivity.class);
        a.findViewById(R.id.recordsDataView1).findViewById(R.id.llAddRecord).performClick();
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.chMonday).findViewById(R.id.tvText);
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.font_small), label.getTextSize(), 0.5f);
    }

    @Test
    public void pcz529RecordsByDateAndPcz522ChannelsKeepTheirOwnRecords() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        // Position 7 is id 29, whose records carry a date picked on wheels instead of weekdays.
        ShowDataActivity a = newConf(main, 7, ShowDataActivity.class);
        View filt = a.findViewById(R.id.recordsDataView1);
        filt.findViewById(R.id.llAddRecord).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        wheel(d, 15, 6);
        pickTime(d.findViewById(R.id.tvTime), 7, 0);
        d.findViewById(R.id.tvAdd).performClick(); // no weekday for 529
        assertEquals(1, model().getRecords().size());
        assertEquals(15, model().getRecords().get(0).getDays().getDay());
        assertEquals(6, model().getRecords().get(0).getDays().getMonth());
        // 31 December, one step on to January, then April: twelve months, and the day becomes the 30th
        filt.findViewById(R.id.llAddRecord).performClick();
        // From 31 December, month item 12 reads back as January, so the month wheel wraps. Item 3
        // is April, and the day drops to 30 because April has no 31st.
        d = ShadowDialog.getLatestDialog();
        wheel(d, 31, 12);
        AbstractWheel month = d.findViewById(R.id.month);
        month.setCurrentItem(12);
        assertEquals(1, ((CustomDatePickerView) d.findViewById(R.id.datePicker)).getMonth());
        month.setCurrentItem(3);
        pickTime(d.findViewById(R.id.tvTime), 8, 0);
        d.findViewById(R.id.tvAdd).performClick();
        assertEquals(30, model().getRecords().get(1).getDays().getDay());
        assertEquals(4, model().getRecords().get(1).getDays().getMonth());
        // Setting the filter's wheels to day item 14 and month item 5 gives 15 June; setting the
        // month is what refilters the list.
        View picker = filt.findViewById(R.id.datePicker);
        ((AbstractWheel) picker.findViewById(R.id.day)).setCurrentItem(14);
        ((AbstractWheel) picker.findViewById(R.id.month)).setCurrentItem(5); // the month wheel alone refilters
        settle();
        // 420 minutes is the 07:00 record of 15 June. The day after (day item 15) shows nothing,
        // since dated records don't carry over.
        assertEquals(List.of(420), rows(filt)); // listed once: no record of a day before carries over
        ((AbstractWheel) picker.findViewById(R.id.day)).setCurrentItem(15);
        settle();
        assertTrue(rows(filt).isEmpty());

        main.onBackPressed();
        // Position 1 is id 22, which has a channel spinner. Records added on channel two go to
        // getRecordsSecond, and channel one's list keeps only its own 08:00 (480).
        a = newConf(main, 1, ShowDataActivity.class);
        filt = a.findViewById(R.id.recordsDataView1);
        Spinner channel = a.findViewById(R.id.spinnerDevice);
        assertEquals(View.VISIBLE, channel.getVisibility());
        record(filt.findViewById(R.id.llAddRecord), true, -1, 8, R.id.chSunday);
        channel.setSelection(1);
        settle();
        assertTrue(rows(filt).isEmpty());
        record(filt.findViewById(R.id.llAddRecord), false, -1, 10, R.id.chSunday);
        record(filt.findViewById(R.id.llAddRecord), true, -1, 11, R.id.chSunday);
        assertEquals(1, model().getRecords().size());
        assertEquals(2, model().getRecordsSecond().size());
        channel.setSelection(0);
        settle();
        a.findViewById(R.id.tvList).performClick();
        settle();
        assertEquals(List.of(480), rows(a.findViewById(R.id.recordsListDataView)));
    }

    @Test
    public void astronomySettingsOfPcz526AreKeptInTheModelOnBack() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        // Position 4 is id 26, an astronomy editor. Every change is checked only after back, once
        // it has been written into the model.
        PczAstronomyActivity a = newConf(main, 4, PczAstronomyActivity.class);
        settle();
        View on = a.findViewById(R.id.astronomyTurnOn);
        View off = a.findViewById(R.id.astronomyTurnOff);
        ((Spinner) on.findViewById(R.id.astronomySpinnerTurn)).setSelection(2);
        // Spinner position 2 is expected as OnMode.USER, and the unit switch gives MINUTES, which
        // the value dialog's unit label shows.
        on.findViewById(R.id.astronomySwUnit).performClick(); // minutes
        on.findViewById(R.id.astronomyDiffTurn).performClick();
        Dialog value = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.astronomy_main_info_unit_min), ((TextView) value.findViewById(R.id.dialogValueUnit)).getText().toString());
        ((AbstractWheel) value.findViewById(R.id.valuePicker)).setCurrentItem(180 - 45); // -45 min
        // Wheel items run from −180 upward, so item 135 is 135 − 180 = −45.
        value.findViewById(R.id.tvAdd).performClick();
        ((Spinner) off.findViewById(R.id.astronomySpinnerTurn)).setSelection(3);
        // Spinner position 3 is expected as NIGHT_BREAK; the 23:30 break start is stored as P2Off
        // = 23 * 60 + 30 = 1410.
        pickTime(off.findViewById(R.id.changingPowerBreak).findViewById(R.id.breakStart), 23, 30);
        // The 01:15 break start is stored as P1Off = 1 * 60 + 15 = 75.
        pickTime(on.findViewById(R.id.changingBreak).findViewById(R.id.breakStart), 1, 15); // night break
        // second channel
        ((Spinner) a.findViewById(R.id.astronomyChannels)).setSelection(1);
        ((Spinner) on.findViewById(R.id.astronomySpinnerTurn)).setSelection(1);
        // settings page
        a.findViewById(R.id.astronomySettingsTvTitle).performClick();
        settle();
        View settings = a.findViewById(R.id.astronomySettings);
        settings.findViewById(R.id.cbContrast).performClick();
        a.findViewById(R.id.cbBack).performClick();
        assertTrue(a.isFinishing());

        DeviceModel m = model();
        assertEquals(OnMode.USER, m.getPower().getOnMode());
        assertEquals(OnOffModeUnit.MINUTES, m.getPower().getOnModeUnit());
        assertEquals(-45, m.getPower().getOnValue());
        assertEquals(OffMode.NIGHT_BREAK, m.getPower().getOffMode());
        assertEquals(23 * 60 + 30, m.getPower().getP2Off());
        assertEquals(75, m.getPower().getP1Off());
        // Turn-on spinner position 1, picked on channel two, must land in getPowerSecond as
        // TWILIGHT.
        assertEquals(OnMode.TWILIGHT, m.getPowerSecond().getOnMode());
        assertTrue(m.isSetContrast());
    }

    @Test
    public void astronomyEditAfterRotationIsKeptInTheModelOnBack() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        AppStartTest.chooseNewConfiguration(main, 4);
        org.robolectric.android.controller.ActivityController<PczAstronomyActivity> c =
                Robolectric.buildActivity(PczAstronomyActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        // recreate rebuilds the activity as a rotation does. An edit made after it must still
        // reach the model on back.
        c.recreate();
        settle();
        PczAstronomyActivity a = c.get();
        ((Spinner) a.findViewById(R.id.astronomyTurnOn).findViewById(R.id.astronomySpinnerTurn)).setSelection(2);
        a.findViewById(R.id.cbBack).performClick();
        assertEquals(OnMode.USER, model().getPower().getOnMode());
    }

    @Test
    public void pcz527WeeklyAstroDaysExceptionsAndChannels() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        // Position 5 is id 27. Here a Monday-and-Tuesday pick stays two days and is not widened
        // into a working week.
        ShowData527Activity a = newConf(main, 5, ShowData527Activity.class);
        settle();
        View filt = a.findViewById(R.id.recordsDataView1);
        record(filt.findViewById(R.id.llAddRecord), true, -1, 7, R.id.chMonday);
        record(filt.findViewById(R.id.llAddRecord), false, -1, 19, R.id.chMonday, R.id.chTuseday);
        assertEquals(2, model().getRecords().size());
        assertFalse(model().getRecords().get(1).getDays().isWednesday()); // 527 days are independent
        while (model().getRecords().size() < 100) model().getRecords().add(model().getRecords().get(0));
        // The record list is filled up to 100 with copies of the first record; at 100, add shows
        // the too-many toast instead of a dialog.
        filt.findViewById(R.id.llAddRecord).performClick();
        assertEquals(str(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());

        // channel 1 to astro in the settings: the astro tab replaces the weekly one
        a.findViewById(R.id.tvSettings).performClick();
        // The mode-control switch turns channel one to astro: the weekly tab is hidden and the
        // astro tab is shown.
        a.findViewById(R.id.swModeControl).performClick();
        assertFalse(model().isControlModeWeekly());
        assertEquals(View.GONE, a.findViewById(R.id.tab1Container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab2Container).getVisibility());
        a.findViewById(R.id.tvList).performClick();
        View astro = a.findViewById(R.id.astroDataView);
        assertEquals(View.VISIBLE, astro.getVisibility());
        // The settings tab hides the astro view, and the list tab shows it again with the settings
        // view GONE.
        a.findViewById(R.id.tvSettings).performClick(); // the settings tab shows alone
        assertEquals(View.GONE, astro.getVisibility());
        a.findViewById(R.id.tvList).performClick();
        assertEquals(View.VISIBLE, astro.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.settingsDataView1).getVisibility());

        // days: Tuesday's turn-on break start is kept when another day is picked
        astro.findViewById(R.id.tab2Container).performClick();
        // A break start set on Tuesday must survive picking Wednesday: 06:30 is stored as 6 * 60 +
        // 30 = 390 at index 2.
        View days = astro.findViewById(R.id.astroDataDaysView);
        days.findViewById(R.id.tvWt).performClick();
        pickTime(days.findViewById(R.id.astronomyTurnOn).findViewById(R.id.changingPowerBreak).findViewById(R.id.breakStart), 6, 30);
        days.findViewById(R.id.tvSr).performClick();
        assertEquals(390, model().getDaysPower().get(2).getP1On());

        // exceptions: two added (the later date first), one edited, one deleted
        astro.findViewById(R.id.tab3Container).performClick();
        // The first exception is 10 May, 08:00–10:00; the second is 1 March, 12:00–13:00. The
        // model keeps the order they were added, and the list sorts by date.
        View ex = astro.findViewById(R.id.astroDataExceptionView);
        View exAdd = ex.findViewById(R.id.llAddRecord);
        exAdd.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        wheel(d, 10, 5);
        pickTime(d.findViewById(R.id.tvTimeEnd), 10, 0);
        pickTime(d.findViewById(R.id.tvTime), 8, 0);
        d.findViewById(R.id.tvAdd).performClick();
        exAdd.performClick();
        d = ShadowDialog.getLatestDialog();
        wheel(d, 1, 3);
        pickTime(d.findViewById(R.id.tvTimeEnd), 13, 0);
        pickTime(d.findViewById(R.id.tvTime), 12, 0);
        d.findViewById(R.id.tvAdd).performClick();
        List<RecordModel> exc = model().getExceptionChn1();
        assertEquals(2, exc.size());
        assertEquals(600, exc.get(0).getTimeEndMinutes());
        assertEquals(List.of(720, 480), rows(ex)); // sorted by date
        // Row 1 is the May exception. Editing only its start time to 09:00 (540) keeps the end
        // time at 600.
        row(ex, 1).performClick();
        d = ShadowDialog.getLatestDialog();
        pickTime(d.findViewById(R.id.tvTime), 9, 0);
        d.findViewById(R.id.tvAdd).performClick();
        assertEquals(540, exc.get(0).getTimeMinutes());
        assertEquals(600, exc.get(0).getTimeEndMinutes());
        // Deleting row 0 removes the March exception and leaves May.
        row(ex, 0).findViewById(R.id.ivDel).performClick();
        assertEquals(1, exc.size());
        assertEquals(5, exc.get(0).getDays().getMonth());
        assertEquals(List.of(540), rows(ex));
        while (exc.size() < 10) exc.add(exc.get(0));
        // Ten exceptions is the limit: add then shows the too-many toast.
        exAdd.performClick();
        assertEquals(str(R.string.add_exception_to_much), ShadowToast.getTextOfLatestToast());

        // channel 2 is still weekly, with its own (empty) lists
        ((Spinner) a.findViewById(R.id.spinnerDevice)).setSelection(1);
        settle();
        // Switching the channel spinner to its second entry sets the app's channel to TWO. That
        // channel is still weekly, with empty lists.
        assertEquals(PczConfiguratorApp.Channel.TWO, PczConfiguratorApp.getInstance().getChannel());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab1Container).getVisibility());
        assertTrue(rows(filt).isEmpty());
        a.findViewById(R.id.cbBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pcz528ProgramsFreeDaysStatisticsAndSettings() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        main.onBackPressed();
        // Position 6 is id 28. The statistics are preset to 300 minutes in all and 120 in month
        // index 2 before their tab is opened.
        ShowData528Activity a = newConf(main, 6, ShowData528Activity.class);
        model().getStatistic().all = 300;
        model().getStatistic().months.set(2, 120);
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(R.id.sliding_tabs);
        settle();
        // programs: a fixed-time one and an astronomical one
        View progAdd = a.findViewById(R.id.llAddRecord);
        addMondaySixOClockProgram(progAdd);
        Dialog d;
        progAdd.performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.chSunday).performClick();
        ((Spinner) d.findViewById(R.id.astronomySpinnerTurn)).setSelection(1);
        // The Sunday program is astronomical: spinner position 1 and one plus step are stored as
        // timePoint 1 and timeCorrect 1.
        d.findViewById(R.id.btnPlus).performClick();
        d.findViewById(R.id.tvAdd).performClick();
        assertEquals(2, model().getPrograms().size());
        // The fixed-time Monday program is stored as 360 minutes (06:00) with typeTimeOfExecution
        // true.
        assertEquals(360, model().getPrograms().get(0).timeMinutes);
        assertTrue(model().getPrograms().get(0).typeTimeOfExecution);
        assertEquals(1, model().getPrograms().get(1).timePoint);
        assertEquals(1, model().getPrograms().get(1).timeCorrect);
        // an equal program is skipped in the list and the model alike, so a row deletes its own program
        addMondaySixOClockProgram(progAdd);
        assertEquals(2, model().getPrograms().size());
        row(a.getSupportFragmentManager().findFragmentByTag("f0").getView(), 0).findViewById(R.id.ivDel).performClick();
        assertEquals(1, model().getPrograms().get(0).timePoint);
        addMondaySixOClockProgram(progAdd);
        // Editing row 1 and then pressing cancel must leave its 360 minutes unchanged.
        row(a.getSupportFragmentManager().findFragmentByTag("f0").getView(), 1).performClick(); // an edit cancelled keeps the program
        d = ShadowDialog.getLatestDialog();
        pickTime(d.findViewById(R.id.tvTime), 7, 0);
        d.findViewById(R.id.tvCancel).performClick();
        assertEquals(360, model().getPrograms().get(1).timeMinutes);

        // free days: two added, one edited, one deleted
        tabs.getTabAt(2).select();
        // The fragment tags f0, f2, f3 and f5 carry the index of the selected tab.
        settle();
        View free = a.getSupportFragmentManager().findFragmentByTag("f2").getView();
        for (int[] date : new int[][]{{24, 12}, {1, 5}}) {
            free.findViewById(R.id.llAddRecord).performClick();
            d = ShadowDialog.getLatestDialog();
            wheel(d, date[0], date[1]);
            d.findViewById(R.id.tvAdd).performClick();
        }
        assertEquals(2, model().getHolidayDates().size());
        // The list sorts dates, so 1 May is row 0, while the model keeps 24 December first.
        // Editing it to 3 May keeps that order in the model.
        row(free, 0).performClick(); // 1 May, first in the sorted list
        d = ShadowDialog.getLatestDialog();
        wheel(d, 3, 5);
        d.findViewById(R.id.tvAdd).performClick();
        assertEquals(2, model().getHolidayDates().size());
        assertEquals(24, model().getHolidayDates().get(0).day);
        assertEquals(3, model().getHolidayDates().get(1).day);
        // Row 0 is now 3 May; deleting it leaves 24 December alone.
        row(free, 0).findViewById(R.id.ivDel).performClick(); // 3 May
        assertEquals(1, model().getHolidayDates().size());
        assertEquals(24, model().getHolidayDates().get(0).day);
        row(free, 0).performClick(); // an edit cancelled keeps the date
        d = ShadowDialog.getLatestDialog();
        wheel(d, 26, 12);
        d.findViewById(R.id.tvCancel).performClick();
        assertEquals(24, model().getHolidayDates().get(0).day);

        // statistics
        tabs.getTabAt(3).select();
        // 300 minutes shows as "5 h 0 min", and the chart has 12 entries, one per month.
        settle();
        View stat = a.getSupportFragmentManager().findFragmentByTag("f3").getView();
        assertEquals("5 h 0 min", ((TextView) stat.findViewById(R.id.statistic_tv_all)).getText().toString());
        com.github.mikephil.charting.charts.BarChart chart = stat.findViewById(R.id.chart);
        assertEquals(12, chart.getData().getDataSets().get(0).getEntryCount());

        // settings: PIN (4 characters), DST
        tabs.getTabAt(5).select();
        // A 2-character PIN is refused and the dialog stays open; "1234" is accepted.
        settle();
        View set = a.getSupportFragmentManager().findFragmentByTag("f5").getView();
        set.findViewById(R.id.ivPinEdit).performClick();
        d = ShadowDialog.getLatestDialog();
        EditText pin = d.findViewById(R.id.etAlias);
        pin.setText("12");
        d.findViewById(R.id.tvAdd).performClick();
        assertTrue(d.isShowing());
        pin.setText("1234");
        d.findViewById(R.id.tvAdd).performClick();
        // work time confirmed with no number: the dialog stays open
        set.findViewById(R.id.ivWorkingTimeEdit).performClick();
        // An empty work time is refused and keeps the dialog open, so it is dismissed by hand.
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etAlias)).setText("");
        d.findViewById(R.id.tvAdd).performClick();
        assertTrue(d.isShowing());
        d.dismiss();
        set.findViewById(R.id.cbPin).performClick();
        set.findViewById(R.id.cbDst).performClick();
        set.findViewById(R.id.swDst).performClick();
        a.findViewById(R.id.cbBack).performClick();
        assertTrue(a.isFinishing());
        // reopened, its settings page shown and closed again: the PIN stays
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        main.findViewById(R.id.cbEdit).performClick();
        a = open(main, ShowData528Activity.class);
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.sliding_tabs)).getTabAt(5).select();
        settle();
        a.findViewById(R.id.cbBack).performClick();
        assertTrue(model().isPin());
        assertEquals(pl.com.fenvovex.clockprogramer.converter.utils.PinUtils.hashPin("1234"), model().getPin());
        assertTrue(model().isAutomaticTimeMode() && model().isAutomaticTime());
    }
}
