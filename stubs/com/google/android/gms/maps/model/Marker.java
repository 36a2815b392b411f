// Stand-in for Google Play services' Marker (not served here): a position and icon; a move
// redraws the map view it belongs to.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View mMapView;
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;

    public Marker(View mapView, MarkerOptions options) {
        mMapView = mapView;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng latLng) {
        mPosition = latLng;
        mMapView.invalidate();
    }

    public int getIconResource() {
        return mIcon != null ? mIcon.mResId : 0;
    }
}
