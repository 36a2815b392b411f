/*
 * Robolectric tests that start the app, create a new configuration for a chosen model, set the
 * clock's place in its location editor, and then check the place stored in the app's device model
 * and shown on the pages. A local time-zone server is started once for the class, and each test
 * points the "utc.base.url" property at it, so choosing a point leads to a UTC download that
 * really runs. The helpers sleep in real time and advance the main looper in 50 ms slices, so the
 * network thread and the UI callbacks move forward together. The model is checked through place()
 * as one string, and the static mainController lets a test go back to the main screen after the
 * editor.
 */
package pl.com.fenvovex.clockprogramer.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import clockstandin.ClockTag;
import pl.com.fenvovex.clockprogramer.AppStartTest;
import pl.com.fenvovex.clockprogramer.LocationActivity;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczAstronomyActivity;
import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.ShowData527Activity;
import pl.com.fenvovex.clockprogramer.ShowData528Activity;
import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.melraro.utils.PermissionUtils;
import timezoneservice.TimeZoneServer;

/**
 * The clock's place (city list, map point, my location, time zone from the web service) set from the
 * app's start for PCZ-524/525/526 (PczAstronomyActivity), 527 (Astro/Location tab) and 528 (Location page).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * The place() string expected after choosing Valencia from the list: country ESP, town code 3,
     * 39°28' north, 0°-22' east, and UTC 10 tenths, which the pages show as "1.0".
     */
    private static final String VALENCIA = "ESP 3 39/28 0/-22 10";
    /**
     * One server serves the whole class; it is created with 0, started in startService, and its
     * getBaseUrl() is copied into the system property before every test.
     */
    private static TimeZoneServer server;
    /**
     * newConf overwrites this on each call, so it always holds the main screen of the current
     * test, which placeWrittenAndReadBack524 uses to read the clock back.
     */
    private static ActivityController<MainActivity> mainController;

    @BeforeClass
    public static void startService() throws Exception {
        server = new TimeZoneServer(0);
        server.start();
    }

    @AfterClass
    public static void stopService() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The property is process-wide and serviceDown524 points it at a closed port, so it is
        // reset here or a later test would get the download error.
        System.setProperty("utc.base.url", server.getBaseUrl());
        // a static flag: a request left open by an earlier test must not carry over
        PermissionUtils.setPermissionLocationProcessingFinish();
    }

    /**
     * Each round sleeps 50 ms of wall time and then advances the looper by 50 ms, so background
     * threads get real time and posted UI work runs; ms is divided down, so 1200 gives 24 rounds
     * and anything under 50 does nothing.
     */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times, about 15 s, and returns quietly on timeout; callers assert
        // afterwards, so a timeout shows up as a failed assertion rather than here.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) idle(50);
    }

    static void grantLocation() {
        // Granted on the application shadow, so permission checks pass; tests that call this
        // before newConf never see the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The screen asks for the location permission; the user grants it and Android answers the screen. */
    static void askedAndGranted(Activity act) throws Exception {
        idle(1200);
        // The 1200 ms idle gives the screen time to ask; the request must carry code 2, which is
        // the code the result below is delivered with.
        assertEquals(2, shadowOf(act).getLastRequestedPermission().requestCode);
        grantLocation();
        // The shadow grant comes first, so a check made inside the callback also sees the
        // permission as held; Robolectric does not answer the request by itself, so the result is
        // passed in by hand.
        act.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** From the app's start: a new configuration of the model at this position of the model list; gives its editor. */
    static <T extends Activity> ActivityController<T> newConf(int position, Class<T> editor) throws Exception {
        mainController = AppStartTest.startApp();
        MainActivity main = mainController.get();
        // The country list loads in the background; the loop waits up to 100 × 50 ms for it, then
        // goes on even if it is still null.
        for (int i = 0; i < 100 && PczConfiguratorApp.getInstance().getCountries() == null; i++) idle(50);
        AppStartTest.chooseNewConfiguration(main, position);
        return started(main, editor);
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the editor gets the extras the previous screen put in;
        // setup() runs the lifecycle up to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        idle(1500);
        return controller;
    }

    /** Types into the search field, chooses the first city of the first country found and confirms; gives that country's row title. */
    static String chooseFromList(Activity act, String search) throws Exception {
        ((EditText) act.findViewById(R.id.searchEt)).setText(search);
        idle(500);
        ExpandableListView list = act.findViewById(R.id.searchList);
        // getChildAt counts visible rows, so this reads the first group header only while the
        // freshly filtered list sits at the top.
        String country = text(list.getChildAt(0), R.id.tvGroup);
        list.expandGroup(0);
        idle(200);
        // A child's flat position counts group headers too: with group 0 expanded at the top,
        // child 0 is flat row 1, and subtracting the first visible position turns it into an index
        // among the visible views.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        act.findViewById(R.id.cbWrite).performClick();
        idle(300);
        return country;
    }

    /** A long press on the screen, dx/dy pixels from the middle of the map area the search page leaves free. */
    static void longPress(FragmentActivity act, float dx, float dy) {
        View map = act.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The top offset is the header plus two tab rows plus a medium margin, the part the search
        // page lays over the map; the bottom offset is the action button; the press aims at the
        // middle of the space between them.
        int top = act.getResources().getDimensionPixelOffset(R.dimen.header_height)
                + 2 * act.getResources().getDimensionPixelOffset(R.dimen.page_tab_height)
                + act.getResources().getDimensionPixelOffset(R.dimen.offset_medium);
        int bottom = act.getResources().getDimensionPixelOffset(R.dimen.button_action_height);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        float x = at[0] + map.getWidth() / 2f + dx, y = at[1] + top + (map.getHeight() - top - bottom) / 2f + dy;
        View screen = act.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with one looper second between them, longer than the
        // platform's long-press timeout, so the map sees a long press and not a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device reports its position, as the location provider does once the map page listens. */
    static void deviceAt(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered with the location manager, and
        // the idle runs those callbacks at once; a page that is not listening yet does not get it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the "downloading UTC" dialog is up. */
    static void awaitUtc() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Fails when confirming did not open the progress dialog, that is, when no UTC download
        // started; the wait then ends when the dialog closes or after waitFor's limit.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Country, town code, latitude and longitude (deg/min) and UTC (tenths of an hour) of the model. */
    static String place() {
        DeviceModel dm = PczConfiguratorApp.getInstance().getDeviceModel();
        // Example: Valencia chosen from the list gives "ESP 3 39/28 0/-22 10".
        return dm.getCountryEnum() + " " + dm.getTownCode() + " " + dm.getLatDeg() + "/" + dm.getLatMin() + " "
                + dm.getLongDeg() + "/" + dm.getLongMin() + " " + dm.getUtc();
    }

    /** The cities of the open countries that the list shows in orange (chosen), scrolling to each. */
    static List<String> highlighted(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Collapsed groups are skipped by the loop condition, so only children of open groups
            // are checked.
            for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                // Scrolling to the child first makes the list create a view for it, since
                // getChildAt reaches only rows on screen.
                list.setSelection(flat);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Drawable background = list.getChildAt(flat - list.getFirstVisiblePosition()).getBackground();
                // A row counts as chosen only when its background is a plain colour equal to the
                // light orange resource; any other drawable is treated as not chosen.
                if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == list.getContext().getColor(R.color.color_orange_light)) {
                    out.add(((Country) adapter.getGroup(g)).getCode() + " " + ((City) adapter.getChild(g, c)).getName());
                }
            }
        }
        return out;
    }

    @Test
    public void myLocationThenMapPoint526() throws Exception {
        // Granted before the editor starts, so the 526 page never asks and no permission result
        // has to be delivered.
        grantLocation();
        PczAstronomyActivity act = newConf(4, PczAstronomyActivity.class).get();
        View root = act.getWindow().getDecorView();
        act.findViewById(R.id.mapCover).performClick();
        idle(300);
        // 39.4699 is 39° and 0.4699 × 60 = 28.2', kept as 28; -0.3763 × 60 = -22.6', kept as -22,
        // so the minutes are cut toward zero and keep the sign.
        deviceAt(39.4699, -0.3763);
        act.findViewById(R.id.searchMyLocation).performClick();
        act.findViewById(R.id.cbWrite).performClick();
        awaitUtc();
        // A point that does not come from the list is stored as USER_SETTINGS with town code 0.
        assertEquals("USER_SETTINGS 0 39/28 0/-22 10", place());
        assertEquals(act.getString(R.string.astronomy_main_info_user_location), text(root, R.id.astronomyInfoCity));
        assertEquals("1.0", text(root, R.id.astronomyUtc));
        // the map opens on the stored point (39°28', -0°22'); 50 px left is 0.5° further west
        act.findViewById(R.id.mapCover).performClick();
        idle(300);
        longPress(act, -50, 0);
        act.findViewById(R.id.cbWrite).performClick();
        awaitUtc();
        // -22' less 30' gives -52'; the degree part stays 0, so the sign is carried by the
        // minutes.
        assertEquals("USER_SETTINGS 0 39/28 0/-52 10", place());
        // a point in a half-hour zone (Mumbai, UTC+5:30) keeps its half hour
        act.findViewById(R.id.mapCover).performClick();
        idle(300);
        deviceAt(19.076, 72.8777);
        act.findViewById(R.id.searchMyLocation).performClick();
        act.findViewById(R.id.cbWrite).performClick();
        awaitUtc();
        // UTC is kept in tenths of an hour, so UTC+5:30 is 55.
        assertEquals(55, PczConfiguratorApp.getInstance().getDeviceModel().getUtc());
    }

    @Test
    public void serviceDown524() throws Exception {
        // Binding to port 0 gets a free loopback port; closing it right after leaves an address
        // that refuses connections, so the UTC download fails at once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("utc.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        grantLocation();
        PczAstronomyActivity act = newConf(2, PczAstronomyActivity.class).get();
        // the app's list of countries not loaded yet: the map is pressed while the page still loads it
        ReflectionHelpers.setField(PczConfiguratorApp.getInstance(), "mCountries", null);
        act.findViewById(R.id.mapCover).performClick();
        ((AstronomySearchCityFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)).onMapLongClick(new LatLng(39, 0));
        idle(300);
        longPress(act, -50, 30);
        act.findViewById(R.id.cbWrite).performClick();
        awaitUtc();
        // A failed download shows the error toast, and the write button stays on screen, so the
        // page is still open.
        assertEquals(act.getString(R.string.search_error_downloading_utc), ShadowToast.getTextOfLatestToast());
        assertTrue(act.findViewById(R.id.cbWrite).isShown());
    }

    @Test
    public void cityFromList527() throws Exception {
        // The 527 editor starts without the permission granted, so it asks and askedAndGranted
        // answers.
        ActivityController<ShowData527Activity> editor = newConf(5, ShowData527Activity.class);
        ShowData527Activity act = editor.get();
        askedAndGranted(act);
        act.findViewById(R.id.tvList).performClick();
        act.findViewById(R.id.tab1Container).performClick();
        View loc = act.findViewById(R.id.astroDataLocView);
        loc.findViewById(R.id.astronomyCityChange).performClick();
        LocationActivity search = started(act, LocationActivity.class).get();
        chooseFromList(search, "valen");
        assertEquals(VALENCIA, place());
        // Choosing from the list writes the model and closes the search screen.
        assertTrue(search.isFinishing());
        // Pausing and resuming the editor makes it show the model that the search screen changed.
        editor.pause().resume();
        assertEquals("Spain, Valencia", text(loc, R.id.astronomyInfoCity));
        assertEquals("1.0", text(loc, R.id.astronomyUtc));
        // the location permission granted on this screen opens the map page of the search
        loc.findViewById(R.id.mapCover).performClick();
        // The map page is the search screen with its list hidden.
        assertEquals(View.GONE, started(act, LocationActivity.class).get().findViewById(R.id.searchList).getVisibility());
    }

    @Test
    public void mapPoint528() throws Exception {
        ActivityController<ShowData528Activity> editor = newConf(6, ShowData528Activity.class);
        ShowData528Activity act = editor.get();
        askedAndGranted(act);
        TabLayout tabs = act.findViewById(R.id.sliding_tabs);
        // The location page is the fifth tab of the 528 editor.
        tabs.getTabAt(4).select();
        idle(500);
        act.findViewById(R.id.astroDataLocView).findViewById(R.id.mapCover).performClick();
        LocationActivity search = started(act, LocationActivity.class).get();
        assertEquals(View.GONE, search.findViewById(R.id.searchList).getVisibility());
        deviceAt(39.4699, -0.3763);
        longPress(search, -50, 0);
        search.findViewById(R.id.cbWrite).performClick();
        awaitUtc();
        // The same fix and the same press as the 526 test give the same stored place.
        assertEquals("USER_SETTINGS 0 39/28 0/-52 10", place());
        assertTrue(search.isFinishing());
        editor.pause().resume();
        // shown on the page, also after the pager has left it and come back
        for (int page : new int[]{0, 4}) {
            tabs.getTabAt(page).select();
            idle(500);
        }
        View loc = act.findViewById(R.id.astroDataLocView);
        assertEquals(act.getString(R.string.astronomy_main_info_user_location), text(loc, R.id.astronomyInfoCity));
        assertEquals("1.0", text(loc, R.id.astronomyUtc));
    }

    @Test
    public void placeWrittenAndReadBack524() throws Exception {
        // With the NFC feature present, the write-to-device button goes on to wait for a tag.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        grantLocation();
        ActivityController<PczAstronomyActivity> editor = newConf(2, PczAstronomyActivity.class);
        PczAstronomyActivity act = editor.get();
        act.findViewById(R.id.astronomyCityChange).performClick();
        idle(300);
        editor.pause().stop().start().resume(); // the app sent to the background and back
        // "valen" leaves Spain with Valencia only (39.4699, -0.3763: west of Greenwich, UTC+1)
        assertEquals("Spain ( ESP )", chooseFromList(act, "valen"));
        View root = act.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.astronomyInfoCity).isShown());
        assertEquals("Spain, Valencia", text(root, R.id.astronomyInfoCity));
        assertEquals("1.0", text(root, R.id.astronomyUtc));
        act.findViewById(R.id.cbWriteToDevice).performClick();
        // A model-24 clock tag with id 0x1234; the same tag is written here and read back further
        // down.
        ClockTag clock = new ClockTag(24, 0x1234);
        // Delivering the tag's intent to the editor acts as holding the clock to the phone.
        editor.newIntent(ClockTag.intentFor(clock.getTag()));
        String written = act.getString(R.string.save_device_finish);
        // The write has finished once the latest alert shows the save-finished message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && written.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A fresh model here means Valencia can only come back by reading the clock.
        PczConfiguratorApp.setDeviceModel(new DeviceModel());
        // Data is shown on the main screen, so Read is pressed first to arm reading before the tag
        // arrives.
        mainController.get().findViewById(R.id.mainDataView).findViewById(R.id.cbReadFromDevice).performClick();
        mainController.newIntent(ClockTag.intentFor(clock.getTag()));
        waitFor(() -> VALENCIA.equals(place()));
        assertEquals(VALENCIA, place());
    }

    @Test
    public void storedCityChosenOnList524() throws Exception {
        grantLocation();
        PczAstronomyActivity act = newConf(2, PczAstronomyActivity.class).get();
        DeviceModel dm = PczConfiguratorApp.getInstance().getDeviceModel();
        // the place as a clock read leaves it: Spain (id 16, 14th on the list by code), town 3 (Valencia)
        dm.setCountryEnum(CountryEnum.ESP);
        dm.setTownCode(3);
        act.findViewById(R.id.astronomyCityChange).performClick();
        idle(500);
        // Only Valencia under Spain is orange; the list opens with the stored country expanded.
        assertEquals(Collections.singletonList("ESP Valencia"), highlighted(act.findViewById(R.id.searchList)));
        act.findViewById(R.id.cbBack).performClick();
        idle(300);
        // a town code the list does not hold: the list opens with nothing chosen
        dm.setTownCode(9);
        act.findViewById(R.id.astronomyCityChange).performClick();
        idle(500);
        assertEquals(Collections.emptyList(), highlighted(act.findViewById(R.id.searchList)));
    }

    @Test
    public void coordinatesNearZeroKeepTheirSign() {
        // -0.5 gives 0° and -30'; since 0 has no sign, the minutes carry it. -21.5 gives -21° and
        // -30', both negative.
        assertArrayEquals(new int[]{0, -30}, LocationUtils.getFormattedLocationInDegree(-0.5));
        assertArrayEquals(new int[]{-21, -30}, LocationUtils.getFormattedLocationInDegree(-21.5));
        // Minutes are added to the degrees with their own sign: 0 and -30' give -0.5, 0 and -15'
        // give -0.25.
        LatLng southWest = LocationUtils.getFormattedLatLng(0, -30, 0, -15);
        assertEquals(-0.5, southWest.latitude, 1e-9);
        assertEquals(-0.25, southWest.longitude, 1e-9);
    }
}
