/*
 * Hosts the two astronomy pages, info at position 0 and settings at position 1, in a ViewPager
 * whose tab titles and colour bars stay in step both ways. Tapping a title selects its page, and
 * swiping calls the same selection methods. Map setup calls and fragment results reaching this
 * fragment are forwarded to every page that is a PczBaseMapFragment. Back and write-to-device
 * first flush each page's edits into the app's shared DeviceModel. Write-to-file opens a name
 * dialog, then flushes and saves on a background thread and reports on the UI thread.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.utils.PageTabUtils;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.melraro.managers.fragmentsswapper.PopParams;

public class AstronomyMainPagerFragment extends PczBaseMapFragment
{
    private final String TAG = AstronomyMainPagerFragment.class.getSimpleName();

    private static final String ARG_STATE = "arg_state";

    private ViewPager mViewPager;

    private CustomTextView mTvPageConf;
    private CustomTextView mTvPageSettings;
    private View mBarConf;
    private View mBarSettings;
    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWriteToDevice;
    private CustomButtonImageView mBtnWriteToFile;
    /**
     * Created in confViews; the forwarding loops skip it while null, but updateDeviceModel assumes
     * it exists.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Created in confViews; initEvents attaches its add listener, which is why confViews must run
     * before initEvents in onCreateView.
     */
    private CreateAliasDialog mFileNameDialog;
    private ProgressDialogCustom mProgressDialog;

    public static AstronomyMainPagerFragment newInstance()
    {
        Bundle args = new Bundle();
        AstronomyMainPagerFragment fragment = new AstronomyMainPagerFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        Log.e( TAG, "onActivityCreated" );
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        View root = inflater.inflate( R.layout.fragment_astronomy_main_pager, container, false );

        // Order matters: views are found first, then the adapter and dialog are built, then
        // listeners are attached to them.
        findView( root );
        confViews();
        initEvents();

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores the page-change listener that onPause removed.
        initEvents();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // While paused, swipes no longer update the tab highlight; onResume re-adds the listener
        // through initEvents.
        mViewPager.removeOnPageChangeListener( onPageChangeListener );
    }

    @Override
    public void confWithMap( final GoogleMap googleMap, PczBaseMapFragment lastMapContext )
    {
        super.confWithMap( googleMap, lastMapContext );

        Log.d( TAG, "confWithMap()" );

        // getItem caches the instance it returns, so the instanceof test and the cast below reach
        // the same page object.
        if( mPagerAdapter != null )
        {
            for( int i = 0; i < mPagerAdapter.getCount(); i++ )
            {
                // For a position with no cached page, getItem builds a new instance, and the call
                // goes to that instance.
                if( mPagerAdapter.getItem( i ) instanceof PczBaseMapFragment )
                    ( ( PczBaseMapFragment )mPagerAdapter.getItem( i ) ).confWithMap( googleMap, lastMapContext );
            }
        }
    }

    @Override
    public void confWithMapIfNewContext( GoogleMap googleMap )
    {
        super.confWithMapIfNewContext( googleMap );

        Log.d( TAG, "confWithMapIfNewContext()" );

        if( mPagerAdapter != null )
        {
            for( int i = 0; i < mPagerAdapter.getCount(); i++ )
            {
                if( mPagerAdapter.getItem( i ) instanceof PczBaseMapFragment )
                    ( ( PczBaseMapFragment )mPagerAdapter.getItem( i ) ).confWithMapIfNewContext( googleMap );
            }
        }
    }

    /**
     * Forwarding lets the info page rebuild its views from the updated DeviceModel.
     */
    @Override
    public void onFragmentResult( final Integer requestCode, final int resultCode, final Bundle data )
    {
        super.onFragmentResult( requestCode, resultCode, data );

        if( mPagerAdapter != null )
        {
            for( int i = 0; i < mPagerAdapter.getCount(); i++ )
            {
                if( mPagerAdapter.getItem( i ) instanceof PczBaseMapFragment )
                    ( ( PczBaseMapFragment )mPagerAdapter.getItem( i ) ).onFragmentResult( requestCode, resultCode, data );
            }
        }
    }

    private void findView( View root )
    {
        mViewPager = root.findViewById( R.id.fragLoginViewPager );
        mTvPageConf = root.findViewById( R.id.astronomyConfTvTitle );
        mTvPageSettings = root.findViewById( R.id.astronomySettingsTvTitle );
        mBarConf = root.findViewById( R.id.astronomyConfBar );
        mBarSettings = root.findViewById( R.id.astronomySettingsBar );
        mBtnBack = root.findViewById( R.id.cbBack );
        mBtnWriteToDevice = root.findViewById( R.id.cbWriteToDevice );
        mBtnWriteToFile = root.findViewById( R.id.cbWriteToFile );
    }

    private void initEvents()
    {
        // Removed first, so the calls from onCreateView and onResume leave a single copy.
        mViewPager.removeOnPageChangeListener( onPageChangeListener );
        mViewPager.addOnPageChangeListener( onPageChangeListener );
        mTvPageConf.setOnClickListener( onClickListener );
        mTvPageSettings.setOnClickListener( onClickListener );
        mBtnBack.setOnClickListener( onClickListener );
        mBtnWriteToDevice.setOnClickListener( onClickListener );
        mBtnWriteToFile.setOnClickListener( onClickListener );
        mFileNameDialog.setOnAddClickListener( onFileNameClickListener );
    }

    private void confViews()
    {
        mPagerAdapter = new ScreenSlidePagerAdapter( getFragmentManager() );
        mViewPager.setAdapter( mPagerAdapter );

        mFileNameDialog = new CreateAliasDialog( getContextActivity() );
        mFileNameDialog.setHint( R.string.hint_filename );
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
        {

        }

        @Override
        public void onPageSelected( int position )
        {
            switch( position )
            {
                case 0:
                    setSelectedConf();
                    break;
                case 1:
                    setSelectedSettings();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged( int state )
        {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            switch( v.getId() )
            {
                case R.id.astronomyConfTvTitle:
                    setSelectedConf();
                    break;
                case R.id.astronomySettingsTvTitle:
                    setSelectedSettings();
                    break;
                // Edits are flushed before popping, so leaving the screen keeps them in the shared
                // device model.
                case R.id.cbBack:
                    updateDeviceModel();
                    onBackPressed( new PopParams.Builder().build() );
                    break;
                case R.id.cbWriteToDevice:
                    updateDeviceModel();
                    // The flush comes first, so the NFC write step starts from the model as
                    // currently edited.
                    getScreenManager().onSetWriteNfc( true );
                    break;
                case R.id.cbWriteToFile:
                    // Only opens the name dialog; saving starts from onFileNameClickListener when
                    // its add action is clicked.
                    mFileNameDialog.show();
                    break;
            }
        }
    };

    /**
     * Highlights the conf title against the settings title, colours the conf bar orange and the
     * settings bar red, then smoothly scrolls to page 0.
     */
    private void setSelectedConf()
    {
        PageTabUtils.setSelectedOpt( getContextActivity(), mTvPageConf, new CustomTextView[]{ mTvPageSettings } );
        PageTabUtils.setBackground( getContextActivity(), mBarConf, R.color.color_orange_dark );
        PageTabUtils.setBackground( getContextActivity(), mBarSettings, R.color.color_red_dark );

        mViewPager.setCurrentItem( 0, true );
    }

    private void setSelectedSettings()
    {
        PageTabUtils.setSelectedOpt( getContextActivity(), mTvPageSettings, new CustomTextView[]{ mTvPageConf } );
        PageTabUtils.setBackground( getContextActivity(), mBarSettings, R.color.color_orange_dark );
        PageTabUtils.setBackground( getContextActivity(), mBarConf, R.color.color_red_dark );

        mViewPager.setCurrentItem( 1, true );
    }

    /**
     * Keeps page instances by position in a SparseArray, so the forwarding loops and
     * updateDeviceModel reach the same objects the pager shows.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

        public ScreenSlidePagerAdapter( FragmentManager fm )
        {
            // The passed manager is ignored; getChildFragmentManager makes the pages children of
            // this fragment.
            super( getChildFragmentManager() );
        }

        @Override
        public Fragment getItem( final int position )
        {
            // Positions 0 and 1 are created once and cached. Any other position returns an
            // uncached info page, which getCount of 2 keeps the pager from requesting.
            if( mPageReferenceMap.get( position ) == null )
            {
                switch( position )
                {
                    case 0:
                        AstronomyMainInfoFragmentPage mainPage = AstronomyMainInfoFragmentPage.newInstance();
                        mPageReferenceMap.put( position, mainPage );
                        return mainPage;
                    case 1:
                        AstronomyMainSettingsFragmentPage settingsPage = AstronomyMainSettingsFragmentPage.newInstance();
                        mPageReferenceMap.put( position, settingsPage );
                        return settingsPage;
                    default:
                        return AstronomyMainInfoFragmentPage.newInstance();
                }
            }
            else
                return mPageReferenceMap.get( position );
        }

        /**
         * Caches the page the pager shows, also one it restored from saved state without getItem.
         */
        @Override
        public Object instantiateItem( ViewGroup container, int position )
        {
            Fragment page = ( Fragment )super.instantiateItem( container, position );
            mPageReferenceMap.put( position, page );
            return page;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object )
        {
            super.destroyItem( container, position, object );
            // Dropping the cache entry means a later getItem for this position builds a new page,
            // and instantiateItem caches whichever instance the pager then uses.
            mPageReferenceMap.remove( position );
        }

        @Override
        public CharSequence getPageTitle( int position )
        {
            switch( position )
            {
                case 0:
                    return getContextString( R.string.astronomy_main_page_title_conf );
                case 1:
                    return getContextString( R.string.astronomy_main_page_title_settings );

            }

            // Positions outside 0 and 1 have no title.
            return "";
        }

        @Override
        public int getCount()
        {
            return 2;
        }
    }

    /**
     * Nothing happens unless checkStoragePermission returns true.
     */
    View.OnClickListener onFileNameClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( final View v )
        {
            if( getMapContextProvider().checkStoragePermission() )
            {
                // The progress dialog is created on the UI thread before the worker thread starts.
                mProgressDialog = new ProgressDialogCustom( getContextActivity(), getString( R.string.progress_write_file ) );

                new Thread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mProgressDialog.setProgress( 50 );

                        // Flushes both pages' edits so the file is written from the current
                        // values.
                        updateDeviceModel();

                        // The path is derived from the device model and the name typed in the
                        // dialog; the boolean result decides which message is shown.
                        final boolean result = FileMenager.createConfToFile( PczConfiguratorApp.getInstance().getDeviceModel(),
                                FileMenager.getFilePath( PczConfiguratorApp.getInstance().getDeviceModel(), mFileNameDialog.getText() ) );

                        // Dialogs are dismissed and shown only on the UI thread, through
                        // runOnUiThread.
                        getContextActivity().runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mProgressDialog.dismiss();

                                if( result )
                                {
                                    InfoDialog.showInfoDialog( getContextActivity(), getString( R.string.information ),
                                            getString( R.string.save_file_finish ) );
                                    // The name dialog closes only on success; after a failure it
                                    // stays open so the save can be retried.
                                    mFileNameDialog.dismiss();
                                }
                                else
                                {
                                    InfoDialog.showInfoDialog( getContextActivity(), getString( R.string.information ),
                                            getString( R.string.save_file_finish_error ) );
                                }
                            }
                        } );
                    }
                } ).start();
            }
        }
    };


    /**
     * Walks both positions and calls each page's own updateDeviceModel, checking the settings type
     * before the info type; getItem may create a page not yet cached.
     */
    private void updateDeviceModel()
    {
        for( int i = 0; i < mPagerAdapter.getCount(); i++ )
        {
            if( mPagerAdapter.getItem( i ) instanceof AstronomyMainSettingsFragmentPage )
                ( ( AstronomyMainSettingsFragmentPage )mPagerAdapter.getItem( i ) ).updateDeviceModel();
            else if( mPagerAdapter.getItem( i ) instanceof AstronomyMainInfoFragmentPage )
                ( ( AstronomyMainInfoFragmentPage )mPagerAdapter.getItem( i ) ).updateDeviceModel();
        }
    }
}
