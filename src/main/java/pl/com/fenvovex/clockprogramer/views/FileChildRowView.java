/*
 * Shows one saved configuration file in an expandable file list and handles three actions: tapping
 * the row loads the file, the share icon sends it to another app, and the delete icon asks for
 * confirmation. bindData must run before any of these, since they use the FileModel, positions and
 * ChildActionInterface it stores. A tap parses the file with FileMenager.getConfFromFile. On
 * success the resulting DeviceModel becomes the app-wide model and the hosting Activity finishes
 * with RESULT_OK; otherwise a toast reports the error. The delete itself is left to the adapter's
 * callback, reached only through the dialog's accept button.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Pattern;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.FileExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.FileModel;

public class FileChildRowView extends LinearLayout {

    private final String TAG = FileChildRowView.class.getSimpleName();
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private ImageView mIvShare;
    private int mGroupPos;
    private int mChildPos;
    private FileExpandableListAdapter.ChildActionInterface mChildActionInterface;
    private FileModel mFileModel;
    private AcceptingDialog mAcceptingDelDialog;

    public FileChildRowView(Context context) {
        super(context);
        init();
    }

    public FileChildRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_child_file_layout, this, true);
        initControls();
        initEvents();

        // Done after initControls, since it creates the dialog being wired.
        mAcceptingDelDialog.setOnAddClickListener(onAcceptClickListener, R.string.del);
        mAcceptingDelDialog.onCancelClickListener(onCancelClickListener, R.string.cancel);
    }

    private void initControls() {
        mTxtTitle = findViewById(R.id.tvTitle);
        mIvDel = findViewById(R.id.ivDel);
        mIvShare = findViewById(R.id.ivShare);

        // One dialog per row, reused for every delete tap.
        mAcceptingDelDialog = new AcceptingDialog(getContext());
        mAcceptingDelDialog.setTitle(R.string.del_accepting_info_conf);
    }

    private void initEvents() {
        setOnClickListener(onClickListener);
        mIvDel.setOnClickListener(onClickListener);
        mIvShare.setOnClickListener(onClickListener);
    }

    public void bindData(FileModel fileModel, int groupPosition, int childPosition, FileExpandableListAdapter.ChildActionInterface childActionInterface) {
        mGroupPos = groupPosition;
        mChildPos = childPosition;
        mFileModel = fileModel;
        mChildActionInterface = childActionInterface;

        // split takes a regular expression, so the dot is quoted to mean a literal dot. The
        // extension is dropped only when the name has exactly one dot: "plan.bin" shows "plan",
        // while "my.plan.bin" or a name with no dot is shown whole.
        String[] nameParts = fileModel.getFileName().split(Pattern.quote("."));
        if (nameParts.length == 2) {
            mTxtTitle.setText(nameParts[0]);
        } else {
            mTxtTitle.setText(mFileModel.getFileName());
        }
    }

    /**
     * The row and both icons share this handler, told apart by view id; any id other than the two
     * icons counts as a tap on the row.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                mAcceptingDelDialog.show();
            } else if (v.getId() == R.id.ivShare) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FileChildRowView.this.getContext(), "pl.com.fenvovex.clockprogramer.provider", new File(mFileModel.getPath())));
                } else {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFileModel.getPath())));
                }
                // A generic binary type, so the chooser lists apps that accept any stream.
                sendIntent.setType("application/octet-stream");
                getContext().startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
            } else {
                DeviceModel deviceModel = FileMenager.getConfFromFile(mFileModel.getPath());
                if (deviceModel != null) {
                    deviceModel.setManualModeSecondPrev(deviceModel.isManualModeSecondPrev());
                    deviceModel.setManualModePrev(deviceModel.isManualModePrev());
                    PczConfiguratorApp.setDeviceModel(deviceModel);
                    // The Activity's own starting Intent is returned as the result data; the casts
                    // require the row to be created with an Activity context.
                    Intent intent = ((Activity) getContext()).getIntent();
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                    ((Activity) getContext()).finish();
                } else {
                    Toast.makeText(getContext(), R.string.error_open_file, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAcceptingDelDialog.dismiss();
        }
    };

    View.OnClickListener onAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the positions from the last bindData, so a reused row deletes the entry it
            // shows now.
            mChildActionInterface.onChildDelete(mGroupPos, mChildPos);
            mAcceptingDelDialog.dismiss();
        }
    };

}
