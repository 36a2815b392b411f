/*
 * Shows a panel of four buttons, inflated from view_main_no_data, and routes their taps through
 * one shared click listener that switches on the tapped view's id. Two buttons open the file list
 * activity with different file-type constants, one opens an instruction dialog, and the
 * new-configuration button hands the event to a MainViewListener that the owner supplies through
 * setMainViewListener.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;

public class MainNoDataView extends LinearLayout{
    private final String TAG = MainNoDataView.class.getSimpleName();

    private CustomButtonImageView mCbMyDevice;
    private CustomButtonImageView mCbSettings;
    private CustomButtonImageView mCbOpenConf;
    private CustomButtonImageView mCbNewConf;

    private MainViewListener mMainViewListener;

    /**
     * A single listener serves all four buttons, so a new button needs its id added here as well
     * as being registered in initEvents, or its taps do nothing.
     */
    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cbMyDevice:
                    NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_BACKUP);
                    break;
                case R.id.cbSetting:
                    String title = getContext().getString(R.string.information);
                    InfoDialog.showInstructionDialog(getContext(), title, R.string.info_use_app);
                    break;
                case R.id.cbOpenCOnf:
                    NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_CONF);
                    break;
                case R.id.cbNewConf:
                    // There is no null check here, so setMainViewListener must be called before
                    // this button can be tapped.
                    mMainViewListener.onNewConfigurationClick();
                    break;
            }
        }
    };

    public MainNoDataView(Context context) {
        super(context);
        init();
    }

    public MainNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is what lets the findViewById calls in initControls find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_no_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCbMyDevice = findViewById(R.id.cbMyDevice);
        mCbSettings = findViewById(R.id.cbSetting);
        mCbOpenConf = findViewById(R.id.cbOpenCOnf);
        mCbNewConf = findViewById(R.id.cbNewConf);
    }

    private void initEvents() {
        mCbMyDevice.setOnClickListener(onClickListener);
        mCbSettings.setOnClickListener(onClickListener);
        mCbOpenConf.setOnClickListener(onClickListener);
        mCbNewConf.setOnClickListener(onClickListener);
    }

    public void setMainViewListener(MainViewListener mainViewListener) {
        mMainViewListener = mainViewListener;
    }
}
