// Stand-in for Google Play services' BitmapDescriptor (not served here): a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
