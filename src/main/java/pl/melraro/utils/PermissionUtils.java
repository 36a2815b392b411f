/*
 * Static helpers that check Android runtime permissions and ask the system for any that are
 * missing. checkAndGetLocationPermission passes its permission list to
 * checkAndGetPermissionGranted, which collects the ungranted entries and hands them to
 * Activity.requestPermissions with a request code. The user's answer arrives later in the
 * activity's onRequestPermissionsResult. A static flag blocks repeat location requests until
 * setPermissionLocationProcessingFinish is called, so the result handler must call it.
 * getStoragePermission only reports the storage state and never asks.
 */
package pl.melraro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
	private static final String TAG = PermissionUtils.class.getSimpleName();
	/**
	 * Set once a location request has been sent; while it is true, checkAndGetLocationPermission
	 * returns false without asking again.
	 */
	private static boolean						mPermissionLocationProcessing	= false;
	private static boolean						mPermissionStorageProcessing	= false;
	/**
	 * Request codes are handed to requestPermissions and come back in the activity's result
	 * callback, so the two kinds of request can be told apart.
	 */
	public static final int PERMISSION_REQUEST_STORAGE = 1;
	public static final int PERMISSION_REQUEST_LOCATION = 2;

	/**
	 * Checks the given permissions and shows the system permission dialog for those
	 * that are not granted yet. Returns true only when all of them are already granted.
	 */
	private static boolean checkAndGetPermissionGranted( Activity activity, String[] permissions, int methodCode ) {
		Log.d( TAG, "checkAndGetPermissionGranted()" );
		boolean permissionGranted = true;
		Log.d( TAG, "checkAndGetPermissionGranted(), api value >= M" );
		List<String> needRequestPermissions = new ArrayList<String>();
		for( String needPermission : permissions ) {
			// For check permission grant.
			permissionGranted = activity.checkSelfPermission( needPermission ) == PackageManager.PERMISSION_GRANTED;
			if( !permissionGranted ) {
				needRequestPermissions.add( needPermission );
			}
		}
		if( needRequestPermissions.size() > 0 ) {
			Log.d( TAG, "checkAndGetPermissionGranted(), show dialog for check grant permission" );
			// Needed because the loop leaves only the last permission's result: for {A denied, B
			// granted} it ends true, and this resets it to false.
			permissionGranted = false;
			String[] array = new String[ needRequestPermissions.size() ];
			needRequestPermissions.toArray( array );
			// The request is asynchronous, so false is returned at once, before the user answers.
			showDialogToGetAccessPermission( activity, array, methodCode );
		}
		return permissionGranted;
	}

	private static void showDialogToGetAccessPermission(final Activity activity, final String[] permission, final int methodCode) {
		activity.requestPermissions( permission, methodCode );
	}

	public static boolean checkAndGetStoragePermission(Activity activity) {
        Log.d(TAG, "checkAndGetStoragePermission()");
        return true;
    }

    public static boolean checkAndGetLocationPermission( Activity activity ) {
        Log.d( TAG, "checkAndGetLocationAndStoragePermission(), processing: " + String.valueOf(mPermissionLocationProcessing) );
        boolean state;
        if( mPermissionLocationProcessing ) {
            state = false;
        } else {
            String[] array = { Manifest.permission.ACCESS_COARSE_LOCATION };
            state = checkAndGetPermissionGranted( activity, array, PERMISSION_REQUEST_LOCATION );
            Log.d( TAG, "checkAndGetLocationAndStoragePermission(), result: " + state );
            if( !state ) {
                // State is false only when a request was just sent, so the flag marks a pending
                // dialog until the caller resets it.
                mPermissionLocationProcessing = true;
            }
        }
        return state;
    }
	
	public static boolean getStoragePermission( Activity activity ) {
		// From Android R on, the all-files access check replaces the read/write runtime
		// permissions.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            return Environment.isExternalStorageManager();
		} else {
	        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                return activity.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED;
	        }
        }
        // Below M, permissions are granted at install time, so there is nothing to check.
        return true;
    }

	public static void setPermissionStorageProcessingFinish() {
		mPermissionStorageProcessing = false;
	}

	/**
	 * Call after handling the location result so the next check can request again.
	 */
	public static void setPermissionLocationProcessingFinish() {
		mPermissionLocationProcessing = false;
	}
}
