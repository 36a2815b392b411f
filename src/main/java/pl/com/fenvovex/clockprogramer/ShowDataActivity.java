/*
 * Shows the application's device model in three switchable panels (records, list and settings) and
 * writes it back either to an NFC tag or to a file. onCreate creates an NfcTagManager, finds the
 * views, wires the click, spinner and NFC listeners, and binds data from the application's
 * DeviceModel; each later NFC read runs bindData again. Write to device copies the settings into
 * the model and turns on the manager's write mode, and onNewIntent resolves tag intents only while
 * that mode is on. Write to file copies the settings and opens a name dialog; confirming it saves
 * the file on a worker thread and reports the result on the UI thread. The channel picked in the
 * spinner is stored on the application and triggers a rebind of the records and list views.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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
import pl.com.fenvovex.clockprogramer.views.RecordsListDataView;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;
import pl.melraro.utils.PermissionUtils;

/**
 * Activity showing device data: records, list and settings.
 */

public class ShowDataActivity extends Activity {

    private CustomTextView mTvRecords; //View for records option
    private CustomTextView mTvList; //View for list option.
    private CustomTextView mTvSettings; //View for settings option.
    private RecordsFiltringDataView mRecordsDataView; //View for records table view.
    private RecordsListDataView mRecordsListDataView; //View list table view.
    private SettingsDataView mSettingsDataView; //View for settings data.
    private RelativeLayout mRlBarMain; //Bar menu for records option.
    private RelativeLayout mRlList; //Bar menu for list option.
    private RelativeLayout mRlBarSettings; //Bar menu for setting option.
    private CustomButtonImageView mBtnBack; //Back button.
    private CustomButtonImageView mBtnWriteToDevice; //Write to device button.
    private CustomButtonImageView mBtnWriteToFile; //Write to file button.
    /**
     * Created first in onCreate and never reassigned. onNewIntent and onPause call it without a
     * null check, so it must exist before either can run.
     */
    private NfcTagManager mNfcTagManager;
    /**
     * A new dialog is created on every write-to-device click and on every confirmed file save, and
     * the field holds the latest one.
     */
    private ProgressDialogCustom mProgressDialog; //Progress dialog.
    private CreateAliasDialog mFileNameDialog; //Create file name dialog.
    private Spinner mSpinnerDevices; //Spinner for channel.

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_data);

        // The manager must exist before resolveIntent is called on the next line. If NFC is
        // unsupported, the data listener stays unregistered, but the manager is still created.
        initNfcSource();
        mNfcTagManager.resolveIntent(getIntent());
        initControls();
        initEvents();
        bindData();
        // The launch intent is resolved a second time, now that every view field is assigned and
        // bound, so a data callback at this point finds real views.
        mNfcTagManager.resolveIntent(getIntent());
    }

    /**
     * Initialize all UI controls method.
     */
    private void initControls(){

        mTvRecords = findViewById(R.id.tvMain);
        mTvList = findViewById(R.id.tvList);
        mTvSettings = findViewById(R.id.tvSettings);

        mSettingsDataView = findViewById(R.id.settingsDataView1);
        mRecordsDataView = findViewById(R.id.recordsDataView1);
        mRecordsListDataView = findViewById(R.id.recordsListDataView);

        mRlBarMain = findViewById(R.id.rlBarMain);
        mRlList = findViewById(R.id.rlBarList);
        mRlBarSettings = findViewById(R.id.rlBarSettings);

        mBtnBack = findViewById(R.id.cbBack);
        mBtnWriteToDevice = findViewById(R.id.cbWriteToDevice);
        mBtnWriteToFile = findViewById(R.id.cbWriteToFile);

        // Its text is later read on a worker thread as the file name. Its confirm listener is
        // attached in initEvents.
        mFileNameDialog = new CreateAliasDialog(this);
        mFileNameDialog.setHint(R.string.hint_filename);

        mSpinnerDevices = findViewById(R.id.spinnerDevice);
    }

    /**
     * Initialize events to all controls method.
     */
    private void initEvents() {
        mTvRecords.setOnClickListener(onClickListener);
        mTvList.setOnClickListener(onClickListener);
        mTvSettings.setOnClickListener(onClickListener);

        mBtnBack.setOnClickListener(onClickListener);
        mBtnWriteToDevice.setOnClickListener(onClickListener);
        mBtnWriteToFile.setOnClickListener(onClickListener);

        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);

        mSpinnerDevices.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * Filling controls with data.
     */
    private void bindData() {
        // Only the tab colours are set here. Panel visibility stays as the layout defines it until
        // a tab is clicked.
        setSelectedOpt(mTvRecords, mTvList, mTvSettings);

        // When the application holds no model, only the colours and the spinner adapter are set,
        // and the channel is left unchanged.
        DeviceModel deviceModel = ((PczConfiguratorApp) getApplication()).getDeviceModel();
        // Entries come from R.array.channels. The item listener maps position 0 to Channel.ONE and
        // 1 to Channel.TWO, and other positions leave the channel as it is.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_row_layout, R.id.tvTitle,
                getResources().getStringArray(R.array.channels));
        mSpinnerDevices.setAdapter(adapter);

        if(deviceModel != null)
            mSettingsDataView.bindData(deviceModel);

        if (deviceModel != null){
            // Every branch resets the channel to ONE. Only PCZ_522 shows the spinner, which makes
            // it the only model whose user can switch to channel two here.
            switch (deviceModel.getDeviceId()){
                case CommonUtils.PCZ_521_ID:
                    mSpinnerDevices.setVisibility(View.GONE);
                    PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
                    break;
                case CommonUtils.PCZ_522_ID:
                    mSpinnerDevices.setVisibility(View.VISIBLE);
                    PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
                    break;
                case CommonUtils.PCZ_529_ID:
                    mSpinnerDevices.setVisibility(View.GONE);
                    PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
                    break;

                default:
                    mSpinnerDevices.setVisibility(View.GONE);
                    PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
            }

            // The datalogger flag is true only for PCZ_527, which has no case of its own above and
            // so takes the default branch.
            boolean hasDatagloger = deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID;
            mRecordsDataView.bindData(true, hasDatagloger);
        }
    }

    private void initNfcSource() {
        mNfcTagManager = new NfcTagManager(this, false);

        // On false the method returns after the toast, so no NFC read will call bindData again.
        if (!mNfcTagManager.initNfcSource(this.getClass())) {
            Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
            return;
        }

        mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
    }

    @Override
    public void onResume() {
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Write mode is set only by the write-to-device button. A tag that arrives without it is
        // not resolved, and the user sees an information dialog instead.
        if (mNfcTagManager.isWriteMode()) {
            mNfcTagManager.resolveIntent(intent);
        } else {
            InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with enableForegroundDispatch in onResume, so tag dispatch to this activity stops
        // while it is paused.
        mNfcTagManager.disableForegroundDispatch();
    }

    /**
     * Marging selected options and unselected others.
     *
     * @param opt - Selected option.
     * @param unselected - Table of unselected options.
     */
    private void setSelectedOpt(final CustomTextView opt, final CustomTextView ... unselected){
        // The selected tab gets a light background and dark text. Every unselected tab gets the
        // reverse, azure with light text. With no varargs, only opt is styled.
        opt.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_dark));
        opt.setTextColor(ContextCompat.getColor(this, R.color.color_text));

        for(CustomTextView current : unselected){
            current.setBackgroundColor(ContextCompat.getColor(this, R.color.color_azure));
            current.setTextColor(ContextCompat.getColor(this, R.color.color_white_dark));
        }
    }

    /**
     *Read data from all UI controls and filling DeviceModel class.
     */
    private void updateDeviceModel() {
        // The settings view copies its control values into the device model.
        mSettingsDataView.updateDeviceModel();
    }

    /**
     * Sets background color of the view.
     *
     * @param v - View.
     * @param resColorId - resource id color.
     */
    private void setBackground(View v, int resColorId){
        // The resource id is resolved to an ARGB value first; passing the id itself to
        // setBackgroundColor would be read as a colour.
        v.setBackgroundColor(ContextCompat.getColor(this, resColorId));
    }

    /**
     * Actions for storage permission.
     */
    public boolean checkPermissionStorage(){
        // When this returns false, the save click ends without writing, and the user has to
        // confirm the name dialog again.
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    //region Listeners

    /**
     * Listener for check permmision result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 ends storage-permission processing and falls through; code 2 ends
        // location-permission processing. grantResults is not inspected.
        switch (requestCode) {
            // Any request code other than these two is ignored.
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                // falls through

            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                PermissionUtils.setPermissionLocationProcessingFinish();
                break;
        }
    }

    /**
     * On click listener for add file Name dialog.
     */
    View.OnClickListener onFileNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(checkPermissionStorage()){
                // Created on the UI thread before the worker starts, because the worker only
                // updates and dismisses it.
                mProgressDialog = new ProgressDialogCustom(ShowDataActivity.this, getString(R.string.progress_write_file));
                Thread tWriteToFile = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Set to a fixed 50 because createConfToFile reports no progress of its
                        // own.
                        mProgressDialog.setProgress(50);
                        // Both the model and the path come from the application's model, which
                        // updateDeviceModel filled before the dialog opened. The result is
                        // captured as final so the UI runnable can read it.
                        final boolean isSave = FileMenager.createConfToFile(((PczConfiguratorApp)getApplication()).getDeviceModel(), FileMenager.getFilePath(((PczConfiguratorApp)getApplication()).getDeviceModel(), mFileNameDialog.getText()));

                        // The dialogs are UI objects, so the result is posted back to the main
                        // thread before any of them is touched.
                        ShowDataActivity.this.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                mProgressDialog.dismiss();

                                if(isSave){
                                    InfoDialog.showInfoDialog(ShowDataActivity.this, getString(R.string.information), getString(R.string.save_file_finish));
                                    // The name dialog closes only on success. After a failed save
                                    // it stays open for another try.
                                    mFileNameDialog.dismiss();
                                } else {
                                    InfoDialog.showInfoDialog(ShowDataActivity.this, getString(R.string.information), getString(R.string.save_file_finish_error));
                                }
                            }
                        });

                    }
                });
                tWriteToFile.start();
            }
        }
    };

    /**
     * On click listener for all method.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Each tab case shows one panel, hides the other two, paints its own bar orange and
            // the other bars red.
            switch (v.getId()){
                case R.id.tvMain://Click Caption.
                    setSelectedOpt(mTvRecords, mTvList, mTvSettings);
                    mSettingsDataView.setVisibility(View.GONE);
                    mRecordsDataView.setVisibility(View.VISIBLE);
                    mRecordsListDataView.setVisibility(View.GONE);

                    setBackground(mRlBarMain, R.color.color_orange_dark);
                    setBackground(mRlBarSettings, R.color.color_red_dark);
                    setBackground(mRlList, R.color.color_red_dark);


                    break;
                case R.id.tvList://Click List.
                    setSelectedOpt(mTvList, mTvRecords, mTvSettings);
                    mSettingsDataView.setVisibility(View.GONE);
                    mRecordsDataView.setVisibility(View.GONE);
                    mRecordsListDataView.setVisibility(View.VISIBLE);

                    setBackground(mRlBarSettings, R.color.color_red_dark);
                    setBackground(mRlList, R.color.color_orange_dark);
                    setBackground(mRlBarMain, R.color.color_red_dark);


                    break;
                case R.id.tvSettings: //Click Settings.
                    setSelectedOpt(mTvSettings, mTvList, mTvRecords);
                    mSettingsDataView.setVisibility(View.VISIBLE);
                    mRecordsDataView.setVisibility(View.GONE);
                    mRecordsListDataView.setVisibility(View.GONE);

                    setBackground(mRlBarSettings, R.color.color_orange_dark);
                    setBackground(mRlBarMain, R.color.color_red_dark);
                    setBackground(mRlList, R.color.color_red_dark);

                    break;
                case R.id.cbBack://Click Back button. It save data to object DeviceModel and finish activity.
                    // The edited settings are copied into the shared model before the activity
                    // closes, so they remain after it.
                    updateDeviceModel();
                    finish();
                    break;
                case R.id.cbWriteToDevice: //Click write to device button.
                    mProgressDialog = new ProgressDialogCustom(ShowDataActivity.this, getString(R.string.progress_write_device));
                    // Write mode is turned on before the model is updated. Both steps run in this
                    // click on the UI thread, and onNewIntent also runs there, so no tag can be
                    // handled between them.
                    mNfcTagManager.setWrite(true);
                    updateDeviceModel();
                    break;
                case R.id.cbWriteToFile://Click write to file button.
                    // The settings are copied into the model and the name dialog opens. The write
                    // itself happens in onFileNameClickListener.
                    updateDeviceModel();
                    mFileNameDialog.show();
                    break;
            }
        }
    };

    /**
     * Listener for reading new data from chip.
     */
    NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {
        @Override
        public void onNfcNewDataListener(final DeviceModel deviceModel) {
            // The passed model is ignored. The screen is rebound from the application's device
            // model, which also resets the channel to ONE.
            ShowDataActivity.this.bindData();
        }

        // Write results get no handling on this screen.
        @Override
        public void onNfcNewWriteListener(final boolean status) {
        }

        // NFC errors get no handling on this screen.
        @Override
        public void onError() {
        }
    };

    /**
     * Selecting a channel rebinds the records view for it and refilters the list view.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The update-list flag is set on every selection, including a repeat of the current
            // channel, before the channel changes.
            PczConfiguratorApp.getPczConfiguratorApp(ShowDataActivity.this).setUpdateList(true);

            switch (position){
                case 0:
                    PczConfiguratorApp.getPczConfiguratorApp(ShowDataActivity.this).setChannel(PczConfiguratorApp.Channel.ONE);
                    break;
                case 1:
                    PczConfiguratorApp.getPczConfiguratorApp(ShowDataActivity.this).setChannel(PczConfiguratorApp.Channel.TWO);
                    break;
            }

            // The application's model is read with no null check, so selection requires that a
            // model is loaded. The datalogger flag uses the same PCZ_527 test as bindData.
            mRecordsDataView.bindData(true, PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID);
            // Runs after the channel is stored, so the list filters with the new channel.
            mRecordsListDataView.bindDataFilter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    //endregion
}
