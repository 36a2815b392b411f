/*
 * Keeps user-given device names in the default shared preferences under "prefs_device_" plus the
 * serial number. One preferences instance and one editor are cached in static fields on first use
 * and reused by all later calls, and each write is committed at once.
 */
package pl.com.fenvovex.clockprogramer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class PreferencesUtils {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;
    private static String PREFS_DEVICE = "prefs_device_";

    /**
     * Every public path calls this first; it runs only while the fields are null, so later
     * contexts are ignored.
     */
    private static void init(Context ctx) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (preferencesEditor == null)
            preferencesEditor = preferences.edit();
    }

    private static boolean putString(Context ctx, String key, String value) {
        init(ctx);
        preferencesEditor.putString(key, value);
        // commit writes synchronously and returns false when the write fails, and the callers pass
        // that result on.
        return preferencesEditor.commit();
    }

    /**
     * The key is used as given, so removing a device entry needs the "prefs_device_" prefix added
     * by the caller.
     */
    public static boolean remove(Context ctx, String key) {
        init(ctx);
        preferencesEditor.remove(key);
        return preferencesEditor.commit();
    }

    private static String getString(Context ctx, String key, String defValue) {
        init(ctx);
        return preferences.getString(key, defValue);
    }

    /**
     * Returns every stored entry, not only device entries.
     */
    public static Map<String, ?> getAll(Context ctx) {
        init(ctx);
        return preferences.getAll();
    }

    public static boolean addDevice(Context ctx, String name, String sn) {
        String alias = getDeviceAlias(ctx, sn);
        // Registering the serial itself (after a read) keeps an alias other than sn and reports
        // success; any other name is written.
        if (!alias.equalsIgnoreCase(sn) && name.equalsIgnoreCase(sn)) {
            return true;
        }
        return putString(ctx, PREFS_DEVICE + sn, name);
    }

    public static String getDeviceAlias(Context ctx, String sn) {
            // Falls back to the serial itself when no name is stored, so the result is never the
            // default null.
            return getString(ctx, PREFS_DEVICE + sn, sn);
    }

}
