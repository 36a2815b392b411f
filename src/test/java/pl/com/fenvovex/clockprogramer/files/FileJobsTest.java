/*
 * Robolectric tests that drive the app's file jobs through its screens, starting either from a
 * fresh app start or from files written directly with FileMenager. A @Before step points external
 * storage at a fresh root, empties the app's storage tree and grants location, so each test sees
 * only the files it makes itself. Tests click buttons, fill the name and alias dialogs, build
 * FileListActivity from the intent the main screen started, and then check files on disk, toasts,
 * alert messages and the main data panel. Shared helpers wait by sleeping and idling the main
 * looper in 20 ms steps, because saving, reading a clock and the launcher finish after the click
 * that starts them.
 */
package pl.com.fenvovex.clockprogramer.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import clockstandin.ClockTag;
import pl.com.fenvovex.clockprogramer.AppStartTest;
import pl.com.fenvovex.clockprogramer.FileListActivity;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.ShowData528Activity;
import pl.com.fenvovex.clockprogramer.ShowDataActivity;
import pl.com.fenvovex.clockprogramer.SplashScreenActivity;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;
import pl.com.fenvovex.clockprogramer.views.FileChildRowView;
import pl.com.fenvovex.clockprogramer.views.FileGroupRowView;

/** The file jobs (save, open, delete, share, backup, alias, open from another app, instructions), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * These hold the controller and activity of the current main screen. They are replaced by
     * start and by the launcher test, and used by read, newConfiguration and openList.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;

    @Before
    public void emptyStorage() {
        // On a phone getExternalFilesDir stays the same while FileMenager keeps it; Robolectric gives each test a new one
        File external = new File(FileMenager.PATH_TO_SD).getParentFile();
        // Four getParentFile steps above PATH_TO_SD reach the directory set as public storage. The
        // tree under PATH_TO_SD is then removed so no file made by an earlier test remains.
        ShadowEnvironment.setExternalStoragePublicDirectory(external.getParentFile().getParentFile().getParentFile().toPath());
        deleteTree(new File(FileMenager.PATH_TO_SD));
        // location granted, so the editors ask nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void saveAsksNameAndWritesConfOfModel() throws Exception {
        start(false);
        // each editor, reached by "new configuration": 521 ShowData, 527, 528, 524 astronomy
        String[][] editors = {{"0", "PCZ-521", "first"}, {"5", "PCZ-527", "second"}, {"6", "PCZ-528", "third"}, {"2", "PCZ-524", "fourth"}};
        for (String[] e : editors) {
            Intent editor = newConfiguration(Integer.parseInt(e[0]));
            // The activity class is read from the started intent, so one loop builds whichever
            // editor each position opens.
            Activity ed = Robolectric.buildActivity(Class.forName(editor.getComponent().getClassName()).asSubclass(Activity.class), editor).setup().get();
            idle();
            if (ed instanceof ShowData528Activity) { // its settings page is made when its tab is chosen
                ((TabLayout) ed.findViewById(R.id.sliding_tabs)).getTabAt(5).select();
                idle();
            }
            ed.findViewById(R.id.cbContrast).performClick(); // on the Settings tab
            // Contrast was switched on just before saving, so reading the file back with
            // isSetContrast true shows the file holds the editor's edited model.
            saveAs(ed, e[2], R.string.save_file_finish);
            String path = FileMenager.PATH_TO_CONF + "/" + e[1] + "/" + e[2] + ".pcz";
            assertTrue(e[1], FileMenager.getConfFromFile(path).isSetContrast());
            ed.finish();
            main.onBackPressed();
        }
        // the main screen's data panel, once with a name the file system refuses
        newConfiguration(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
        // A 300-character name is refused when writing, so the error message shows and the name
        // dialog stays open. The good name is then saved through a fresh dialog.
        saveAs(main, "x".repeat(300), R.string.save_file_finish_error);
        saveAs(main, "kitchen", R.string.save_file_finish);
        // A save from the main data panel follows the same layout as the editors: PATH_TO_CONF,
        // then the model folder, then the name with .pcz.
        assertTrue(new File(FileMenager.PATH_TO_CONF + "/PCZ-521/kitchen.pcz").isFile());
    }

    @Test
    public void openListsByFolderAndTapLoadsIntoDataPanel() throws Exception {
        // There are two configurations for one model and one for another, plus two files in the
        // first folder that do not load as configurations: raw text and a serialized String.
        saveConf(21, "PCZ-521", "111", "kitchen");
        saveConf(21, "PCZ-521", "111", "hall");
        saveConf(28, "PCZ-528", "222", "garage");
        Files.write(new File(FileMenager.PATH_TO_CONF + "/PCZ-521/notes.pcz").toPath(), "not a configuration".getBytes());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FileMenager.PATH_TO_CONF + "/PCZ-521/words.pcz"))) {
            out.writeObject("not a configuration");
        }
        // Backups are grouped by serial number, so the backup list shows 111 and 222 while the
        // configuration list shows the model folders.
        FileMenager.createBackupToFile(RuntimeEnvironment.getApplication(), model(21, "PCZ-521", "111"));
        FileMenager.createBackupToFile(RuntimeEnvironment.getApplication(), model(28, "PCZ-528", "222"));
        start(false);

        FileListActivity list = openList(main.findViewById(R.id.mainNoDataView), R.id.cbMyDevice);
        assertEquals(Arrays.asList("111", "222"), groups(list));
        list = openList(main.findViewById(R.id.mainNoDataView), R.id.cbOpenCOnf);
        assertEquals(Arrays.asList("PCZ-521", "PCZ-528"), groups(list));
        // a file that is not a configuration: toast, the list stays
        row(list, 0, "notes").performClick();
        assertEquals(main.getString(R.string.error_open_file), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // The toast is reset so that the next assert proves "words" raised its own error toast and
        // is not reading the earlier one.
        ShadowToast.reset();
        row(list, 0, "words").performClick();
        assertEquals(main.getString(R.string.error_open_file), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        row(list, 0, "hall").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        // The list's result is passed back to the main screen through receiveResult, which makes
        // the main screen load the chosen file.
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
        assertEquals("PCZ-521", text(main, R.id.tvDev));
        assertEquals("111", text(main, R.id.tvId));

        // from the data panel the lists are filtered by the model (configurations) and the clock (backups)
        View data = main.findViewById(R.id.mainDataView);
        // With a file loaded, each list shows only the group matching the loaded model
        // (configurations) or serial (backups), so one group each.
        assertEquals(Arrays.asList("PCZ-521"), groups(openList(data, R.id.cbreadFromFile)));
        assertEquals(Arrays.asList("111"), groups(openList(data, R.id.cbBuckap)));
        // the editor opens the loaded file
        data.findViewById(R.id.cbEdit).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDataActivity.class.getName(), editor.getComponent().getClassName());
        // Setting up the editor from the started intent leaves the app-wide model carrying the
        // loaded file's serial.
        Robolectric.buildActivity(ShowDataActivity.class, editor).setup();
        assertEquals("111", PczConfiguratorApp.getInstance().getDeviceModel().getSerialNumber());
    }

    @Test
    public void deleteFileOrFolderAfterConfirming() throws Exception {
        saveConf(21, "PCZ-521", "111", "kitchen");
        saveConf(21, "PCZ-521", "111", "hall");
        saveConf(28, "PCZ-528", "222", "garage");
        start(false);
        FileListActivity list = openList(main.findViewById(R.id.mainNoDataView), R.id.cbOpenCOnf);
        ExpandableListView elv = list.findViewById(R.id.elvFileList);

        // Cancel keeps the file. The second attempt confirms with tvAdd, the file is deleted, and
        // the first group drops to one child.
        row(list, 0, "kitchen").findViewById(R.id.ivDel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.del_accepting_info_conf), text(ask, R.id.tvTitle));
        ask.findViewById(R.id.tvCancel).performClick();
        assertTrue(new File(FileMenager.PATH_TO_CONF + "/PCZ-521/kitchen.pcz").exists());
        row(list, 0, "kitchen").findViewById(R.id.ivDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAdd).performClick();
        assertFalse(new File(FileMenager.PATH_TO_CONF + "/PCZ-521/kitchen.pcz").exists());
        assertEquals(1, elv.getExpandableListAdapter().getChildrenCount(0));
        assertNotNull(row(list, 0, "hall"));

        // Deleting a group asks with a different title and removes the whole model folder along
        // with its group in the list.
        groupRow(list, "PCZ-528").findViewById(R.id.ivDel).performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.del_accepting_info), text(ask, R.id.tvTitle));
        ask.findViewById(R.id.tvAdd).performClick();
        assertFalse(new File(FileMenager.PATH_TO_CONF + "/PCZ-528").exists());
        assertEquals(Arrays.asList("PCZ-521"), groups(list));
    }

    @Test
    public void shareSendsFileProviderUriThroughChooser() throws Exception {
        saveConf(21, "PCZ-521", "111", "kitchen");
        saveConf(28, "PCZ-528", "222", "garage");
        start(false);
        FileListActivity list = openList(main.findViewById(R.id.mainNoDataView), R.id.cbOpenCOnf);
        // Each row gives the sorted group index, the file name without extension, and its folder.
        String[][] files = {{"0", "kitchen", "PCZ-521"}, {"1", "garage", "PCZ-528"}};
        for (String[] f : files) {
            row(list, Integer.parseInt(f[0]), f[1]).findViewById(R.id.ivShare).performClick();
            Intent chooser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(list.getString(R.string.send_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            // The file is carried as a content URI under the app's provider authority, wrapped in
            // a SEND intent inside the chooser.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("pl.com.fenvovex.clockprogramer.provider", uri.getAuthority());
            // Querying the URI through the resolver shows the provider answers with the file's
            // name and a size equal to the file on disk.
            try (Cursor c = list.getContentResolver().query(uri, null, null, null, null)) { // the provider serves the file
                assertTrue(c.moveToFirst());
                assertEquals(f[1] + ".pcz", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(new File(FileMenager.PATH_TO_CONF + "/" + f[2] + "/" + f[1] + ".pcz").length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }

    @Test
    public void everyReadWritesBackupUnderSerial() throws Exception {
        // start(true) turns NFC on so that tapping a clock can deliver a read to the main screen.
        start(true);
        read(new ClockTag(21, 5001));
        main.findViewById(R.id.mainDataView).findViewById(R.id.cbReadFromDevice).performClick();
        read(new ClockTag(24, 5002));
        for (String sn : new String[]{"5001", "5002"}) {
            // Each serial gets its own folder holding exactly one backup, from its single read.
            File[] backups = new File(FileMenager.PATH_TO_BACKUP + "/" + sn).listFiles();
            assertEquals(sn, 1, backups.length);
            // The backup name is a four-digit year followed by two-digit fields split by dots and
            // one dash, then .pcz. The file must load back with its clock's serial.
            assertTrue(backups[0].getName().matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d\\.pcz"));
            assertEquals(sn, FileMenager.getConfFromFile(backups[0].getPath()).getSerialNumber());
        }
    }

    @Test
    public void aliasNamesTheClockOnPanelBackupsAndLaterReads() throws Exception {
        start(true);
        ClockTag clock = new ClockTag(21, 6001);
        read(clock);
        assertEquals("6001", text(main, R.id.tvId));
        // Clicking the serial opens the alias dialog, which is empty for a clock that has no name
        // yet.
        main.findViewById(R.id.tvId).performClick();
        nameClock("", "Garden");
        assertEquals("Garden", text(main, R.id.tvId));
        // Naming the clock moves its backups from the serial folder into a folder named by the
        // alias.
        assertEquals(1, new File(FileMenager.PATH_TO_BACKUP + "/Garden").list().length);
        assertFalse(new File(FileMenager.PATH_TO_BACKUP + "/6001").exists());
        // later, a new read shows the name and backs up under it; a second name replaces the first everywhere
        Thread.sleep(1000); // backups are named by the second
        // A fresh start that reads the same clock shows the stored name, and the new backup joins
        // the alias folder, making two.
        start(true);
        read(clock);
        assertEquals("Garden", text(main, R.id.tvId));
        assertEquals(2, new File(FileMenager.PATH_TO_BACKUP + "/Garden").list().length);
        main.findViewById(R.id.tvId).performClick();
        nameClock("Garden", "Shed");
        assertEquals("Shed", text(main, R.id.tvId));
        assertEquals("Shed", PreferencesUtils.getDeviceAlias(main, "6001"));
        // The second name renames the folder again and carries both backups over, while the alias
        // for 6001 in preferences becomes the new name.
        assertFalse(new File(FileMenager.PATH_TO_BACKUP + "/Garden").exists());
        assertEquals(2, new File(FileMenager.PATH_TO_BACKUP + "/Shed").list().length);
        // a clock without a name is not offered the name of the clock read before it
        main.findViewById(R.id.mainDataView).findViewById(R.id.cbReadFromDevice).performClick();
        // A different serial read right after a named clock must open the dialog empty, which
        // nameClock asserts.
        read(new ClockTag(21, 6002));
        main.findViewById(R.id.tvId).performClick();
        nameClock("", "Porch");
        // a configuration without a serial cannot be named
        main.onBackPressed();
        newConfiguration(0);
        main.findViewById(R.id.tvId).performClick();
        assertEquals(main.getString(R.string.no_device_sn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewIntentFromAnotherAppOpensPczFile() throws Exception {
        // Both paths end in .pcz, and the second has a dot in a folder name. resolveActivity must
        // pick the launcher for each.
        saveConf(28, "PCZ-528", "222", "garage");
        // the launcher opens .pcz files, also where earlier dots stand in the path
        for (String path : new String[]{"/storage/emulated/0/Android/data/pl.com.fenvovex.clockprogramer/files/pczconfigurator/conf/PCZ-528/garage.pcz", "/sdcard/Download/v1.2/Pergola.pcz"}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "application/octet-stream");
            assertEquals(path, SplashScreenActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
        // Both content URIs end in .pcz, so only the bytes behind them differ: one returns the
        // saved configuration, the other plain text.
        Uri good = Uri.parse("content://com.example.mail/attachments/garage.pcz");
        Uri bad = Uri.parse("content://com.example.mail/attachments/photo.pcz");
        byte[] conf = Files.readAllBytes(new File(FileMenager.PATH_TO_CONF + "/PCZ-528/garage.pcz").toPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(good, () -> new ByteArrayInputStream(conf));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(bad, () -> new ByteArrayInputStream("JPEG".getBytes()));
        // not a configuration: error, the main screen stays on its start panel
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // NFC is turned on here because this test builds the main screen itself instead of calling
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        app = Robolectric.buildActivity(MainActivity.class, viaLauncher(bad)).setup();
        main = app.get();
        idle();
        assertEquals(main.getString(R.string.error_open_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainNoDataView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainDataView).getVisibility());
        // a configuration, delivered to the running main screen
        app.newIntent(viaLauncher(good));
        idle();
        // The good file arrives through newIntent on the main screen that is already running, and
        // it replaces the start panel with the data panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
        assertEquals("PCZ-528", text(main, R.id.tvDev));
        assertEquals("222", text(main, R.id.tvId));
        // like a read configuration, the opened file is not replaced by an unarmed tap of a clock
        app.newIntent(ClockTag.intentFor(new ClockTag(21, 7001).getTag()));
        // The sleep and idle give a clock read time to finish, if one were to happen, before the
        // model's device is checked.
        Thread.sleep(1500);
        idle();
        assertEquals("PCZ-528", PczConfiguratorApp.getInstance().getDeviceModel().getDevice());
    }

    @Test
    public void settingsButtonShowsUsageInstructions() throws Exception {
        start(false);
        main.findViewById(R.id.mainNoDataView).findViewById(R.id.cbSetting).performClick();
        // The settings button on the start panel shows the usage text in an alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getText(R.string.info_use_app).toString(), shadowOf(dialog).getMessage().toString());
    }

    // ---- helpers ----

    private void start(boolean nfc) throws InterruptedException {
        // Both the NFC hardware flag and the system feature are set before the app starts, so the
        // main screen finds NFC when it is created.
        if (nfc) {
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        }
        app = AppStartTest.startApp();
        main = app.get();
    }

    /** The launcher opened by another app's VIEW intent; returns what it hands to the main screen. */
    private static Intent viaLauncher(Uri uri) throws InterruptedException {
        // The splash gets the bare VIEW intent and must pass the URI string on as extra_file_path
        // in the next activity it starts. That intent is returned so it can be delivered to the
        // main screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent[] next = {null};
        // The one-element array lets the lambda store the intent it found, since a local variable
        // cannot be assigned inside it.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(uri.toString(), next[0].getStringExtra("extra_file_path"));
        return next[0];
    }

    /** Main screen "new configuration", ChooseDeviceDialog at the spinner position; returns the editor started. */
    private Intent newConfiguration(int position) {
        AppStartTest.chooseNewConfiguration(main, position);
        // Idling three seconds of looper time lets any delayed posts from the chooser run before
        // the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started;
        // Started intents that have no component are skipped. The first intent naming a class is
        // returned, or null if there is none.
        while ((started = shadowOf(main).getNextStartedActivity()) != null && started.getComponent() == null) {
        }
        return started;
    }

    /** cbWriteToFile, the name typed, OK; waits for the result dialog (the name dialog stays open on an error). */
    private static void saveAs(Activity screen, String name, int expected) throws InterruptedException {
        View button = screen.findViewById(R.id.cbWriteToFile);
        // On the main screen, the button is taken from inside mainDataView.
        if (screen instanceof MainActivity) {
            button = screen.findViewById(R.id.mainDataView).findViewById(R.id.cbWriteToFile);
        }
        button.performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.etAlias)).setText(name);
        // The alert shown before OK is kept, so the wait ends only when a new alert appears and
        // not on one left over from an earlier save.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        nameDialog.findViewById(R.id.tvAdd).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(screen.getString(expected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The name dialog must still be showing exactly when the error message was expected.
        assertEquals(expected == R.string.save_file_finish_error, nameDialog.isShowing());
    }

    /** Taps the clock (the NFC stand-in) on the main screen and waits for the data panel. */
    private void read(ClockTag clock) throws InterruptedException {
        // String.valueOf turns a null serial into text. The wait then needs tvId to differ from
        // it, to no longer show the none text, and the data panel to be visible.
        String before = String.valueOf(PczConfiguratorApp.getInstance().getDeviceModel().getSerialNumber());
        app.newIntent(ClockTag.intentFor(clock.getTag()));
        waitFor(() -> !before.equals(text(main, R.id.tvId)) && !text(main, R.id.tvId).equals(main.getString(R.string.none))
                && main.findViewById(R.id.mainDataView).getVisibility() == View.VISIBLE);
        idle();
    }

    /** In the alias dialog (shown prefilled), types the name and confirms. */
    private void nameClock(String prefilled, String alias) {
        // The dialog's prefilled text must match what the caller expects, so a leftover name from
        // another clock fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(prefilled, text(dialog, R.id.etAlias));
        ((EditText) dialog.findViewById(R.id.etAlias)).setText(alias);
        dialog.findViewById(R.id.tvAdd).performClick();
        assertFalse(dialog.isShowing());
    }

    private FileListActivity openList(View panel, int button) {
        panel.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 1234 is the request code the main screen uses when starting the file list for a result.
        assertEquals(1234, started.requestCode);
        return Robolectric.buildActivity(FileListActivity.class, started.intent).setup().get();
    }

    private static List<String> groups(FileListActivity list) {
        ExpandableListView elv = list.findViewById(R.id.elvFileList);
        List<String> names = new ArrayList<>();
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            names.add((String) elv.getExpandableListAdapter().getGroup(g));
        }
        // The names are sorted so callers compare against a fixed order and index groups by it,
        // whatever order the adapter uses.
        names.sort(null);
        return names;
    }

    /** The shown row of a file (group expanded first) whose title is the file name without extension. */
    private static View row(FileListActivity list, int groupOfSorted, String title) {
        // Every group whose name matches the sorted entry is expanded before the shown rows are
        // searched.
        ExpandableListView elv = list.findViewById(R.id.elvFileList);
        String group = groups(list).get(groupOfSorted);
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            if (group.equals(elv.getExpandableListAdapter().getGroup(g))) {
                elv.expandGroup(g);
            }
        }
        return shownRow(list, FileChildRowView.class, R.id.tvTitle, title);
    }

    /**
     * This finds the header row of a group by its title.
     */
    private static View groupRow(FileListActivity list, String title) {
        return shownRow(list, FileGroupRowView.class, R.id.tvGroup, title);
    }

    private static View shownRow(FileListActivity list, Class<?> type, int textId, String title) {
        ExpandableListView elv = list.findViewById(R.id.elvFileList);
        // Pending posts run first. Then a fixed 480 by 2000 layout makes the list create its row
        // views, so getChildAt can find them; a row laid out past 2000 pixels would not be found.
        shadowOf(Looper.getMainLooper()).idle();
        elv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        elv.layout(0, 0, 480, 2000);
        for (int i = 0; i < elv.getChildCount(); i++) {
            View v = elv.getChildAt(i);
            if (type.isInstance(v) && title.equals(text(v, textId))) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static DeviceModel model(int id, String device, String sn) {
        DeviceModel model = new DeviceModel();
        model.setDeviceId(id);
        model.setDevice(device);
        model.setSerialNumber(sn);
        return model;
    }

    /**
     * The configuration is written to the path getFilePath builds from the model and name, and the
     * helper fails if the write reports false.
     */
    private static void saveConf(int id, String device, String sn, String name) {
        DeviceModel model = model(id, device, sn);
        assertTrue(FileMenager.createConfToFile(model, FileMenager.getFilePath(model, name)));
    }

    private static String text(Object in, int id) {
        // This looks up the id in an Activity, a Dialog or a View, whichever was passed, and reads
        // that view's text.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep and a main-looper idle give background work about 200 ms to
        // post its results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // This polls up to 300 times, about six seconds, and fails with "timed out" if the
        // condition never holds.
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", ok);
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a directory
     * that still has entries. For a missing path, listFiles gives null and nothing is removed.
     */
    private static void deleteTree(File f) {
        File[] in = f.listFiles();
        if (in != null) {
            for (File c : in) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
