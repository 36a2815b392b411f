package pl.com.fenvovex.clockprogramer.utils;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {
    private static final String TAG = LocationUtils.class.getSimpleName();

    public static int[] getFormattedLocationInDegree(final double coord) {
        int[] ret = new int[2];
        // Gives "D:M:S.sss". Seconds are dropped and degrees keep their sign.
        String baseStr = Location.convert(coord, Location.FORMAT_SECONDS);
        String[] varStr = baseStr.split(":");
        int val = Integer.parseInt(varStr[0]);
        /* MINUTES */
        int min = Integer.parseInt(varStr[1]);
        // Minutes take the sign of the degrees. Example: -21.5 gives {-21, -30}.
        min = val < 0 ? min * -1 : min;

        ret[0] = val;
        ret[1] = min;
        return ret;
    }

    public static LatLng getFormattedLatLng(final int latD, final int latMin, final int lonD, final int lonMin) {
        Log.d(TAG, "getFormattedLatLng(), lon " + lonD + " min " + lonMin);
        // Minutes above 59 are capped. The sign comes only from the degrees, so the minutes are
        // made positive.
        double newLon = Location.convert(lonD + ":" + Math.abs(lonMin > 59 ? 59 : lonMin));
        Log.d(TAG, "getFormattedLatLng(), lat " + latD + " min " + latMin);
        double newLat = Location.convert(latD + ":" + Math.abs(latMin > 59 ? 59 : latMin));
        return new LatLng(newLat, newLon);

    }
}
