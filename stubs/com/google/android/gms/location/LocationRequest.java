// Stand-in for Google Play services' LocationRequest (not served here): the default interval only.
package com.google.android.gms.location;

public class LocationRequest {
    long mInterval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
