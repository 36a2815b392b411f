/*
 * Shows an astronomical clock's location and switching settings: a map marker, the UTC offset, a
 * location name and two AstronomyChangingPowerView panels bound to a channel. The marker goes at
 * the device model's stored coordinates, or at the phone's last known location when all four
 * coordinate parts are zero or formatting fails. The channel spinner is shown only for one device
 * id; it writes the panels' edits back before rebinding them to channel ONE or TWO.
 * onFragmentResult rebuilds the views from the app's current DeviceModel, and updateDeviceModel
 * lets the hosting pager flush edits.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.com.fenvovex.clockprogramer.views.AstronomyChangingPowerView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.melraro.managers.fragmentsswapper.SwapParams;
import pl.melraro.utils.UiUtils;

public class AstronomyMainInfoFragmentPage extends PczBaseMapFragment
{
    private final String TAG = AstronomyMainInfoFragmentPage.class.getSimpleName();

    private CustomTextView mTvChangeLoc;
    private CustomTextView mTvUtc;
    private AstronomyChangingPowerView mTurnOnContainer;
    private AstronomyChangingPowerView mTurnOffContainer;
    private CustomTextView mTvLocationName;
    private View mMapCover;
    private Spinner mSpinnerChannels;
    /**
     * Single marker that is moved rather than re-added; it is set back to null whenever the map is
     * cleared, so the next addOrUpdateMarker creates a fresh one.
     */
    private Marker mMarker;

    public static AstronomyMainInfoFragmentPage newInstance()
    {
        AstronomyMainInfoFragmentPage fragment = new AstronomyMainInfoFragmentPage();

        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public AstronomyMainInfoFragmentPage()
    {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View root = inflater.inflate( R.layout.fragment_astronomy_main_page, container, false );

        // findView must run first, because initEvents and confViews both dereference the view
        // fields it sets.
        findView( root );
        initEvents();
        confViews();

        return root;
    }

    @Override
    public void confWithMap( GoogleMap googleMap, PczBaseMapFragment lastMapContext )
    {
        super.confWithMap( googleMap, lastMapContext );

        Log.d( TAG, "confWithMapIfNewContext()" );

        // clear() removes every marker on the shared map, so mMarker is reset; otherwise
        // addOrUpdateMarker would move a marker that is no longer on the map.
        googleMap.clear();
        mMarker = null;
        setMapPadding( googleMap );

        try
        {
            // The my-location layer is enabled only with coarse location permission, because
            // setMyLocationEnabled throws a SecurityException without it; the catch below logs any
            // failure.
            if( ContextCompat.checkSelfPermission( getContextActivity(), Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
            {
                googleMap.setMyLocationEnabled( true );
            }
        }
        catch( Exception e )
        {
            Log.e( TAG, "error check permission", e );
        }

        googleMap.getUiSettings().setMyLocationButtonEnabled( false );

        DeviceModel dm = PczConfiguratorApp.getInstance().getDeviceModel();

        if( dm != null )
        {
            try
            {
                // All four parts being zero is read as no stored location, so a real point at 0°0'
                // N, 0°0' E also falls back to the phone's location.
                if( dm.getLongMin() == 0 && dm.getLongDeg() == 0 && dm.getLatMin() == 0 && dm.getLatDeg() == 0 )
                    myLocation();
                else
                {
                    addOrUpdateMarker( LocationUtils.getFormattedLatLng( dm.getLatDeg(), dm.getLatMin(), dm.getLongDeg(), dm.getLongMin() ) );
                    // If addOrUpdateMarker could not create the marker, mMarker is still null
                    // here; the resulting exception lands in the catch below, which falls back to
                    // myLocation.
                    googleMap.animateCamera( CameraUpdateFactory.newLatLng( mMarker.getPosition() ) );
                }
            }
            catch( Exception e )
            {
                Log.e( TAG, "error formatted latLng", e );
                myLocation();
            }
        }
        else
        {

            myLocation();
        }
    }

    /**
     * Reads the inherited lastLocation right after fetchLastLocation. If it is still null, no
     * marker is added here, and updateLocation adds one once it gets a non-null location.
     */
    private void myLocation()
    {
        fetchLastLocation();

        if( lastLocation != null )
            addOrUpdateMarker( new LatLng( lastLocation.getLatitude(), lastLocation.getLongitude() ) );
    }

    @Override
    protected void updateLocation( Location location )
    {
        super.updateLocation( location );

        if( location != null )
            addOrUpdateMarker( new LatLng( location.getLatitude(), location.getLongitude() ) );
    }

    /**
     * Creates the marker on first use and only moves it afterwards. A failed creation is logged
     * and leaves mMarker null, so the next call tries again. The camera follows only when the
     * provider, its last map context and a loaded map are all present.
     */
    private void addOrUpdateMarker( LatLng latLng )
    {
        if( mMarker == null )
        {
            try
            {
                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position( latLng );
                markerOptions.icon( BitmapDescriptorFactory.fromResource( R.drawable.ic_marker ) );

                mMarker = getMapContextProvider().getGoogleMap().addMarker( markerOptions );
            }
            catch( Exception e )
            {
                Log.e( TAG, "addOrUpdateMarker(), error", e );
            }
        }
        else
        {
            mMarker.setPosition( latLng );
        }

        if( getMapContextProvider() != null &&  getMapContextProvider().getLastMapContext() != null && getMapContextProvider().getLastMapContext().isMapLoaded())
            getMapContextProvider().getGoogleMap().animateCamera( CameraUpdateFactory.newLatLng( latLng ) );
    }

    private void setMapPadding( GoogleMap googleMap )
    {
        Log.d( TAG, "setMapPadding()" );

        // Returns early only when all three are null; if just one of them is missing, the failure
        // is caught and logged below.
        if( getActivity() == null && getContextActivity() == null && getContextResources() == null )
            return;

        if( googleMap == null )
            return;

        try
        {
            // Left and right get offset_xxxlarge. The top gets offset_medium plus the tab height.
            // The bottom gets the cover's bottom plus its height plus offset_medium; for example,
            // bottom 400, height 100 and offset 16 give 516 px.
            googleMap.setPadding( getContextResources().getDimensionPixelOffset( R.dimen.offset_xxxlarge ),
                    getContextResources().getDimensionPixelOffset( R.dimen.offset_medium ) + getContextResources().getDimensionPixelOffset( R.dimen.page_tab_height ),
                    getContextResources().getDimensionPixelOffset( R.dimen.offset_xxxlarge ),
                    mMapCover.getBottom() + mMapCover.getHeight() + getContextActivity().getResources().getDimensionPixelOffset( R.dimen.offset_medium ) );
        }
        catch( Exception e )
        {
            Log.e( TAG, "error map padding", e );
        }
    }

    private void findView( View root )
    {
        mTvChangeLoc = root.findViewById( R.id.astronomyCityChange );
        mMapCover = root.findViewById( R.id.mapCover );
        mTurnOnContainer = root.findViewById( R.id.astronomyTurnOn );
        mTurnOffContainer = root.findViewById( R.id.astronomyTurnOff );
        mTvUtc = root.findViewById( R.id.astronomyUtc );
        mTvLocationName = root.findViewById( R.id.astronomyInfoCity );
        mSpinnerChannels = root.findViewById( R.id.astronomyChannels );
    }

    private void initEvents()
    {
        mTvChangeLoc.setOnClickListener( onClickListener );
        mMapCover.setOnClickListener( onClickListener );
        mSpinnerChannels.setOnItemSelectedListener( onItemSelectedListener );
    }

    private void confViews()
    {
        // Spinner rows come from R.array.channels; the listener maps position 0 to channel ONE and
        // any other position to TWO.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getContextActivity(), R.layout. spinner_row_layout,
                R.id.tvTitle, getResources().getStringArray( R.array.channels ) );
        mSpinnerChannels.setAdapter( adapter );

        // A blank DeviceModel stands in when none is loaded, so the views can still be bound; it
        // is not stored back into the app.
        DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
        if( deviceModel == null )
            deviceModel = new DeviceModel();

        if( deviceModel.getDeviceId() == CommonUtils.PCZ_526_ID )
            UiUtils.setViewVisible( mSpinnerChannels );
        else
            UiUtils.setViewGone( mSpinnerChannels );

        // confViews always binds channel ONE; only the spinner listener switches the panels to
        // TWO.
        mTurnOnContainer.bindData( deviceModel, PczConfiguratorApp.Channel.ONE );
        mTurnOffContainer.bindData( deviceModel, PczConfiguratorApp.Channel.ONE );

        // The stored UTC value is divided by ten, so 20 shows as "2.0" and -55 as "-5.5".
        mTvUtc.setText( String.valueOf( deviceModel.getUtc() / 10.0f ));


        if( deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS )
            mTvLocationName.setText( R.string.astronomy_main_info_user_location );
        else
        {
            City city = getCity( deviceModel.getCountryEnum(), deviceModel.getTownCode() );

            Country country = PczConfiguratorApp.getCountry( deviceModel.getCountryEnum() );

            // Builds "Country, City". Only a country gives "Country, " with the separator left in;
            // only a city gives just its name; neither gives the no_data string.
            String citiName = "";

            if( country != null )
                citiName += ( country.getName() + ", " );

            if( city != null )
                citiName += city.getName();


            if( citiName.length() == 0 )
                citiName = getContextString( R.string.no_data );

            mTvLocationName.setText( citiName );
        }
    }

    /**
     * Both panels flush their edits into the device model before rebinding, so the values of the
     * channel being left are kept.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected( final AdapterView<?> parent, final View view, final int position, final long id )
        {
            mTurnOffContainer.updateDeviceModel();
            mTurnOnContainer.updateDeviceModel();

            DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();


            mTurnOnContainer.bindData( deviceModel, position == 0 ? PczConfiguratorApp.Channel.ONE : PczConfiguratorApp.Channel.TWO );
            mTurnOffContainer.bindData( deviceModel, position == 0 ? PczConfiguratorApp.Channel.ONE : PczConfiguratorApp.Channel.TWO );
        }

        @Override
        public void onNothingSelected( final AdapterView<?> parent )
        {

        }
    };

    /**
     * Both views open the astronomy search with request code 0; only the boolean passed differs,
     * true from the change label and false from the map cover.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( final View v )
        {
            switch( v.getId() )
            {
                case R.id.astronomyCityChange:
                    getScreenManager().onAstronomySearch( new SwapParams.Builder().requestCode( 0 ).build(), true );
                    break;

                case R.id.mapCover:
                    getScreenManager().onAstronomySearch( new SwapParams.Builder().requestCode( 0 ).build(), false );
                    break;
            }
        }
    };

    private City getCity( final CountryEnum countryEnum, final int townCode )
    {
        return PczConfiguratorApp.getCity( countryEnum, townCode );
    }

    /**
     * Any exception while rebuilding the views is logged and swallowed, so delivering a result to
     * this page does not propagate an error to the caller.
     */
    @Override
    public void onFragmentResult( final Integer requestCode, final int resultCode, final Bundle data )
    {
        super.onFragmentResult( requestCode, resultCode, data );

        try
        {
            confViews();
        }
        catch( Exception e )
        {
            Log.e( TAG, "onFragmentResult() confViews", e );
        }
    }

    @Override
    protected boolean isEventsBlocking()
    {
        return false;
    }

    /**
     * The null checks cover calls from the pager before onCreateView has run, when findView has
     * not yet set the panels.
     */
    public void updateDeviceModel()
    {
        if( mTurnOffContainer != null )
            mTurnOffContainer.updateDeviceModel();
        if( mTurnOnContainer != null )
            mTurnOnContainer.updateDeviceModel();
    }
}
