/*
 * Main panel for the current clock configuration. It shows the device, its alias, its output state
 * and mode, and for some device ids a battery level, a second channel and a control mode. Its
 * buttons read or write the configuration through a file or the device, open an editor, list
 * backups or rename the alias. The current DeviceModel is kept in the application object: bindData
 * stores it there and every click handler reads it back through the Activity's application, so the
 * context must be an Activity of PczConfiguratorApp. Device transfers and permission checks go
 * through the MainViewListener.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;

public class MainDataView extends LinearLayout {

    private final String TAG = MainDataView.class.getSimpleName();

    /**
     * A new dialog is created for each file save; the worker thread and its UI callback use
     * whichever instance is current.
     */
    private ProgressDialogCustom mProgressDialog;
    /**
     * Created once in initControls and reused for every alias edit; its add listener is set again
     * before each show.
     */
    CreateAliasDialog mAliasDialog;
    Toast mToast;

    private CustomButtonImageView mCbReadFromFile;
    private CustomButtonImageView mCbWriteToFile;
    private CustomButtonImageView mCbWritetoDevice;
    private CustomButtonImageView mCbReadFromDevice;
    private CustomButtonImageView mCbEdit;
    private CustomTextView mTvMode;
    private CustomTextView mTvOut;
    private CustomTextView mTvId;
    private CustomTextView mTvDev;
    private CustomTextView mTvOutSecond;
    private CustomTextView mTvModeSecond;
    private CustomButtonImageView mCbBuckap;

    private MainViewListener mMainViewListener;
    /**
     * A second CreateAliasDialog instance, used to ask for a file name; its add button starts the
     * file save.
     */
    private CreateAliasDialog mFileNameDialog;


    /**
     * Runs when the file-name dialog's add button is pressed. Without storage permission it does
     * nothing and the dialog stays open. Otherwise the configuration is written off the UI thread
     * to a path built from the device model and the typed name. The progress dialog is then closed
     * and an info dialog shown back on the UI thread, because views may only be touched there. The
     * name dialog closes only on success, so the user can retry after a failed write.
     */
    View.OnClickListener onFileNameClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            if(mMainViewListener.checkStoragePermission()) {
                mProgressDialog = new ProgressDialogCustom(getContext(),
                        getContext().getString(R.string.progress_write_file));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A fixed midpoint, as the file write is a single call with no steps to
                        // track.
                        mProgressDialog.setProgress(50);
                        // The model is read from the application twice, once for the content and
                        // once to build the path from the typed file name.
                        final boolean result = FileMenager.createConfToFile(((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel(),
                                FileMenager.getFilePath(((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel(), mFileNameDialog.getText()));
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                if (result) {
                                    InfoDialog.showInfoDialog(getContext(), getContext().getString(R.string.information), getContext().getString(R.string.save_file_finish));
                                    mFileNameDialog.dismiss();
                                } else {
                                    InfoDialog.showInfoDialog(getContext(), getContext().getString(R.string.information), getContext().getString(R.string.save_file_finish_error));
                                }

                            }
                        });
                    }
                }).start();
            }
        }
    };


    /**
     * Dispatches every button of the panel by view id. Read from file opens the file list for the
     * current device type. Write to file only opens the name dialog, and the save itself happens
     * in onFileNameClickListener. Device read and write go to the listener. The backup button
     * opens the file list under the clock's alias.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.cbreadFromFile: {
                    NavigationUtils.goToFileListActivity(getContext(), ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getDevice(), NavigationUtils.FILE_CONF);
                    break;
                }
                case R.id.cbWriteToFile: {
                    mFileNameDialog.show();
                    break;
                }
                case R.id.cbWriteToDevice: {
                    mMainViewListener.onWriteToPcz(((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel());
                    break;
                }
                case R.id.cbReadFromDevice: {
                    mMainViewListener.onReadFromPcz();
                    break;
                }
                case R.id.cbEdit: {
                    // PCZ_521_ID, PCZ_522_ID and PCZ_529_ID share one data screen, PCZ_524_ID to
                    // PCZ_526_ID share the astronomy screen, and 527 and 528 each have their own
                    // screen; any other id opens nothing.
                    switch (((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getDeviceId()){
                        case CommonUtils.PCZ_521_ID:
                        case CommonUtils.PCZ_522_ID:
                        case CommonUtils.PCZ_529_ID: {
                            NavigationUtils.goToShowDataActivity(getContext());
                            break;
                        }
                        case CommonUtils.PCZ_524_ID:
                        case CommonUtils.PCZ_525_ID:
                        case CommonUtils.PCZ_526_ID: {
                            NavigationUtils.goToShowAstronomyDataActivity(getContext());
                            break;
                        }
                        case CommonUtils.PCZ_527_ID: {
                            NavigationUtils.goToShowData527Activity(getContext());
                            break;
                        }
                        case CommonUtils.PCZ_528_ID: {
                            NavigationUtils.goToShowData528Activity(getContext());
                            break;
                        }
                    }

                    break;
                }
                // The alias is keyed by serial number, so without a serial there is nothing to
                // rename and a long toast is shown instead.
                case R.id.tvId: {
                    if (((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getSerialNumber() != null) {
                        // The dialog is prefilled with this clock's alias, or left empty when the
                        // stored alias is only the serial number, ignoring case.
                        if (!((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getSerialNumber().equalsIgnoreCase(PreferencesUtils.getDeviceAlias(getContext(), ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getSerialNumber()))) {
                            mAliasDialog.bindData(PreferencesUtils.getDeviceAlias(getContext(), ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getSerialNumber()));
                        } else {
                            mAliasDialog.bindData("");
                        }
                        mAliasDialog.setOnAddClickListener(onAddClickListener);
                        mAliasDialog.show();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_device_sn), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.cbBuckap:{
                    // Unlike the read-from-file case, the file list is given the alias stored for
                    // this serial rather than the device type.
                    NavigationUtils.goToFileListActivity(getContext(), PreferencesUtils.getDeviceAlias(getContext(), ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getSerialNumber()), NavigationUtils.FILE_BACKUP);
                    break;
                }
            }

        }
    };

    /**
     * Stores the alias for the current serial number and renames the clock's backup directory
     * (under the serial or the former alias) to it. It then shows the alias at once. Without
     * storage permission the dialog stays open.
     */
    private final View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(mMainViewListener.checkStoragePermission()) {
                String sn = ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getSerialNumber();
                // The old alias must be read before addDevice stores the new one, because the
                // directory rename needs the previous name.
                String oldAlias = PreferencesUtils.getDeviceAlias(getContext(), sn);
                PreferencesUtils.addDevice(getContext(), mAliasDialog.getText(), sn);
                FileMenager.renameBackupDir(getContext(), sn, oldAlias);
                mTvId.setText(mAliasDialog.getText());
                mAliasDialog.dismiss();
            }
        }
    };


    public MainDataView(final Context context) {
        super(context);
        init();
    }

    public MainDataView(final Context context,
                        final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The order matters: inflation creates the views, initControls finds them and builds the
     * dialogs, and initEvents then attaches listeners to both.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_main_data, this,
                true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCbWritetoDevice = findViewById(R.id.cbWriteToDevice);
        mCbReadFromDevice = findViewById(R.id.cbReadFromDevice);
        mCbReadFromFile = findViewById(R.id.cbreadFromFile);
        mCbWriteToFile = findViewById(R.id.cbWriteToFile);
        mCbBuckap = findViewById(R.id.cbBuckap);
        mCbEdit = findViewById(R.id.cbEdit);
        mTvDev = findViewById(R.id.tvDev);
        mTvId = findViewById(R.id.tvId);
        mTvMode = findViewById(R.id.tvMode);
        mTvOut = findViewById(R.id.tvOut);
        mTvModeSecond = findViewById(R.id.tvModeSEcond);
        mTvOutSecond = findViewById(R.id.tvOutSecond);

        // The alias dialog has no add listener yet; it gets one each time it is opened from the
        // tvId case.
        mAliasDialog = new CreateAliasDialog(getContext());
        mFileNameDialog = new CreateAliasDialog(getContext());
        mFileNameDialog.setHint(R.string.hint_filename);

    }
    private void initEvents() {
        mCbReadFromFile.setOnClickListener(onClickListener);
        mCbWriteToFile.setOnClickListener(onClickListener);
        mCbWritetoDevice.setOnClickListener(onClickListener);
        mCbReadFromDevice.setOnClickListener(onClickListener);
        mCbBuckap.setOnClickListener(onClickListener);
        mCbEdit.setOnClickListener(onClickListener);
        mTvId.setOnClickListener(onClickListener);
        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
    }




    /**
     * Stores the model in the application object first, even when it is null, so later clicks see
     * it; the views are updated only for a non-null model. The update goes through runOnUiThread,
     * so bindData may be called from a worker thread, and on the UI thread it runs at once. The
     * showEdit flag is not read here.
     */
    public void bindData(final DeviceModel deviceModel, final boolean showEdit) {
        PczConfiguratorApp.setDeviceModel(deviceModel);

        if (deviceModel != null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceModel.getDevice() != null) {
                        mTvDev.setText(String.valueOf(deviceModel.getDevice()));
                    }

                    // The battery row appears only for PCZ_528_ID. Levels 0 to 3 each pick an
                    // icon, and any other value leaves the previous icon in place.
                    if(deviceModel.getDeviceId()==CommonUtils.PCZ_528_ID){
                        findViewById(R.id.batteryContainer).setVisibility(VISIBLE);
                        ImageView imgBattery = findViewById(R.id.ivBattery);
                        // A blink started by an earlier level 0 stops before the new level is shown.
                        imgBattery.clearAnimation();
                        if(deviceModel.getBattery()==0){
                            imgBattery.setImageResource(R.drawable.ic_battery_empty);
                            // At level 0 the empty icon blinks: alpha goes from 1 to 0 over 500 ms
                            // and back again, repeating until the next bind clears it.
                            Animation animation = new AlphaAnimation(1, 0);
                            animation.setDuration(500);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setRepeatMode(Animation.REVERSE);
                            imgBattery.startAnimation(animation);
                        }else if(deviceModel.getBattery()==1){
                            imgBattery.setImageResource(R.drawable.ic_battery_low);
                        }else if(deviceModel.getBattery()==2){
                            imgBattery.setImageResource(R.drawable.ic_battery_ok);
                        }else if(deviceModel.getBattery()==3){
                            imgBattery.setImageResource(R.drawable.ic_battery_full);
                        }
                    }else{
                        findViewById(R.id.batteryContainer).setVisibility(GONE);
                    }

                    if (deviceModel.getSerialNumber() != null) {
                        // Shows the alias stored for this serial rather than the raw serial.
                        mTvId.setText(PreferencesUtils.getDeviceAlias(getContext(),String.valueOf(deviceModel.getSerialNumber())));
                    } else {
                        mTvId.setText(R.string.none);
                    }
                    if (deviceModel.isState()) {
                        mTvOut.setText("1: " +getContext().getString(R.string.out_on));
                    } else {
                        mTvOut.setText("1: " +getContext().getString(R.string.out_off));
                    }
                    // The output row is visible only in manual mode.
                    if(!deviceModel.isManualMode()){
                        findViewById(R.id.outContainer).setVisibility(GONE);
                    }else{
                        findViewById(R.id.outContainer).setVisibility(VISIBLE);
                    }
                    mTvMode.setText("1: " +(deviceModel.isManualMode()?getContext().getString(R.string.manual):getContext().getString(R.string.auto)));


                    LinearLayout llOutSecond = findViewById(R.id.llOutSecond);
                    LinearLayout llModeSecond = findViewById(R.id.llModeSecond);

                    // Ids 522, 526 and 527 have a second channel, so both channels keep their "1:
                    // " and "2: " labels.
                    if(deviceModel.getDeviceId()==CommonUtils.PCZ_522_ID || deviceModel.getDeviceId()==CommonUtils.PCZ_526_ID || deviceModel.getDeviceId()==CommonUtils.PCZ_527_ID){
                        llOutSecond.setVisibility(VISIBLE);
                        llModeSecond.setVisibility(VISIBLE);

                        if (deviceModel.isStateSecond()) {
                            mTvOutSecond.setText("2: " +getContext().getString(R.string.out_on));
                        } else {
                            mTvOutSecond.setText("2: " +getContext().getString(R.string.out_off));
                        }

                        mTvModeSecond.setText("2: " +(deviceModel.isManualModeSecond()?getContext().getString(R.string.manual):getContext().getString(R.string.auto)));

                    }else{
                        // Single-channel devices drop the label: "1: " is three characters, so
                        // substring(3) turns "1: " + text back into text. This depends on both
                        // views having been set with that prefix earlier in this same run.
                        String textOUT = mTvOut.getText().toString().substring(3);
                        mTvOut.setText(textOUT);
                        String textMODE = mTvMode.getText().toString().substring(3);
                        mTvMode.setText(textMODE);
                        llOutSecond.setVisibility(GONE);
                        llModeSecond.setVisibility(GONE);
                    }
                    // Only PCZ_527_ID shows a control mode for each channel, weekly or
                    // astronomical according to the two flags.
                    if(deviceModel.getDeviceId()==CommonUtils.PCZ_527_ID) {
                        findViewById(R.id.modeControlContainer).setVisibility(VISIBLE);
                        CustomTextView tvModeControl = findViewById(R.id.tvModeControl);
                        tvModeControl.setText("1: " + (deviceModel.isControlModeWeekly() ? getResources().getString(R.string.mode_weekly) : getResources().getString(R.string.mode_astro)));
                        CustomTextView tvModeControlSecond = findViewById(R.id.tvModeControlSecond);
                        tvModeControlSecond.setText("2: " + (deviceModel.isControlModeWeeklySecond() ? getResources().getString(R.string.mode_weekly) : getResources().getString(R.string.mode_astro)));
                    }else {
                        findViewById(R.id.modeControlContainer).setVisibility(GONE);
                    }

                }
            });
        }
    }


    /**
     * Reuses one Toast, so a new message replaces the text of the current one instead of queuing
     * another.
     */
    private void showToast(final String text) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        }
        mToast.setText(text);
        mToast.show();
    }

    /**
     * This has to be set before any button is clicked, because the click handlers call the
     * listener directly.
     */
    public void setMainViewListener(final MainViewListener mainViewListener) {
        mMainViewListener = mainViewListener;
    }

}
