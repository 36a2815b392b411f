/*
 * Lets the user choose the device's location, either as a city from a country list that a search
 * field filters or as a point marked on a map, and writes the coordinates in degrees and minutes,
 * the country, the town code and the UTC offset into the app's shared DeviceModel. The country
 * list is taken from the app's cache or parsed from an asset on a single-thread executor, and the
 * result is posted back to the main thread. bindData then restores the device's stored selection
 * once both the adapter and the map exist. Markers can only be placed after
 * confWithMapIfNewContext has run. For a map point, the UTC offset is downloaded through
 * UtcController behind a progress dialog, and the model is completed in its callback before the
 * fragment is popped.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.LocationExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.connection.UtcController;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.UtcData;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.com.fenvovex.clockprogramer.utils.PageTabUtils;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.utils.PermissionUtils;
import pl.melraro.utils.UiUtils;

public class AstronomySearchCityFragment extends PczBaseMapFragment {

    /**
     * isList picks the tab that opens first. confViews reads it with a default of true, so a
     * missing argument opens the list tab.
     */
    public static AstronomySearchCityFragment newInstance(boolean isList) {
        AstronomySearchCityFragment astronomyFragment = new AstronomySearchCityFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LIST, isList);
        astronomyFragment.setArguments(args);
        return astronomyFragment;
    }

    private ExpandableListView mElvLocation;
    private EditText mEtSearch;
    private View mSearchContainer;
    /**
     * Last expanded group, used to collapse it when another group opens. Starts at 0.
     */
    private int mPreviousExpandPos;

    private CustomButtonImageView mBtnBack, mBtnWrite;
    private Marker mMarker;
    /**
     * Stays false until the map is configured. Until then addOrUpdateMarker ignores every call.
     */
    private boolean canAddMarker = false;
    private LocationExpandableListAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * True when the chosen place is a map point or the user's position rather than a listed city.
     * The write button's second branch depends on it.
     */
    private boolean mIsCustomLocation;
    private View mRoot, mBarList, mBarMap;
    private CustomTextView mTvPageList, mTvPageMap;
    private ImageView mIvMyLocation;

    /**
     * Latest position from updateLocation or bindData. While it is null, the map tab keeps the
     * my-location icon hidden.
     */
    private Location mUserLocation;
    private static final String ARG_LIST = "arg_list";

    //region listeners

    private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Only a different group is collapsed. Re-expanding the same position just records it
            // again.
            if (groupPosition != mPreviousExpandPos) {
                mElvLocation.collapseGroup(mPreviousExpandPos);
            }
            mPreviousExpandPos = groupPosition;
        }

    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && mAdapter != null) {
                Log.d(TAG, "afterTextChanged(), " + editable.toString());
                // Each edit filters the adapter by the whole current text, not only the changed
                // characters.
                mAdapter.getFilter().filter(editable.toString());
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.cbWrite:
                    // The list branch is checked first and needs both a selected country and a
                    // selected city. The map branch is reached only when that fails, and it also
                    // needs a marker.
                    if (mAdapter != null && mAdapter.getSelectedCountry() != null && mAdapter.getSelectedCity() != null) {
                        PczConfiguratorApp.getInstance().getDeviceModel().setCountryEnum(mAdapter.getSelectedCountry());
                        City selected = mAdapter.getSelectedCity();
                        // Each result is read as [degrees, minutes]. The city's id becomes the
                        // town code, and its UTC value is converted to tenths of an hour, so this
                        // branch pops immediately without any network call.
                        int[] latDegAndMin = LocationUtils.getFormattedLocationInDegree(selected.getLat());
                        int[] longDegAndMin = LocationUtils.getFormattedLocationInDegree(selected.getLon());
                        PczConfiguratorApp.getInstance().getDeviceModel().setLatDeg(latDegAndMin[0]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLatMin(latDegAndMin[1]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLongDeg(longDegAndMin[0]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLongMin(longDegAndMin[1]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setTownCode(selected.getId());
                        PczConfiguratorApp.getInstance().getDeviceModel().setUtc(getFormattedUtc(selected.getUtc()));
                        onBackPressed(new PopParams.Builder().build());
                    } else if (mIsCustomLocation && mMarker != null) {
                        // Only the coordinates are written here. The country and UTC are set in
                        // utcControllerListener.onSuccess, which also writes the coordinates again
                        // from the marker's position at that moment.
                        int[] latDegAndMin = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().latitude);
                        int[] longDegAndMin = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().longitude);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLatDeg(latDegAndMin[0]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLatMin(latDegAndMin[1]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLongDeg(longDegAndMin[0]);
                        PczConfiguratorApp.getInstance().getDeviceModel().setLongMin(longDegAndMin[1]);
                        // The dialog is not cancelable. Both listener callbacks dismiss it.
                        mProgressDialog.show();
                        new UtcController(utcControllerListener).start(mMarker.getPosition());
                    } else {
                        Toast.makeText(getContextActivity(), getContextString(R.string.search_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.cbBack:
                    onBackPressed(new PopParams.Builder().build());
                    break;
                case R.id.searchMyLocation:
                    // Custom mode is set even when lastLocation is null. In that case no marker
                    // moves and the country selection is left as it was.
                    mIsCustomLocation = true;
                    if (lastLocation != null) {
                        if (mAdapter != null)
                            mAdapter.setSelectedCountry(CountryEnum.USER_SETTINGS);
                        Toast.makeText(getContextActivity(), getContextString(R.string.search_set_custom_loc), Toast.LENGTH_LONG).show();
                        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        addOrUpdateMarker(latLng);
                    }
                    break;
                case R.id.searchListTvTitle:
                    setSelectedList();
                    break;
                case R.id.searchMapTvTitle:
                    // Switches to the map only when location permission is already held, as
                    // setSelectedMap checks it.
                    setSelectedMap();
                default:
                    break;
            }
        }
    };
    private UtcController.UtcControllerListener utcControllerListener = new UtcController.UtcControllerListener() {
        @Override
        public void onSuccess(UtcData utcData) {
            // The result is handled on the UI thread because it updates the dialog, views and
            // navigation.
            getContextActivity().runOnUiThread(() -> {
                mProgressDialog.dismiss();
                // The raw offset is truncated by intValue before conversion. For example, 3600.0 s
                // becomes 3600, then 10. With no offset the dialog closes, an error toast shows
                // and the screen stays open.
                if(utcData != null && utcData.getRawOffset() != null) {
                    Double rawOffset = utcData.getRawOffset();
                    int utc = getFormattedUtc(rawOffset.intValue());
                    PczConfiguratorApp.getInstance().getDeviceModel().setCountryEnum(CountryEnum.USER_SETTINGS);
                    int[] lat = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().latitude);
                    int[] lon = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().longitude);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatDeg(lat[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatMin(lat[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongDeg(lon[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongMin(lon[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setUtc(utc);
                    onBackPressed(new PopParams.Builder().build());
                } else {
                    Toast.makeText(getContextActivity(), getContextString(R.string.search_error_downloading_utc_error), Toast.LENGTH_LONG).show();
                }
            });
        }
        @Override
        public void onError() {
            getContextActivity().runOnUiThread(() -> {
                mProgressDialog.dismiss();
                Toast.makeText(getContextActivity(), getContextString(R.string.search_error_downloading_utc), Toast.LENGTH_LONG).show();
            });
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int position, long id) {
            // Choosing a listed city leaves custom mode. The group's id is mapped to a CountryEnum
            // by valueOf, and both selections are stored in the adapter for the write button.
            final City city = mAdapter.getChild(group, position);
            mIsCustomLocation = false;
            Toast.makeText(getContextActivity(), getContextString(R.string.search_set_list_loc), Toast.LENGTH_LONG).show();
            mAdapter.setSelectedCountry(CountryEnum.valueOf(mAdapter.getGroup(group).getId()));
            mAdapter.setSelectedCity(city);
            addOrUpdateMarker(city.getPosition());
            Log.d(TAG, "onChildClick(), " + city.getName());
            // Returning false leaves the click unconsumed, so the list's own handling still runs.
            return false;
        }
    };
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_astronomy_search, container, false);
        findView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before confViews creates or requests the adapter, so filtering
        // and clicks work as soon as the list is filled.
        initEvents();
        confViews();
    }

    private void findView(View view) {
        mElvLocation = view.findViewById(R.id.searchList);
        mEtSearch = view.findViewById(R.id.searchEt);
        mSearchContainer = view.findViewById(R.id.searchSearchContainer);
        mBtnBack = view.findViewById(R.id.cbBack);
        mBtnWrite = view.findViewById(R.id.cbWrite);
        mRoot = view.findViewById(R.id.astronomySearchRoot);
        mTvPageList = view.findViewById(R.id.searchListTvTitle);
        mTvPageMap = view.findViewById(R.id.searchMapTvTitle);
        mBarList = view.findViewById(R.id.searchListfBar);
        mBarMap = view.findViewById(R.id.searchMapBar);
        mIvMyLocation = view.findViewById(R.id.searchMyLocation);

    }

    private void initEvents() {
        mElvLocation.setOnGroupExpandListener(onGroupExpandListener);
        mElvLocation.setOnChildClickListener(onChildClickListener);
        mEtSearch.addTextChangedListener(textWatcher);
        mBtnBack.setOnClickListener(onClickListener);
        mBtnWrite.setOnClickListener(onClickListener);
        mTvPageList.setOnClickListener(onClickListener);
        mTvPageMap.setOnClickListener(onClickListener);
        mIvMyLocation.setOnClickListener(onClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with addTextChangedListener in initEvents, which runs again when the view is
        // recreated. A country load still running for this view is stopped with its post.
        mEtSearch.removeTextChangedListener(textWatcher);
        executor.shutdownNow();
        handler.removeCallbacks(runnable);
    }

    private void confViews() {
        // Cached countries are reused. Otherwise the asset is parsed in the background, and the
        // posted runnable sets the adapter and calls bindData itself, since the map may already
        // have called bindData while the adapter was null.
        ArrayList<Country> countries = PczConfiguratorApp.getPczConfiguratorApp(getContextActivity()).getCountries();
        if (countries == null) {
            fetchCountryData();
        } else {
            mAdapter = new LocationExpandableListAdapter(getContextActivity(), countries);
            mElvLocation.setAdapter(mAdapter);
        }
        // The dialog is created here, before any write click can reach the branch that shows it.
        mProgressDialog = new ProgressDialog(getContextActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getContextString(R.string.search_downloading_utc));

        boolean isList = getArguments().getBoolean(ARG_LIST, true);
        if (!isList) {
            setSelectedMap();
        } else {
            setSelectedList();
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        super.onMapLongClick(latLng);
        mIsCustomLocation = true;
        // The adapter is null while the country list is still loading.
        if (mAdapter != null)
            mAdapter.setSelectedCountry(CountryEnum.USER_SETTINGS);
        Toast.makeText(getContextActivity(), getContextString(R.string.search_set_custom_loc), Toast.LENGTH_LONG).show();
        addOrUpdateMarker(latLng);
    }

    @Override
    public void confWithMapIfNewContext(GoogleMap googleMap) {
        super.confWithMapIfNewContext(googleMap);
        Log.d(TAG, "confWithMapIfNewContext()");
        // The map is cleared before canAddMarker is set. bindData runs last, so a restored marker
        // is placed on the padded, configured map.
        googleMap.clear();
        canAddMarker = true;
        setMapPadding(googleMap);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        bindData();
    }

    @Override
    protected void updateLocation(Location location) {
        super.updateLocation(location);
        mUserLocation = location;
        // This runs only while the search container is hidden, that is, on the map tab. The marker
        // jumps to the user's position only when there is none yet or it sits at exactly 0,0.
        if (location != null && mSearchContainer.getVisibility() != View.VISIBLE) {
            UiUtils.setViewVisible(mIvMyLocation);
            if (mMarker == null || (mMarker.getPosition().latitude == 0 && mMarker.getPosition().longitude == 0)) {
                addOrUpdateMarker(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    private void setMapPadding(GoogleMap map) {
        Log.d(TAG, "setMapPadding()");
        // Top padding is the header, plus two page-tab heights, plus a medium offset. Bottom
        // padding is the action button height. This keeps map controls and camera centring clear
        // of the overlaid bars.
        int bottomPadding = getContextActivity().getResources().getDimensionPixelOffset(R.dimen.button_action_height);
        int topPadding = getContextActivity().getResources().getDimensionPixelOffset(R.dimen.header_height)
                + (getContextActivity().getResources().getDimensionPixelOffset(R.dimen.page_tab_height) * 2)
                + getContextActivity().getResources().getDimensionPixelOffset(R.dimen.offset_medium);

        map.setPadding(0, topPadding, 0, bottomPadding);
    }

    private void addOrUpdateMarker(LatLng latLng) {
        if (canAddMarker) {
            // The first call creates the marker. If adding fails, the error is logged, mMarker
            // stays null and the next call tries again.
            if (mMarker == null) {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                    mMarker = getMapContextProvider().getGoogleMap().addMarker(markerOptions);
                } catch (Exception e) {
                    Log.e(TAG, "addOrUpdateMarker(), error", e);
                }
            } else {
                mMarker.setPosition(latLng);
            }

            // The camera is animated only once the map context reports it is loaded. Before that
            // the marker is placed without moving the view.
            if (getMapContextProvider() != null && getMapContextProvider().getLastMapContext() != null
                    && getMapContextProvider().getLastMapContext().isMapLoaded()) {
                getMapContextProvider().getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    }

    private void bindData() {
        Log.d(TAG, "bindData()");
        // Nothing happens while the adapter is missing or empty, for example after the asset
        // failed to load.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
            // A null country counts as a custom location, the same as USER_SETTINGS.
            if (deviceModel.getCountryEnum() == null || deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
                Log.d(TAG, "bindData(), custom location");
                mIsCustomLocation = true;
                // All four parts being zero is treated as having no stored coordinates, so the
                // user's last known position is used instead.
                if (deviceModel.getLongMin() != 0 || deviceModel.getLongDeg() != 0 || deviceModel.getLatMin() != 0 || deviceModel.getLatDeg() != 0) {
                    LatLng latLng = LocationUtils.getFormattedLatLng(deviceModel.getLatDeg(), deviceModel.getLatMin(), deviceModel.getLongDeg(), deviceModel.getLongMin());
                    if (latLng != null) {
                        addOrUpdateMarker(latLng);
                    }
                } else {
                    mUserLocation = lastLocation;
                    if(mUserLocation != null){
                        addOrUpdateMarker(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        UiUtils.setViewVisible(mIvMyLocation);
                    }
                }

            } else {
                // The stored country and city are restored into the adapter, so pressing write
                // without touching the list writes them back unchanged.
                mIsCustomLocation = false;
                mAdapter.setSelectedCountry(deviceModel.getCountryEnum());
                mAdapter.setSelectedCity(PczConfiguratorApp.getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode()));
                // position of the device's country on the list, or the group count when absent
                int selected = 0;
                while (selected < mAdapter.getGroupCount()
                        && mAdapter.getGroup(selected).getId() != deviceModel.getCountryEnum().getValue()) {
                    selected++;
                }

                Log.d(TAG, "bindData(), selected country " + deviceModel.getCountryEnum().getValue() + " selected city " + deviceModel.getTownCode() + " pos on list " + selected);
                // The stored city is the one getCity found by its id, and its child position is
                // looked up by that id. Nothing is selected when the country or city is not listed.
                City city = mAdapter.getSelectedCity();
                int child = 0;
                while (city != null && child < mAdapter.getChildrenCount(selected) && mAdapter.getChild(selected, child).getId() != city.getId()) {
                    child++;
                }
                if (city != null && child < mAdapter.getChildrenCount(selected)) {
                    // expandGroup triggers onGroupExpandListener, which collapses the previously
                    // recorded group.
                    mElvLocation.setSelectedChild(selected, child, true);
                    mElvLocation.expandGroup(selected);
                    addOrUpdateMarker(city.getPosition());
                }
            }
        }
    }

    private void setSelectedList() {
        // List tab: shows the search field and the list, sets the drawable background and hides
        // the my-location icon. Its bar colours are the reverse of the map tab's.
        if (mSearchContainer.getVisibility() != View.VISIBLE) {
            mSearchContainer.setVisibility(View.VISIBLE);
        }
        if (mElvLocation.getVisibility() != View.VISIBLE) {
            mElvLocation.setVisibility(View.VISIBLE);
        }
        mRoot.setBackgroundResource(R.drawable.background_bg);
        UiUtils.setViewGone(mIvMyLocation);
        PageTabUtils.setSelectedOpt(getContextActivity(), mTvPageList, new CustomTextView[]{mTvPageMap});
        PageTabUtils.setBackground(getContextActivity(), mBarList, R.color.color_orange_dark);
        PageTabUtils.setBackground(getContextActivity(), mBarMap, R.color.color_red_dark);

    }

    private void setSelectedMap() {
        // Without permission nothing changes. onRequestPermissionsResult calls this method again
        // after enabling the my-location layer.
        if (PermissionUtils.checkAndGetLocationPermission(getContextActivity())) {
            if (mSearchContainer.getVisibility() != View.GONE) {
                mSearchContainer.setVisibility(View.GONE);
            }
            if (mElvLocation.getVisibility() != View.GONE) {
                mElvLocation.setVisibility(View.GONE);
            }
            if(mUserLocation != null){
                UiUtils.setViewVisible(mIvMyLocation);
            }
            // The list is gone and the root background is cleared, so only the page tabs and
            // buttons are drawn over what lies behind the root.
            mRoot.setBackgroundColor(ContextCompat.getColor(getContextActivity(), android.R.color.transparent));
            PageTabUtils.setSelectedOpt(getContextActivity(), mTvPageMap, new CustomTextView[]{mTvPageList});

            PageTabUtils.setBackground(getContextActivity(), mBarMap, R.color.color_orange_dark);
            PageTabUtils.setBackground(getContextActivity(), mBarList, R.color.color_red_dark);

        }
    }

    // offset in seconds -> tenths of an hour
    private int getFormattedUtc(int utc) {
        // Minutes are cut by integer division first, then the hours are scaled by ten before the
        // int cast, which rounds toward zero. For example, 19800 s gives 330 min, then 5.5 h, then
        // 55; and -12600 s gives -210 min, then -3.5, then -35.
        float utcOffsetComputed = (utc / 60) / 60f;
        int utcOffset = (int) (utcOffsetComputed * 10);
        Log.d(TAG, "getFormattedUtc(), utc in sec " + utc + " utc formatted " + utcOffset);
        return utcOffset;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // My-location is enabled whatever the grant result. If the permission is still missing,
        // the call throws SecurityException, which is caught, and the tab stays unchanged.
        GoogleMap googleMap = getMapContextProvider().getGoogleMap();
        if (googleMap != null) {
            try {
                googleMap.setMyLocationEnabled(true);
                setSelectedMap();
            } catch (SecurityException e) {

            }
        }
    }

    //region FetchCountry

    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Delivers the parsed list to the main thread, where views and the adapter may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last posted runnable is kept so onDestroyView and a new fetch can withdraw it before it
     * runs.
     */
    Runnable runnable = null;

    private void fetchCountryData() {
        // Any earlier load is stopped and its pending post withdrawn, so only the newest load can
        // replace the adapter.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<Country> countries = null;
            try {
                countries = bindListOfPosition();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException leaves countries null, which becomes an empty list. The adapter is
            // then empty and bindData does nothing.
            ArrayList<Country> list = new ArrayList<>(countries == null ? Collections.emptyList() : countries);
            runnable = () -> {
                // The list is stored in the app, so the next confViews reuses it instead of
                // parsing the asset again.
                PczConfiguratorApp.getInstance().setCountries(list);
                mAdapter = new LocationExpandableListAdapter(getContextActivity(), list);
                mElvLocation.setAdapter(mAdapter);
                bindData();
            };
            handler.post(runnable);
        });

    }

    private ArrayList<Country> bindListOfPosition() throws IOException {
        JsonArray elements;
        // The asset is read as a single JSON array. try-with-resources closes the stream even when
        // parsing fails.
        try (InputStream inputStream = getContextActivity().getAssets().open("location.txt")) {
            elements = JsonParser.parseReader(new JsonReader(new InputStreamReader(inputStream))).getAsJsonArray();
        }
        ArrayList<Country> posList = new ArrayList<>();
        Gson gson = new Gson();
        for (JsonElement element : elements) {
            // Each element is converted on its own. A bad element is logged and skipped, so the
            // other countries still load.
            try {
                Country country = gson.fromJson(element, Country.class);
                posList.add(country);
            } catch (Exception e) {
                Log.d("PARSE", "error parse", e);
            }
        }
        return posList;
    }

    //endregion

}
