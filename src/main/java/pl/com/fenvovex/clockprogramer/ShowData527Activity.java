/*
 * Shows and edits the application's device model for one clock in three panes: weekly records,
 * astro and settings, each chosen by a tab label with a colored bar. For the device id equal to
 * CommonUtils.PCZ_527_ID, a spinner picks channel one or two. updateChannelView then uses that
 * channel's control mode to decide whether the records pane or the astro pane is shown.
 * updateDeviceModel pushes edits back into the model on pause, on back and before a write. A write
 * goes either to a file on a background thread or, once write mode is switched on, to the next NFC
 * tag delivered through onNewIntent. Reading a tag rebinds the screen through nfcNewDataListener.
 */
package pl.com.fenvovex.clockprogramer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp.Channel;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.com.fenvovex.clockprogramer.views.RecordsFiltringDataView;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataLocView;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataView;
import pl.melraro.utils.PermissionUtils;

public class ShowData527Activity extends FragmentActivity implements AstroDataLocView.AstroDataLocInterface {

    private NfcTagManager mNfcTagManager;
    private CustomTextView mTvWeekly;
    private CustomTextView mTvAstro;
    private CustomTextView mTvSettings;
    private SettingsDataView mSettingsDataView;
    private RecordsFiltringDataView mRecordsDataView;
    private AstroDataView mAstroDataView;
    private RelativeLayout mRlBarWeekly;
    private RelativeLayout mRlBarAstro;
    private RelativeLayout mRlBarSettings;
    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWriteToDevice;
    private CustomButtonImageView mBtnWriteToFile;
    /**
     * Created in initControls, and its add button runs onFileNameClickListener. It is dismissed
     * only after a successful write, so a failed save leaves it open for another try.
     */
    CreateAliasDialog mFileNameDialog;
    /**
     * A new instance is created on each file or device write. The file path dismisses it on the UI
     * thread when the write thread ends.
     */
    ProgressDialogCustom mProgressDialog;
    private Spinner mSpinnerDevices;
    private View mContainerTab1;
    private View mContainerTab2;

    /**
     * Called by the settings view after its data changes, so the shown pane follows a changed
     * control mode for the channel now picked in the spinner.
     */
    private SettingsDataView.SettingsDataChangeObserver settingsDataChangeObserver = () -> {
        updateChannelView(mSpinnerDevices.getSelectedItemPosition());
    };

    /**
     * Runs from the file name dialog's add button. When the storage check returns false nothing is
     * written. Otherwise the configuration is written off the UI thread and the result is reported
     * back on it.
     */
    View.OnClickListener onFileNameClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (checkPermissionStorage()) {
                        mProgressDialog = new ProgressDialogCustom(ShowData527Activity.this, getString(R.string.progress_write_file));
                        // The path is built from the current device model and the name typed in
                        // the dialog, and the write runs on a worker thread so the UI is not
                        // blocked.
                        new Thread(() -> {
                            mProgressDialog.setProgress(50);
                            final boolean createConfToFile = FileMenager.createConfToFile(((PczConfiguratorApp) ShowData527Activity.this.getApplication()).getDeviceModel(),
                                    FileMenager.getFilePath(((PczConfiguratorApp) ShowData527Activity.this.getApplication()).getDeviceModel(), mFileNameDialog.getText()
                                    ));
                            // Dialogs must be handled on the UI thread, so the outcome is posted
                            // back with runOnUiThread.
                            ShowData527Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    if (createConfToFile) {
                                        InfoDialog.showInfoDialog(ShowData527Activity.this, getString(R.string.information), getString(R.string.save_file_finish));
                                        mFileNameDialog.dismiss();
                                    } else {
                                        InfoDialog.showInfoDialog(ShowData527Activity.this, getString(R.string.information), getString(R.string.save_file_finish_error));
                                    }
                                }
                            });
                        }).start();
                    }
                }
            };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_data527);
        // The tag manager is created first because the launching intent is handed to it right
        // away. The same intent is resolved once more at the end, after the views are found, wired
        // and bound.
        initNfcSource();
        mNfcTagManager.resolveIntent(getIntent());
        // initControls must run before initEvents and bindData, which both use the fields it
        // fills.
        initControls();
        initEvents();
        bindData();
        mNfcTagManager.resolveIntent(getIntent());
    }

    private void initControls() {
        mTvWeekly = findViewById(R.id.tvMain);
        mTvAstro = findViewById(R.id.tvList);
        mTvSettings = findViewById(R.id.tvSettings);
        mSettingsDataView = findViewById(R.id.settingsDataView1);
        mRecordsDataView = findViewById(R.id.recordsDataView1);
        // Limits the records view on this screen to 100 entries.
        mRecordsDataView.maxRecords = 100;
        mAstroDataView = findViewById(R.id.astroDataView);
        mRlBarWeekly = findViewById(R.id.rlBarMain);
        mRlBarAstro = findViewById(R.id.rlBarList);
        mRlBarSettings = findViewById(R.id.rlBarSettings);
        mBtnBack = findViewById(R.id.cbBack);
        mBtnWriteToDevice = findViewById(R.id.cbWriteToDevice);
        mBtnWriteToFile = findViewById(R.id.cbWriteToFile);
        // The dialog is built here so initEvents can attach the add listener to it.
        mFileNameDialog = new CreateAliasDialog(this);
        mFileNameDialog.setHint(R.string.hint_filename);
        mSpinnerDevices = findViewById(R.id.spinnerDevice);
        mContainerTab1 = findViewById(R.id.tab1Container);
        mContainerTab2 = findViewById(R.id.tab2Container);
    }

    private void initEvents() {
        mTvAstro.setOnClickListener(onClickListener);
        mTvWeekly.setOnClickListener(onClickListener);
        mTvSettings.setOnClickListener(onClickListener);
        mBtnBack.setOnClickListener(onClickListener);
        mBtnWriteToDevice.setOnClickListener(onClickListener);
        mBtnWriteToFile.setOnClickListener(onClickListener);
        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
        mSpinnerDevices.setOnItemSelectedListener(onItemSelectedListener);
        mSettingsDataView.setSettingsDataChangeObserver(settingsDataChangeObserver);
        // Hands this activity to the astro view as its AstroDataLocInterface; getActivity returns
        // it as the host.
        mAstroDataView.init(this);
    }

    private void bindData() {
        // Each bind starts with the weekly tab highlighted; updateChannelView may then move the
        // highlight to astro.
        setSelectedOpt(mTvWeekly, new CustomTextView[]{mTvAstro, mTvSettings});
        DeviceModel deviceModel = ((PczConfiguratorApp) getApplication()).getDeviceModel();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_layout, R.id.tvTitle, getResources().getStringArray(R.array.channels));
        mSpinnerDevices.setAdapter(adapter);
        // With no model, only the tab colors and the spinner adapter are set up and no pane is
        // bound.
        if (deviceModel != null) {
            mSettingsDataView.bindData(deviceModel);
            // Devices other than the 527 id get no channel choice: the spinner is hidden and
            // channel ONE is used.
            if (deviceModel.getDeviceId() != CommonUtils.PCZ_527_ID) {
                mSpinnerDevices.setVisibility(View.GONE);
                PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(Channel.ONE);
            } else {
                mSpinnerDevices.setVisibility(View.VISIBLE);
                updateChannelView(mSpinnerDevices.getSelectedItemPosition());
                // The channel is set to ONE after updateChannelView, so it ends as ONE even if
                // that call ran for spinner position 1.
                PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(Channel.ONE);
            }
            // Records are bound with the same arguments that updateChannelView uses.
            mRecordsDataView.bindData(true, false);
        }

    }

    private void initNfcSource() {
        // The manager exists even without NFC support. In that case only a toast is shown and no
        // data listener is registered.
        mNfcTagManager = new NfcTagManager(this, false);
        final boolean isSupportedNfc = mNfcTagManager.initNfcSource(getClass());
        if (!isSupportedNfc) {
            Toast.makeText(ShowData527Activity.this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
        } else {
            mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
        }
    }

    @Override
    public void onResume() {
        // Foreground dispatch lets tag intents reach this activity's onNewIntent while it is in
        // front.
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        super.onResume();
        mAstroDataView.onResume();
        checkPermissionLocation();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Write mode is switched on by the write-to-device button; a tag seen before that only
        // brings up an information dialog.
        if (mNfcTagManager.isWriteMode()) {
            mNfcTagManager.resolveIntent(intent);
        } else {
            InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edits in the settings and astro views are copied into the model before leaving. Dispatch
        // is then turned off to match its enabling in onResume.
        updateDeviceModel();
        mNfcTagManager.disableForegroundDispatch();
    }


    public void checkPermissionLocation() {
        Log.d(this.getClass().getSimpleName(), "checkPermissionLocation()");
        // The check is posted to the main looper to run 1000 ms later instead of at once during
        // resume.
        final Handler mainHandler = new Handler(this.getMainLooper());
        final Runnable myRunnable = () -> PermissionUtils.checkAndGetLocationPermission(this);
        mainHandler.postDelayed(myRunnable, 1000);
    }

    /**
     * Gives the chosen label a dark white background with the text color, and paints each other
     * label azure with dark white text.
     */
    private void setSelectedOpt(final CustomTextView selected, final CustomTextView[] unSelected) {
        selected.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_dark));
        selected.setTextColor(ContextCompat.getColor(this, R.color.color_text));
        for (CustomTextView un : unSelected) {
            un.setBackgroundColor(ContextCompat.getColor(this, R.color.color_azure));
            un.setTextColor(ContextCompat.getColor(this, R.color.color_white_dark));
        }
    }

    NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {
        @Override
        public void onNfcNewDataListener(DeviceModel deviceModel) {
            bindData();
        }

        @Override
        public void onError() {
        }

        @Override
        public void onNfcNewWriteListener(final boolean succeed) {
        }
    };

    /**
     * Returns nothing. It calls the settings view's updateDeviceModel and the astro view's
     * updateDevice, and runs on pause, on back and before an NFC or file write.
     */
    private void updateDeviceModel() {
        mSettingsDataView.updateDeviceModel();
        mAstroDataView.updateDevice();
    }

    /**
     * The color resource is resolved first, since setBackgroundColor takes a color value, not a
     * resource id.
     */
    private void setBackground(View v, @ColorRes int resColorId) {
        v.setBackgroundColor(ContextCompat.getColor(this, resColorId));
    }

    /**
     * Position 0 selects channel ONE and checks isControlModeWeekly; position 1 selects channel
     * TWO and checks isControlModeWeeklySecond. The device model must not be null. Weekly mode
     * shows the first container and records; other modes show the second container and the astro
     * view. Example: position 1 with a non-weekly second channel sets TWO, shows astro, paints its
     * bar orange and calls updateChannel(false). Any other position skips the switch and only runs
     * the settings check and the rebind.
     */
    private void updateChannelView(int selectedItemPosition) {
        // The application's update-list flag is set on every call, whatever the position.
        PczConfiguratorApp.getPczConfiguratorApp(this).setUpdateList(true);
        final DeviceModel deviceModel = PczConfiguratorApp.getPczConfiguratorApp(this).getDeviceModel();
        switch (selectedItemPosition) {
            case 0:
                PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(Channel.ONE);
                if (deviceModel.isControlModeWeekly()) {
                    mContainerTab1.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.GONE);
                    mRecordsDataView.setVisibility(View.VISIBLE);
                    mAstroDataView.setVisibility(View.GONE);
                    // Tab highlight and bar colors change only while the settings pane is closed,
                    // so switching channel does not take the highlight away from settings.
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvWeekly, new CustomTextView[]{mTvAstro, mTvSettings});
                        setBackground(mRlBarWeekly, R.color.color_orange_dark);
                        setBackground(mRlBarAstro, R.color.color_red_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                } else {
                    mRecordsDataView.setVisibility(View.GONE);
                    mAstroDataView.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.VISIBLE);
                    mContainerTab1.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvAstro, new CustomTextView[]{mTvWeekly, mTvSettings});
                        setBackground(mRlBarWeekly, R.color.color_red_dark);
                        setBackground(mRlBarAstro, R.color.color_orange_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                }
                // Channel one passes true here, while channel two passes false at the end of case
                // 1.
                mAstroDataView.updateChannel(true);
                break;
            case 1:
                PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(Channel.TWO);
                if (deviceModel.isControlModeWeeklySecond()) {
                    mRecordsDataView.setVisibility(View.VISIBLE);
                    mAstroDataView.setVisibility(View.GONE);
                    mContainerTab1.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvWeekly, new CustomTextView[]{mTvAstro, mTvSettings});
                        setBackground(mRlBarWeekly, R.color.color_orange_dark);
                        setBackground(mRlBarAstro, R.color.color_red_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                } else {
                    mRecordsDataView.setVisibility(View.GONE);
                    mAstroDataView.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.VISIBLE);
                    mContainerTab1.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvAstro, new CustomTextView[]{mTvWeekly, mTvSettings});
                        setBackground(mRlBarWeekly, R.color.color_red_dark);
                        setBackground(mRlBarAstro, R.color.color_orange_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                }
                mAstroDataView.updateChannel(false);
                break;
        }
        // While the settings tab is open, the weekly and astro panes stay hidden under it.
        if (mSettingsDataView.getVisibility() == View.VISIBLE) {
            mRecordsDataView.setVisibility(View.GONE);
            mAstroDataView.setVisibility(View.GONE);
        }
        // Records are rebound after each call, for every position.
        mRecordsDataView.bindData(true, false);
    }

    /**
     * The tab handlers change the settings, records and astro visibility; the weekly and astro
     * tabs are shown one at a time, as updateChannelView sets them for the channel's mode.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.cbBack:
                    // Edits are saved into the model before the activity closes.
                    updateDeviceModel();
                    ShowData527Activity.this.finish();
                    break;
                case R.id.tvList:
                    setSelectedOpt(mTvAstro, new CustomTextView[]{mTvWeekly, mTvSettings});
                    mSettingsDataView.setVisibility(View.GONE);
                    mRecordsDataView.setVisibility(View.GONE);
                    mAstroDataView.setVisibility(View.VISIBLE);
                    // Orange marks the active tab's bar and dark red the others, the same scheme
                    // updateChannelView uses.
                    setBackground(mRlBarSettings, R.color.color_red_dark);
                    setBackground(mRlBarAstro, R.color.color_orange_dark);
                    setBackground(mRlBarWeekly, R.color.color_red_dark);
                    break;
                case R.id.tvSettings:
                    setSelectedOpt(mTvSettings, new CustomTextView[]{mTvAstro, mTvWeekly});
                    mSettingsDataView.setVisibility(View.VISIBLE);
                    mRecordsDataView.setVisibility(View.GONE);
                    mAstroDataView.setVisibility(View.GONE);
                    setBackground(mRlBarSettings, R.color.color_orange_dark);
                    setBackground(mRlBarWeekly, R.color.color_red_dark);
                    setBackground(mRlBarAstro, R.color.color_red_dark);
                    break;
                case R.id.tvMain:
                    setSelectedOpt(mTvWeekly, new CustomTextView[]{mTvAstro, mTvSettings});
                    mSettingsDataView.setVisibility(View.GONE);
                    mRecordsDataView.setVisibility(View.VISIBLE);
                    setBackground(mRlBarWeekly, R.color.color_orange_dark);
                    setBackground(mRlBarSettings, R.color.color_red_dark);
                    setBackground(mRlBarAstro, R.color.color_red_dark);
                    break;
                case R.id.cbWriteToDevice:
                    // Creates a progress dialog, switches on write mode and saves the edits into
                    // the model, so the next tag passed to onNewIntent is resolved in write mode
                    // with the current data.
                    mProgressDialog = new ProgressDialogCustom(ShowData527Activity.this, getString(R.string.progress_write_device));
                    mNfcTagManager.setWrite(true);
                    updateDeviceModel();
                    break;
                case R.id.cbWriteToFile:
                    // Edits are saved first so the file written from the name dialog holds them.
                    updateDeviceModel();
                    mFileNameDialog.show();
                    break;
            }
        }
    };

    /**
     * Each spinner pick recomputes the panes for that position's channel.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateChannelView(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    /**
     * The file write in onFileNameClickListener runs only when this returns true.
     */
    public boolean checkPermissionStorage() {
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    /**
     * Request code 1 (storage) falls through into 2 (location), so it finishes both processings.
     * Both codes are forwarded to the astro view, and any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                // falls through
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                PermissionUtils.setPermissionLocationProcessingFinish();
                // The astro view gets the original request code, so it can tell storage results
                // from location results.
                mAstroDataView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Satisfies AstroDataLocInterface, giving the astro view this activity as passed in
     * initEvents.
     */
    @Override
    public FragmentActivity getActivity() {
        return this;
    }
}
