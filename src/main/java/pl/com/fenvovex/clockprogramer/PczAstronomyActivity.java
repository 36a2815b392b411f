/*
 * Hosts fragment navigation in one container over a shared Google map, and routes NFC tag intents
 * to a tag manager. onCreate sets up the NFC manager, then the fragment swapper, then requests the
 * map. Once the map is ready, marker clicks and long presses go to the current fragment if it is a
 * PczBaseMapFragment. When a fragment enters and the map exists, a map-loaded callback configures
 * that fragment, and a weak reference remembers the last map fragment configured. Granted storage
 * or location permission results are passed on to the current fragment.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.ref.WeakReference;

import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.fragments.AstronomyMainPagerFragment;
import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.managers.PczScreenManager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.melraro.managers.fragmentsswapper.FragmentDescriptor;
import pl.melraro.managers.fragmentsswapper.FragmentSwapper;
import pl.melraro.managers.fragmentsswapper.InitializationParams;
import pl.melraro.managers.fragmentsswapper.OnFragmentSwapperListener;
import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.managers.fragmentsswapper.SingleContainerFragmentSwapper;
import pl.melraro.managers.fragmentsswapper.SwapParams;
import pl.melraro.utils.PermissionUtils;

public class PczAstronomyActivity extends FragmentActivity implements PczScreenManager, PczBaseMapFragment.OnMapContextProvider {
	private static final String TAG = "PczAstronomyActivity";

	/**
	 * Created in onCreate before the map is requested, so map callbacks can read its current
	 * fragment; onPause and onResume call it without a null check.
	 */
	protected SingleContainerFragmentSwapper	mFragmentSwapper;
	
	/**
	 * Assigned in initNfcSource even when NFC setup fails; only listener registration is skipped
	 * then.
	 */
	private NfcTagManager mNfcTagManager;
	/**
	 * Stays null until onMapReady runs; setUpMapIfNeeded uses null to decide whether to request
	 * the map again.
	 */
	private GoogleMap mGoogleMap;
	/**
	 * Weak, so remembering the last map fragment does not keep a removed fragment alive.
	 */
	private WeakReference<PczBaseMapFragment>	mLastMapContext;


	/**
	 * Request code handed to the Play services error dialog.
	 */
	final int RQS_GooglePlayServices = 1;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.v(TAG, String.format("onCreate(): savedInstanceState[%b]", (savedInstanceState != null)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_content);
		// The location permission request is posted with a delay, so it runs only after onCreate
		// has returned.
		checkPermissionLocation();
		initNfcSource();
		// Must run before setUpMapIfNeeded, because onMapReady attaches the load callback only
		// when the swapper exists; it also restores the swapper's saved state.
		initializeFragmentSwapper(savedInstanceState);
		setUpMapIfNeeded();
		// Handles the intent that launched the activity, without the write-mode check that
		// onNewIntent applies.
		mNfcTagManager.resolveIntent(getIntent());
	}
	
	private void initializeFragmentSwapper(final Bundle savedInstanceState) {
		final InitializationParams.Builder builder = new InitializationParams.Builder();
		builder.screenManager(this);
		builder.contentFrame(R.id.fragmentContent);
		builder.fragmentManager(getSupportFragmentManager());

		mFragmentSwapper = new SingleContainerFragmentSwapper();
		mFragmentSwapper.setOnFragmentSwapperListener(mOnFragmentSwapperListener);
		mFragmentSwapper.initialize(builder.build());
		mFragmentSwapper.onRestoreInstanceState(savedInstanceState);
	}

	private void initNfcSource() {
		mNfcTagManager = new NfcTagManager(this, false);
		// On failure the user is told NFC is unsupported and no data listener is attached.
		if (!mNfcTagManager.initNfcSource(getClass())) {
			Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
			return;
		}
		mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
	}
	
	/**
	 * All three callbacks only log.
	 */
	private NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {
		
		@Override
		public void onNfcNewWriteListener(final boolean succeed) {
			Log.d(TAG, "onNfcNewWriteListener() " + succeed);
		}
		
		@Override
		public void onNfcNewDataListener(final DeviceModel deviceModel) {
			Log.d(TAG, "onNfcNewDataListener() ");
		}
		
		@Override
		public void onError() {
			Log.d(TAG, "onError()");
		}
	};
	
	@Override
	public void onNewIntent(final Intent intent) {
		// Later tag intents are handled only in write mode, which onSetWriteNfc switches;
		// otherwise an information dialog is shown.
		if (mNfcTagManager.isWriteMode()) {
			mNfcTagManager.resolveIntent(intent);			
		} else {
			InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with enableForegroundDispatch in onResume.
		mNfcTagManager.disableForegroundDispatch();
		mFragmentSwapper.onPause();
	}
	
	@Override
	protected void onResume() {
		if (mNfcTagManager != null) {
			mNfcTagManager.enableForegroundDispatch();
			mNfcTagManager.onResume();
		}
		super.onResume();
		// Requests the map again on each resume until mGoogleMap is set; once it is set, only the
		// Play services check repeats.
		setUpMapIfNeeded();
		mFragmentSwapper.onResume();
	}

	private void setUpMapIfNeeded() {
		// An unavailable Play services status only shows the error dialog, if one exists; the map
		// is still requested below.
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = RQS_GooglePlayServices;
			Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, requestCode);
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mGoogleMap == null) {
			// The map fragment is looked up by id in the activity's own fragment manager, outside
			// the swapper's container.
			SupportMapFragment fragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			// Until a callback sets mGoogleMap, every call issues another async request, and each
			// callback that arrives reassigns the map and its listeners.
			fragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					MapsInitializer.initialize(PczAstronomyActivity.this);
					mGoogleMap = googleMap;
					if(mGoogleMap != null) {
						mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
						mGoogleMap.setOnMarkerClickListener(mOnMarkerClickListener);
						mGoogleMap.setOnMapLongClickListener(mOnMapLongClickListener);
						if (null != mFragmentSwapper) {
							// Configures the fragment already on screen at startup, because
							// onFragmentEntered may have run while mGoogleMap was still null.
							mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
								@Override
								public void onMapLoaded() {
									checkIfMapFragmentAndConfigureIfNeeded(mFragmentSwapper.getCurrentFragment());
								}
							});
						}
					}
				}
			});
		}
		Log.d(TAG, String.format("setUpMapIfNeeded(): googleMap[%s]", mGoogleMap));
	}

	private final OnFragmentSwapperListener mOnFragmentSwapperListener = new OnFragmentSwapperListener() {
		
		@Override
		public void onFragmentEntered(FragmentSwapper fragmentSwapper, final Fragment fragment) {
			Log.v(TAG, String.format("onFragmentEntered(): fragment[%s]", (fragment != null) ? ((FragmentDescriptor) fragment).getName(): "null"));
            // Each entered fragment replaces the map-loaded callback, so configuration waits for
            // the map to report loaded; with no map yet, nothing is registered here.
            if (null != mGoogleMap) {
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
						checkIfMapFragmentAndConfigureIfNeeded(fragment);
					}
                });
            }
		}
		
		@Override
		public void onCloseRequested(FragmentSwapper fragmentSwapper) {
			Log.v(TAG, "onCloseRequested()");
			// closeAppConfirmDialog finishes the activity directly.
			closeAppConfirmDialog();
		}
	};

	/**
	 * Only PczBaseMapFragment instances are configured; others leave the last context unchanged.
	 * For example, after A has been configured, entering B calls B.confWithMapIfNewContext(map)
	 * and then B.confWithMap(map, A). Configuring B again calls only confWithMap(map, B).
	 */
	private void checkIfMapFragmentAndConfigureIfNeeded(final Fragment fragment) {
		if (null != fragment && fragment instanceof PczBaseMapFragment) {
		    final PczBaseMapFragment mapFragment = (PczBaseMapFragment) fragment;
		    // Read before setLastMapContext overwrites it, so both the comparison and confWithMap
		    // see the previous fragment.
		    final PczBaseMapFragment lastMapContext = getLastMapContext();
            setLastMapContext(mapFragment);
		    if (mapFragment != lastMapContext) {
				mapFragment.confWithMapIfNewContext(mGoogleMap);
		    }
		    mapFragment.confWithMap(mGoogleMap, lastMapContext);
		}
	}
	
	@Override
	public GoogleMap getGoogleMap() {
		return mGoogleMap;
	}
	
	@Override
	public PczBaseMapFragment getLastMapContext() {
		// Null when no map fragment has been configured yet or the referenced fragment has been
		// collected.
		return (null != mLastMapContext) ? mLastMapContext.get() : null;
	}

	@Override
	public boolean checkStoragePermission() {
		return checkPermissionStorage();
	}

	private void setLastMapContext(final PczBaseMapFragment contextFragment) {
		mLastMapContext = new WeakReference<>(contextFragment);
	}

	@Override
	public void onBackPressed() {		
		// Back presses go to the swapper with default pop params instead of the activity's own
		// back handling.
		mFragmentSwapper.onBackPressed(new PopParams.Builder().build());
	}

	@Override
	public void onCloseRequested(final PopParams popParams) {
		mFragmentSwapper.popFragment(popParams);
	}
	
	@Override
	public void onAstronomySearch(SwapParams swapParams, final boolean isSingleRead) {
		mFragmentSwapper.swapFragment(swapParams, AstronomySearchCityFragment.newInstance(isSingleRead));
	}
	
	@Override
	public void onSetWriteNfc(boolean isWrite) {
		mNfcTagManager.setWrite(isWrite);
	}
	
	@Override
	public void onMainScreenRequested() {
		// The main pager is pushed onto the back stack without animation.
		mFragmentSwapper.swapFragment(new SwapParams.Builder().addToBackStack(true).animate(false).build(), AstronomyMainPagerFragment.newInstance());
	}
	
	private void closeAppConfirmDialog() {
		Log.d(TAG, "closeAppConfirmDialog()");
		finish();
	}

	public boolean checkPermissionStorage() {
		return PermissionUtils.checkAndGetStoragePermission(this);
	}

	public void checkPermissionLocation() {
		Log.d(TAG, "checkPermissionLocation()");
		Handler handler = new Handler(Looper.getMainLooper());
		// Posts to the main looper with a 1000 ms delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PermissionUtils.checkAndGetLocationPermission(PczAstronomyActivity.this);
			}
		}, 1000);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The storage case has no break, so a storage result also marks location processing
		// finished and can reach the current fragment.
		switch (requestCode) {
			case PermissionUtils.PERMISSION_REQUEST_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE granted");
				} else {
					Log.e(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE not granted");
				}
				PermissionUtils.setPermissionStorageProcessingFinish();
				// falls through to the location handling
			case PermissionUtils.PERMISSION_REQUEST_LOCATION:
				Log.d(TAG, "PermissionUtils.PERMISSION_REQUEST_LOCATION finish");
				PermissionUtils.setPermissionLocationProcessingFinish();
				// Forwarded only when the first result is granted, with the original request code,
				// so the fragment can tell storage from location.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Fragment fragment = mFragmentSwapper.getCurrentFragment();
					if (fragment != null) {
						fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
					}
				}
				break;

			default:
				break;
		}
	}

    /**
     * Returns the fragment's answer, or false when the current fragment is not a map fragment; in
     * the Maps API, false lets the default marker behaviour run.
     */
    private final GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

	    @Override
	    public boolean onMarkerClick(final Marker marker) {
		Log.v(TAG, "onMarkerClick()");
		boolean result = false;
		final Fragment currentFragment = mFragmentSwapper.getCurrentFragment();
		if ((null != currentFragment) && (currentFragment instanceof PczBaseMapFragment)) {
		    result = ((PczBaseMapFragment) currentFragment).onMarkerClick(marker);
		}
		return result;
	    }
	};
	
	/**
	 * Long presses are dropped unless the current fragment is a PczBaseMapFragment.
	 */
	private final GoogleMap.OnMapLongClickListener mOnMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
		
		@Override
		public void onMapLongClick(final LatLng latLng) {
			final Fragment currentFragment = mFragmentSwapper.getCurrentFragment();
			if ((null != currentFragment) && (currentFragment instanceof PczBaseMapFragment)) {
        ((PczBaseMapFragment)currentFragment).onMapLongClick(latLng);
			}
		}
	};

}
