/*
 * Shows where the connected device's astronomical clock is placed: a UTC offset and a place name
 * read from the app-wide DeviceModel, plus a Google map with one marker. The host calls
 * init(AstroDataLocInterface) so the map fragment in its activity can be found. The map then
 * arrives asynchronously, and confWithMap picks the marker position from the device's own
 * coordinates, its country and town code, or the phone's last known location. onResume rebinds the
 * text and redraws the map, and onRequestPermissionsResult retries the map setup. The googleMap,
 * mMarker and lastLocation fields are shared by every path that moves the marker.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AstroDataLocView extends LinearLayout {

    /**
     * Supplies the host activity. It stays null until init(AstroDataLocInterface) is called, and
     * setUpMapIfNeeded does nothing while it is null.
     */
    private AstroDataLocInterface astroDataLocInterface;
    private final String TAG = AstroDataLocView.class.getSimpleName();
    private CustomTextView mTvChangeLoc;
    private View mMapCover;
    final int RQS_GooglePlayServices = 1;
    private CustomTextView mTvUtc;
    private CustomTextView mTvLocationName;
    private GoogleMap googleMap;
    /**
     * The single marker on the map. confWithMap clears the map and sets this to null, so the next
     * addOrUpdateMarker creates a fresh one.
     */
    private Marker mMarker;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Cached phone location. It stays null until the fused client first reports a non-null one;
     * after that, fetchLastLocation reuses it instead of querying again.
     */
    protected Location lastLocation = null;

    public AstroDataLocView(Context context) {
        super(context);
        init();
    }

    public AstroDataLocView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data_loc, this, true);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

        initControls();
        initEvents();
    }

    private void initControls() {
        mTvChangeLoc = findViewById(R.id.astronomyCityChange);
        mMapCover = findViewById(R.id.mapCover);
        mTvUtc = findViewById(R.id.astronomyUtc);
        mTvLocationName = findViewById(R.id.astronomyInfoCity);
    }

    private void initEvents() {
        mTvChangeLoc.setOnClickListener(onClickListener);
        mMapCover.setOnClickListener(onClickListener);
    }

    /**
     * Both targets open the location screen; the change-location label passes true and the map
     * cover passes false.
     */
    private View.OnClickListener onClickListener = v -> {
        final int id = v.getId();
        switch (id) {
            case R.id.astronomyCityChange:
                NavigationUtils.goToLocationActivity(getContext(), true);
                break;

            case R.id.mapCover:
                NavigationUtils.goToLocationActivity(getContext(), false);
                break;
        }
    };

    /**
     * If the map is not ready yet, the pending getMapAsync callback configures it instead.
     */
    public void onResume() {
        bindData();
        if (googleMap != null) {
            confWithMap(googleMap);
        }
    }

    public void bindData() {
        DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
        if (deviceModel == null) {
            deviceModel = new DeviceModel();
        }

        // Dividing by 10f turns a stored 15 into the text 1.5.
        mTvUtc.setText(String.valueOf(deviceModel.getUtc() / 10f));
        if (deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
            mTvLocationName.setText(R.string.astronomy_main_info_user_location);
        } else {
            City city;
            city = getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode());
            final Country country = PczConfiguratorApp.getCountry(deviceModel.getCountryEnum());
            // Built as "Country, City". With only a country it keeps the trailing ", ", with only
            // a city it is just the city name, and with neither it falls back to the no-data
            // string.
            String locName = "";
            if (country != null) {
                locName += country.getName() + ", ";
            }
            if (city != null) {
                locName += city.getName();
            }
            if (locName.length() == 0) {
                locName = getContext().getString(R.string.no_data);
            }
            mTvLocationName.setText(locName);
        }

    }

    private City getCity(final CountryEnum countryEnum, final int cityID) {
        return PczConfiguratorApp.getCity(countryEnum, cityID);
    }

    public void init(AstroDataLocInterface astroDataLocInterface) {
        this.astroDataLocInterface = astroDataLocInterface;
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        if (astroDataLocInterface == null) {
            return;
        }
        // When Play Services is unavailable, an error dialog is shown if one is returned, but
        // setup still goes on to the map lookup below.
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        if (status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(astroDataLocInterface.getActivity(), status, RQS_GooglePlayServices);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
        if (googleMap == null) {
            // The map fragment is looked up in the host activity's fragment manager, not inside
            // this view, so the activity's layout has to hold a SupportMapFragment with id map.
            SupportMapFragment supportMapFragment = (SupportMapFragment) astroDataLocInterface.getActivity()
                    .getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(googleMap -> {
                MapsInitializer.initialize(getContext());
                // The lambda parameter shadows the field, so the outer instance is named
                // explicitly to store the map.
                AstroDataLocView.this.googleMap = googleMap;
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setPadding(0, 0, 0, 0);
                googleMap.clear();
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                confWithMap(googleMap);
            });
        }
        Log.d(TAG, String.format("setUpMapIfNeeded(): googleMap[%s]", googleMap));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are ignored; only whether coarse location is granted now
        // decides whether to retry the map setup.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setUpMapIfNeeded();
        }
    }

    public void updateChannel(boolean isChannel1) {
    }

    /**
     * Rebuilds the map content from the current DeviceModel. With USER_SETTINGS the stored degrees
     * and minutes are used, unless all four are 0; that case is treated as no coordinates and
     * falls back to the phone location. Any other country uses the position of the city for its
     * town code. With no DeviceModel, the phone location is used too.
     */
    public void confWithMap(GoogleMap googleMap) {
        Log.d(TAG, "confWithMapIfNewContext()");
        googleMap.clear();
        mMarker = null;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is switched on only with coarse location permission; its
            // button stays hidden either way.
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        final DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
        if (deviceModel != null) {
            try {
                if (deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
                    if ((deviceModel.getLongMin() == 0) && (deviceModel.getLongDeg() == 0) && (deviceModel.getLatMin() == 0) && (deviceModel.getLatDeg() == 0)) {
                        myLocation();
                    } else {
                        addOrUpdateMarker(LocationUtils.getFormattedLatLng(deviceModel.getLatDeg(),
                                deviceModel.getLatMin(), deviceModel.getLongDeg(), deviceModel.getLongMin()));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
                    }

                } else {
                    addOrUpdateMarker(getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode()).getPosition());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
                }
            } catch (Exception e) {
                Log.e(TAG, "error formatted latLng", e);
                myLocation();
            }
        } else {
            myLocation();
        }
    }

    private void addOrUpdateMarker(LatLng latLng) {
        // Until the map callback has stored the map there is nothing to mark; confWithMap places
        // the marker once it has.
        if (googleMap == null) {
            return;
        }

        // The first call after a clear creates the marker with the custom icon. A failure is only
        // logged and leaves mMarker null, so the next call tries again.
        if (mMarker == null) {
            try {
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                this.mMarker = googleMap.addMarker(markerOptions);
            } catch (Exception err) {
                Log.e(TAG, "addOrUpdateMarker(), error", err);
            }
        } else mMarker.setPosition(latLng);
        // The camera move is posted to the view's message queue rather than run inline, so it runs
        // after the current call returns.
        post(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng)));
    }

    /**
     * On the first call, fetchLastLocation only starts an asynchronous request, so lastLocation is
     * still null here and updateLocation places the marker later. Once a location is cached,
     * updateLocation and the lines below both set the same position.
     */
    private void myLocation() {
        fetchLastLocation();
        final Location location = lastLocation;
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            addOrUpdateMarker(latLng);
        }
    }

    /**
     * When no location is cached and permission is granted, astroDataLocInterface has to be set,
     * because the success listener is bound to the host activity. Without permission nothing is
     * requested and no marker is placed from here.
     */
    protected void fetchLastLocation() {
        if (lastLocation == null) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.getLastLocation().addOnSuccessListener(astroDataLocInterface.getActivity(),
                        location -> {
                            // Got last known location. In some rare situations this can be null.
                            lastLocation = location;
                            updateLocation(location);
                        });
            }
        } else {
            updateLocation(lastLocation);
        }
    }

    void updateLocation(final Location location) {
        if (location == null) {
            return;
        }
        final LatLng latLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        addOrUpdateMarker(latLng);
    }

    /**
     * Each time the view is made visible, the marker moves to the phone's last known location,
     * when one is known and the map is ready.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            myLocation();
        }
    }

    /**
     * Implemented by the host to give its FragmentActivity. It is used for the map fragment
     * lookup, the Play Services error dialog and scoping the location listener.
     */
    public interface AstroDataLocInterface {
        FragmentActivity getActivity();
    }
}
