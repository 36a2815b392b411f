// Stand-in for Google Play services' CameraUpdate (not served here): a new camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }
}
