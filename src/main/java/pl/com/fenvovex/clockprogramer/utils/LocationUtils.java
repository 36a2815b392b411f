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
        // Minutes take the sign of the degrees, read from the text since "-0" parses as 0.
        // Examples: -21.5 gives {-21, -30}, -0.5 gives {0, -30}.
        min = varStr[0].startsWith("-") ? min * -1 : min;

        ret[0] = val;
        ret[1] = min;
        return ret;
    }

    public static LatLng getFormattedLatLng(final int latD, final int latMin, final int lonD, final int lonMin) {
        Log.d(TAG, "getFormattedLatLng(), lon " + lonD + " min " + lonMin);
        // Minutes above 59 are capped. The sign comes from the degrees, or from the minutes when
        // the degrees are 0, so the minutes are made positive.
        double newLon = Location.convert((lonD == 0 && lonMin < 0 ? "-" : "") + lonD + ":" + Math.abs(lonMin > 59 ? 59 : lonMin));
        Log.d(TAG, "getFormattedLatLng(), lat " + latD + " min " + latMin);
        double newLat = Location.convert((latD == 0 && latMin < 0 ? "-" : "") + latD + ":" + Math.abs(latMin > 59 ? 59 : latMin));
        return new LatLng(newLat, newLon);

    }
}
