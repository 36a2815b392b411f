/*
 * Base screen that shows device data and lets the user push it to an NFC tag or save it to a
 * configuration file. The device model lives in the PczConfiguratorApp application object and is
 * shared through it; subclasses copy their edits into it in updateDeviceModel and show it in
 * bindData. Writing to a tag is a two-step flow: a button click only turns on write mode, and the
 * write happens when a tag later arrives through onNewIntent. Saving to a file runs on a worker
 * thread and reports back on the UI thread.
 */
package pl.com.fenvovex.clockprogramer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.melraro.utils.PermissionUtils;

public class BaseShowDataPczActivity extends FragmentActivity {

    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWriteToDevice;
    private CustomButtonImageView mBtnWriteToFile;

    private NfcTagManager mNfcTagManager;

    CreateAliasDialog mFileNameDialog;
    ProgressDialogCustom mProgressDialog;

    /**
     * Needs the layout to be set first, because initControls looks up the buttons by id. The NFC
     * manager is built before anything else so the launching intent can be resolved; that intent
     * is resolved both before and after the views are bound.
     */
    protected void init() {
        initNfcSource();
        mNfcTagManager.resolveIntent(getIntent());
        initControls();
        initEvents();
        bindData();
        mNfcTagManager.resolveIntent(getIntent());
    }

    protected void initControls() {
        mBtnBack = findViewById(R.id.cbBack);
        mBtnWriteToDevice = findViewById(R.id.cbWriteToDevice);
        mBtnWriteToFile = findViewById(R.id.cbWriteToFile);

        mFileNameDialog = new CreateAliasDialog(this);
        mFileNameDialog.setHint(R.string.hint_filename);
    }

    protected void initEvents() {
        mBtnBack.setOnClickListener(onClickListener);
        mBtnWriteToDevice.setOnClickListener(onClickListener);
        mBtnWriteToFile.setOnClickListener(onClickListener);

        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
    }

    protected void bindData() {
        PczConfiguratorApp application = (PczConfiguratorApp) getApplication();
        application.getDeviceModel();
    }

    /**
     * When NFC is unsupported, the manager object still exists but no data listener is registered,
     * so tag reads never trigger bindData.
     */
    private void initNfcSource() {
        mNfcTagManager = new NfcTagManager(this, false);

        if (!mNfcTagManager.initNfcSource(this.getClass())) {
            Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
            return;
        }

        mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
    }

    @Override
    public void onResume() {
        // Foreground dispatch is enabled before the superclass resumes. The null check covers a
        // resume that comes before init has built the manager.
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        super.onResume();

        checkPermissionLocation();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag that arrives while write mode is off is not processed. The user gets an info
        // dialog instead.
        if (mNfcTagManager.isWriteMode()) {
            mNfcTagManager.resolveIntent(intent);
        } else {
            InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
        }
    }

    /**
     * Empty hook for subclasses. It runs on pause, on back, before an NFC write is armed and
     * before the file name is asked, so the model is current at each of those points.
     */
    protected void updateDeviceModel() {
    }

    @Override
    public void onPause() {
        super.onPause();
        updateDeviceModel();
        // The model is updated before tag dispatch stops, so edits survive the pause.
        mNfcTagManager.disableForegroundDispatch();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Back saves the edits and then closes the screen. Write-to-device only prepares the
            // progress dialog and arms write mode; the model is refreshed right after, before any
            // tag can arrive.
            switch (v.getId()) {
                case R.id.cbBack:
                    updateDeviceModel();
                    finish();
                    break;

                case R.id.cbWriteToDevice:
                    mProgressDialog = new ProgressDialogCustom(BaseShowDataPczActivity.this, getString(R.string.progress_write_device));
                    mNfcTagManager.setWrite(true);
                    updateDeviceModel();
                    break;

                case R.id.cbWriteToFile:
                    updateDeviceModel();
                    mFileNameDialog.show();
                    break;
            }
        }
    };

    /**
     * Runs when the file-name dialog confirms. It does nothing while storage permission is not yet
     * held, and the dialog stays open so the user can retry.
     */
    View.OnClickListener onFileNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkPermissionStorage()) {
                mProgressDialog = new ProgressDialogCustom(BaseShowDataPczActivity.this, getString(R.string.progress_write_file));

                // The file write runs off the UI thread. Both the content and the target path come
                // from the current shared model, plus the name typed in the dialog.
                new Thread(() -> {
                    mProgressDialog.setProgress(50);

                    final boolean createConfToFile = FileMenager.createConfToFile(
                            ((PczConfiguratorApp) getApplication()).getDeviceModel(),
                            FileMenager.getFilePath(((PczConfiguratorApp) getApplication()).getDeviceModel(), mFileNameDialog.getText()));

                    // Dialogs may only be touched on the UI thread. The name dialog closes only on
                    // success, so after an error the user can try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (createConfToFile) {
                                InfoDialog.showInfoDialog(BaseShowDataPczActivity.this, getString(R.string.information), getString(R.string.save_file_finish));
                                mFileNameDialog.dismiss();
                            } else {
                                InfoDialog.showInfoDialog(BaseShowDataPczActivity.this, getString(R.string.information), getString(R.string.save_file_finish_error));
                            }
                        }
                    });
                }).start();
            }
        }
    };

    NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {
        @Override
        public void onNfcNewDataListener(final DeviceModel deviceModel) {
            // New tag data is stored outside this class; this listener only redraws from the
            // shared model.
            bindData();
        }

        @Override
        public void onNfcNewWriteListener(final boolean isCompleted) {
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Each resume posts a fresh location check to the main looper, 1000 ms later.
     */
    public void checkPermissionLocation() {
        Log.d(getClass().getSimpleName(), "checkPermissionLocation()");
        (new Handler(Looper.getMainLooper())).postDelayed(() ->
                PermissionUtils.checkAndGetLocationPermission(BaseShowDataPczActivity.this), 1000);
    }

    public boolean checkPermissionStorage() {
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 (storage) falls through to 2 (location), so it ends both processings. Any other
        // code goes to the superclass.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                // falls through
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                PermissionUtils.setPermissionLocationProcessingFinish();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
