/*
 * Start panel that works without a current device model. It offers reading a configuration file,
 * creating an empty configuration for a chosen device type, reading from a device, and browsing
 * backups. A single listener dispatches the clicks by view id. Device work goes to the
 * MainViewListener, and the file and backup lists are opened with null where MainDataView passes a
 * device type or an alias.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.ChooseDeviceDialog;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;

public class MainNewDataView extends LinearLayout {

    private final String TAG = MainNewDataView.class.getSimpleName();

    Toast mToast;

    private CustomButtonImageView mCbReadFromFile;
    private CustomButtonImageView mCbNew;
    private CustomButtonImageView mCbReadFromDevice;
    private CustomButtonImageView mCbBuckap;


    private MainViewListener mMainViewListener;



    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.cbreadFromFile: {
                    // Null takes the place of the device type that MainDataView passes, as this
                    // panel reads no device model.
                    NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_CONF);
                    break;
                }
                case R.id.cbNewConf: {
                    // A new dialog is built on each click. The inner listener captures it so it
                    // can read the selected type, pass it to onNewClearConf and then close the
                    // dialog.
                    final ChooseDeviceDialog chooseDeviceDialog = new ChooseDeviceDialog(getContext());
                    chooseDeviceDialog.setOnAddClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            mMainViewListener.onNewClearConf(chooseDeviceDialog.getSelectedDeviceType());
                            chooseDeviceDialog.dismiss();
                        }
                    });
                    chooseDeviceDialog.show();
                    break;
                }
                case R.id.cbReadFromDevice: {
                    mMainViewListener.onReadFromPcz();
                    break;
                }
                case R.id.cbBuckap:{
                    // As for configuration files, null stands in for the alias that MainDataView
                    // uses for backups.
                    NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_BACKUP);
                    break;
                }
            }

        }
    };

    public MainNewDataView(final Context context) {
        super(context);
        init();
    }

    public MainNewDataView(final Context context,
                        final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation has to come before initControls, and initControls before initEvents, which
     * attaches the listener to the buttons it finds.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_main_new_data, this,
                true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCbReadFromFile = findViewById(R.id.cbreadFromFile);
        mCbNew = findViewById(R.id.cbNewConf);
        mCbReadFromDevice = findViewById(R.id.cbReadFromDevice);
        mCbBuckap = findViewById(R.id.cbBuckap);

    }
    private void initEvents() {
        mCbReadFromFile.setOnClickListener(onClickListener);
        mCbNew.setOnClickListener(onClickListener);
        mCbReadFromDevice.setOnClickListener(onClickListener);
        mCbBuckap.setOnClickListener(onClickListener);

    }



    /**
     * Keeps one Toast, so repeated messages replace its text instead of stacking.
     */
    private void showToast(final String text) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        }
        mToast.setText(text);
        mToast.show();
    }

    /**
     * This has to be set before the new-configuration or read-from-device buttons are clicked,
     * since both call it.
     */
    public void setMainViewListener(final MainViewListener mainViewListener) {
        mMainViewListener = mainViewListener;
    }

}
