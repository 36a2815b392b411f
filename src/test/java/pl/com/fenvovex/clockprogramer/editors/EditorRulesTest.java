/*
 * Robolectric tests that start the app, open an editor through the shared helpers of
 * EditorJobsTest, drive its views with clicks and dialogs, and then check the app-wide DeviceModel
 * that model() returns. The settings test writes values through the settings view, then reopens
 * the editor to see that its check boxes are rebuilt from the model. The swapper test walks the
 * astronomy activity's fragment stack down to its root. The exception test builds raw blocks,
 * encodes them into a model, binds that model to the main data panel and edits its exceptions
 * list. The last test sets a model directly on the application and polls for its free channel-1
 * positions.
 */
package pl.com.fenvovex.clockprogramer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.model;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.newConf;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.open;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.pickTime;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.row;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.rows;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.settle;
import static pl.com.fenvovex.clockprogramer.editors.EditorJobsTest.wheel;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.com.fenvovex.clockprogramer.AppStartTest;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczAstronomyActivity;
import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.ShowData527Activity;
import pl.com.fenvovex.clockprogramer.ShowDataActivity;
import pl.com.fenvovex.clockprogramer.converter.Pcz527ModelEncoder;
import pl.com.fenvovex.clockprogramer.fragments.AstronomyMainPagerFragment;
import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.views.MainDataView;

/** The settings view, the fragment swapper, and the rules the editors rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Test
    public void settingsViewSetBoxesDecideWhatIsWrittenAndAreRestoredOnEdit() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        ShowDataActivity a = newConf(main, 1, ShowDataActivity.class); // PCZ-522: two channels
        a.findViewById(R.id.tvSettings).performClick();
        View s = a.findViewById(R.id.settingsDataView1);
        // Two pluses and one minus leave the correction at 1, and the long-click dialog opens with
        // that value as its text.
        s.findViewById(R.id.btnPlus).performClick();
        s.findViewById(R.id.btnPlus).performClick();
        s.findViewById(R.id.btnMinus).performClick();
        // The long click on the correction seek view opens the typed-value dialog: "x" is refused
        // and keeps it open, while "-7" is accepted and closes it.
        s.findViewById(R.id.seekViewCorrect).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText value = d.findViewById(R.id.etAlias);
        assertEquals("1", value.getText().toString());
        value.setText("x");
        d.findViewById(R.id.tvAdd).performClick();
        assertTrue(d.isShowing()); // wrong data
        value.setText("-7");
        d.findViewById(R.id.tvAdd).performClick();
        assertFalse(d.isShowing());
        // Each click flips one switch or box once. cbCorrectTime is not in this list, and the
        // model later reports isSetCorrectTime false even though the correction value itself
        // changed to -7.
        for (int id : new int[]{R.id.swTime, R.id.cbTime, R.id.cbActualDate, R.id.swMode, R.id.cbMode,
                R.id.swModeSecond, R.id.cbContrast}) {
            s.findViewById(id).performClick();
        }
        assertTrue(((CheckBox) s.findViewById(R.id.cbModeSecond)).isChecked()); // follows cbMode
        // The model is checked only after cbBack has left the editor.
        a.findViewById(R.id.cbBack).performClick();

        DeviceModel m = model();
        assertEquals(-7, m.getCorrectionTime());
        assertFalse(m.isSetCorrectTime());
        assertTrue(m.isSummer() && m.isSetTimeMode() && m.isSetActullDate());
        assertTrue(m.isManualMode() && m.isSetMode() && m.isManualModeSecond() && m.isSetModeSecond());
        assertTrue(m.isSetContrast());

        // cbEdit reopens the editor on the same model, so the boxes seen below must be restored
        // from the values stored above, not from view state.
        main.findViewById(R.id.cbEdit).performClick();
        a = open(main, ShowDataActivity.class);
        s = a.findViewById(R.id.settingsDataView1);
        assertTrue(((CheckBox) s.findViewById(R.id.cbTime)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.cbActualDate)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.cbCorrectTime)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.cbContrast)).isChecked());
    }

    @Test
    public void fragmentSwapperShowsMainScreenPassesResultAndClosesAtRoot() throws Exception {
        MainActivity main = AppStartTest.startApp().get();
        PczAstronomyActivity a = newConf(main, 2, PczAstronomyActivity.class);
        settle();
        FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.fragmentContent) instanceof AstronomyMainPagerFragment);
        a.findViewById(R.id.astronomyCityChange).performClick();
        settle();
        assertTrue(fm.findFragmentById(R.id.fragmentContent) instanceof AstronomySearchCityFragment);
        // The UTC value is set on the model while the city search fragment is on top. After going
        // back, the pager shows the stored 20 as "2.0", one tenth of it.
        model().setUtc(20);
        // The first back pops the search fragment and keeps the activity open. The second back,
        // with only the root fragment left, finishes the activity.
        a.onBackPressed();
        settle();
        assertTrue(fm.findFragmentById(R.id.fragmentContent) instanceof AstronomyMainPagerFragment);
        assertEquals("2.0", ((TextView) a.findViewById(R.id.astronomyUtc)).getText().toString()); // result below
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void exceptionsReadFromAClockAreNumberedSoEachIsEditedAndDeletedAlone() throws Exception {
        // There are 512 empty four-byte blocks, and only the exception slots filled below carry
        // data.
        List<byte[]> blocks = new ArrayList<>();
        for (int i = 0; i < 512; i++) blocks.add(new byte[4]);
        int[][] ex = {{7, 4, 480, 60}, {3, 2, 600, 30}}; // month, day, start, duration
        // For exception i, block 76+i holds the month and day, block 116+i holds the start minutes
        // as a high byte then a low byte (480 gives 1 and 0xE0), and block 136+i holds the
        // duration in its second byte.
        for (int i = 0; i < ex.length; i++) {
            blocks.set(76 + i, new byte[]{(byte) ex[i][0], (byte) ex[i][1], 0, 0});
            blocks.set(116 + i, new byte[]{(byte) (ex[i][2] >> 8), (byte) ex[i][2], 0, 0});
            blocks.set(136 + i, new byte[]{0, (byte) ex[i][3], 0, 0});
        }
        DeviceModel read = new DeviceModel();
        read.setDeviceId(27);
        read.setDefaultValue();
        read.setDevice("PCZ-527");
        // Encoding numbers the exceptions from 1 in the order of their blocks, which the next two
        // asserts check.
        new Pcz527ModelEncoder().encode(read, blocks);
        assertEquals(1, read.getExceptionChn1().get(0).getPos());
        assertEquals(2, read.getExceptionChn1().get(1).getPos());
        read.setControlModeWeekly(false);

        MainActivity main = AppStartTest.startApp().get();
        ((MainDataView) main.findViewById(R.id.mainDataView)).bindData(read, true);
        main.findViewById(R.id.cbEdit).performClick();
        ShowData527Activity a = open(main, ShowData527Activity.class);
        settle();
        View exv = a.findViewById(R.id.astroDataExceptionView);
        // rows lists each shown exception's start minutes: 480 is 8:00 and 600 is 10:00, in read
        // order.
        assertEquals(List.of(480, 600), rows(exv));
        row(exv, 0).findViewById(R.id.ivDel).performClick(); // 4 July
        List<RecordModel> exc = model().getExceptionChn1();
        assertEquals(1, exc.size());
        assertEquals(600, exc.get(0).getTimeMinutes());
        assertEquals(List.of(600), rows(exv));
        // a new exception takes the freed position, not one already held
        exv.findViewById(R.id.llAddRecord).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The end time is picked before the start, so the start of 11:00 (660 minutes) is checked
        // against an end that is already 12:00.
        wheel(d, 9, 9);
        pickTime(d.findViewById(R.id.tvTimeEnd), 12, 0);
        pickTime(d.findViewById(R.id.tvTime), 11, 0);
        d.findViewById(R.id.tvAdd).performClick();
        // After one delete and one add, the positions are exactly 1 and 2. The freed position 1
        // was reused, and position 2, still held by the 2 March exception, was not given out
        // twice.
        Set<Integer> pos = new HashSet<>();
        for (RecordModel r : exc) pos.add(r.getPos());
        assertEquals(Set.of(1, 2), pos);
        row(exv, 0).performClick(); // 2 March: end time kept, a start before it accepted
        d = ShadowDialog.getLatestDialog();
        pickTime(d.findViewById(R.id.tvTime), 8, 30);
        d.findViewById(R.id.tvAdd).performClick();
        // 8:30 is 510 minutes. The end stays at 630, which is the old start of 600 plus its 30
        // minutes, and the added exception at 660 stays second.
        assertEquals(510, exc.get(0).getTimeMinutes());
        assertEquals(630, exc.get(0).getTimeEndMinutes());
        assertEquals(660, exc.get(1).getTimeMinutes());
    }

    @Test
    public void loadedModelWithFirstSlotsEmptyOffersPositionOneFirst() throws Exception {
        // Records are placed only at positions 3 and 5, so the positions expected free are 1, 2
        // and 4.
        DeviceModel loaded = new DeviceModel();
        loaded.setDeviceId(21);
        for (int pos : new int[]{3, 5}) {
            RecordDays days = new RecordDays();
            days.setMonday(true);
            RecordModel r = new RecordModel(true, 60 * pos, days, false, true);
            r.setPos(pos);
            loaded.getRecords().add(r);
        }
        PczConfiguratorApp.setDeviceModel(loaded);
        // The free list can still be filling after setDeviceModel returns, so the loop polls up to
        // 100 times at 20 ms until it holds three entries.
        List<String> free = PczConfiguratorApp.getInstance().getDelPosChannel1();
        for (int i = 0; i < 100 && free.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, PczConfiguratorApp.getInstance().getFirstItemForChannel1());
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "4")), new HashSet<>(free));
    }
}
