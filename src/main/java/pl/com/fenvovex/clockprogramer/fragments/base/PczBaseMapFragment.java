/*
 * Base fragment for screens drawn over a GoogleMap owned by the host activity, which must
 * implement OnMapContextProvider. It creates a fused location client when the view exists and
 * subscribes to location updates between onResume and onPause. It keeps the newest fix in
 * lastLocation, and both the subscription and fetchLastLocation hand fixes to the updateLocation
 * hook. Subclasses override confWithMap, onMapLongClick and onMarkerClick to react to the map, and
 * call clearMapState to reset it.
 */
package pl.com.fenvovex.clockprogramer.fragments.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Instance of base maps fragment.
 */

public class PczBaseMapFragment extends PczBaseScreenFragment {

    /**
     * Implemented by the host activity: it owns the GoogleMap, answers the storage permission
     * check and remembers which map fragment configured the map last.
     */
    public interface OnMapContextProvider {
        GoogleMap getGoogleMap();
        boolean checkStoragePermission();
        PczBaseMapFragment getLastMapContext();
    }

    // --- fields ---

    private OnMapContextProvider mOnMapContextProvider;
    private FusedLocationProviderClient fusedLocationClient;

    // --- lifecycle ---

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated precedes onResume, so the client exists before startLocationUpdates uses
        // it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContextActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // As with the parent's PczScreenManager check, a host without this interface fails at
        // attach time, here with IllegalStateException.
        if (context instanceof OnMapContextProvider) {
            mOnMapContextProvider = (OnMapContextProvider) context;
        } else {
            throw new IllegalStateException("Activity must implement OnMapContextProvider interface");
        }
    }

    // --- overriden ---

    @Override
    protected boolean isEventsBlocking() {
        // Returning false keeps PczBaseScreenFragment from installing its click-swallowing
        // listener on the root view, so clicks are not consumed there.
        return false;
    }

    // --- public ---

    public void onMapLongClick(LatLng latLng) {
    }

    public void confWithMap(GoogleMap googleMap, PczBaseMapFragment lastContext) {
        // Overrides must call super, or isMapLoaded stays false.
        mIsMapLoaded = true;
    }

    public void confWithMapIfNewContext(GoogleMap googleMap) {
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public boolean hasMapContext() {
        // Identity check: true only while the provider's last map context is this very instance.
        return getMapContextProvider().getLastMapContext() == this;
    }

    protected OnMapContextProvider getMapContextProvider() { return mOnMapContextProvider;}

    /**
     * A null map is ignored. Otherwise markers and shapes are removed, padding is zeroed and the
     * toolbar, my-location button and zoom controls are hidden.
     */
    protected void clearMapState(GoogleMap googleMap) {
        if (googleMap != null) {
            // reset state
            googleMap.setPadding(0, 0, 0, 0);
            googleMap.clear();
            googleMap.getUiSettings().setMapToolbarEnabled(false); // remove google links opening
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false); // remove plus minus buttons
        }
    }

    protected Location lastLocation = null;

    private boolean mIsMapLoaded = false;

    public boolean isMapLoaded() {
        return mIsMapLoaded;
    }

    //같은 위치로 시작하위해 이전 정보를 넘겨준다
    protected void fetchLastLocation() {
        Log.d(TAG,"fetchLastLocation()");

        // A cached fix, whether fetched earlier or delivered by locationCallback, is handed to
        // updateLocation at once. Otherwise the client is asked asynchronously.
        if (lastLocation == null) {
            Log.d(TAG,"fetchLastLocation(), location null");
            // Without coarse location permission nothing is requested and updateLocation is not
            // called.
            if (ContextCompat.checkSelfPermission(getContextActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG,"fetchLastLocation(), permission ok");
                    // Passing the activity ties the listener to it, so the listener is dropped
                    // when the activity stops.
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(getContextActivity(), new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (location != null) {
                                        Log.d(TAG, "fetchLastLocation(), last location: " + location.toString());
                                    }
                                    // A null result is stored too, so the next call queries the
                                    // client again.
                                    lastLocation = location;
                                    updateLocation(location);
                                }
                            });
            }
        }
        else {
            updateLocation(lastLocation);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // 위치기반 서비스에 따른 위치 변경 시작
        // Start location updates when resume fragment
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 위치기반 서비스에 따른 위치 변경 중단
        // Stop location updates when pause fragment
        stopLocationUpdates();
    }

    // 위치 제공자로부터 업데이트 수령을 시작
    // Start receive location updates from the location providers
    private void startLocationUpdates() {
        // Only coarse location permission is checked, and without it no updates are requested.
        // LocationRequest.create() uses the library defaults, and results arrive on the main
        // looper.
        if (ContextCompat.checkSelfPermission(getContextActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(LocationRequest.create(),
                    locationCallback,
                    Looper.getMainLooper());
        }
    }

    // 위치 제공자로부터 업데이트 수령을 중단
    // Stop receive location updates from the location providers
    private void stopLocationUpdates() {
        // Runs on every pause, whether or not startLocationUpdates registered the callback.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    //위치 제공자로부터 수령된 최신 위치 확인 시 제어
    // Control when the last known location received from the location providers is confirmed
    protected void updateLocation(Location location) {
    }

    //위치 업데이트 시 콜백 메소드
    // Callback method on location update
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            // The local name shadows the field, so the field is assigned through
            // PczBaseMapFragment.this. The fix is cached before updateLocation runs, so the hook
            // can read lastLocation.
            Location lastLocation = locationResult.getLastLocation();
            PczBaseMapFragment.this.lastLocation = lastLocation;
            updateLocation(lastLocation);
        }
    };
}
