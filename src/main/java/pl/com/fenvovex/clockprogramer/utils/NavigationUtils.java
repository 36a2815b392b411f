/*
 * Builds explicit intents for the app's screens, adds extras under the key constants below, and
 * launches them. Every launch goes through the two private wrappers, which swallow any exception,
 * so a failed navigation does nothing and reports nothing. Only the file list is opened for a
 * result, with FILE_LIST_REQUEST_CODE, which the calling activity must match in its result
 * handling.
 */
package pl.com.fenvovex.clockprogramer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.com.fenvovex.clockprogramer.FileListActivity;
import pl.com.fenvovex.clockprogramer.LocationActivity;
import pl.com.fenvovex.clockprogramer.MainActivity;
import pl.com.fenvovex.clockprogramer.PczAstronomyActivity;
import pl.com.fenvovex.clockprogramer.ShowData527Activity;
import pl.com.fenvovex.clockprogramer.ShowData528Activity;
import pl.com.fenvovex.clockprogramer.ShowDataActivity;

public class NavigationUtils {
    private static final String TAG = NavigationUtils.class.getSimpleName();
    public static final int FILE_CONF = 1;
    public static final int FILE_BACKUP = 2;
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_FILE_TYP = "extra_file_type";
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    public static final String EXTRA_LOCATION_IS_LIST = "EXTRA_LOCATION_IS_LIST";

    public static final int FILE_LIST_REQUEST_CODE = 1234;

    /**
     * Catches every exception, so a missing activity or bad context leaves the user where they
     * are, with no log.
     */
    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The context must be an Activity; any other context fails the cast, and the catch below
     * swallows that failure, so nothing opens.
     */
    private static void startActivityForResult(Context context, Intent intent, int requestCode) {
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    public static void goToMainViewActivity(Context context, String path) {
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task has the screens
        // above it closed and gets this intent delivered to it instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With a null path the extra is left out, so the receiver finds no EXTRA_FILE_PATH at all.
        if (path != null) {
            intent.putExtra(EXTRA_FILE_PATH, path);
        }
        NavigationUtils.startActivity(context, intent);
    }

    public static void goToFileListActivity(Context context, String deviceName, int fileTyp) {
        Intent intent = new Intent(context, FileListActivity.class);
        if (deviceName != null)
            intent.putExtra(EXTRA_DEVICE_NAME, deviceName);
        // The type is passed as given; FILE_CONF and FILE_BACKUP are the values defined for it.
        intent.putExtra(EXTRA_FILE_TYP, fileTyp);
        NavigationUtils.startActivityForResult(context, intent, FILE_LIST_REQUEST_CODE);
    }

    public static void goToShowDataActivity(Context context) {
        Intent intent = new Intent(context, ShowDataActivity.class);
        NavigationUtils.startActivity(context, intent);
    }

    public static void goToShowData527Activity(Context context) {
        Intent intent = new Intent(context, ShowData527Activity.class);
        NavigationUtils.startActivity(context, intent);
    }

    public static void goToShowData528Activity(Context context) {
        Intent intent = new Intent(context, ShowData528Activity.class);
        NavigationUtils.startActivity(context, intent);
    }

    public static void goToShowAstronomyDataActivity(Context context) {
        Log.d(TAG, "goToShowAstronomyDataActivity()");
        Intent intent = new Intent(context, PczAstronomyActivity.class);
        NavigationUtils.startActivity(context, intent);
    }

    public static void goToLocationActivity(Context context, boolean showAsList) {
        Intent intent = new Intent(context, LocationActivity.class);
        // Always sets the boolean, so the receiver can read it without checking that it is
        // present.
        intent.putExtra(EXTRA_LOCATION_IS_LIST, showAsList);
        NavigationUtils.startActivity(context, intent);
    }
}
