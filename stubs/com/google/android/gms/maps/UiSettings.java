// Stand-in for Google Play services' UiSettings (not served here): the plain map shows no toolbar,
// buttons or zoom controls, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
