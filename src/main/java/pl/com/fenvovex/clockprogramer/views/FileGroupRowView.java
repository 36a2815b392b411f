/*
 * Shows a group header in the expandable file list: a title whose text colour and bar colour show
 * whether the group is expanded, and a delete icon guarded by a confirmation dialog. Only the icon
 * gets a click listener here, so taps elsewhere on the header are left to the list. Accepting the
 * dialog calls ChildActionInterface.onChildDelete with the positions from the last bindData, so
 * bindData must run before the dialog can be accepted.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.FileExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;

public class FileGroupRowView extends LinearLayout {

    private final String TAG = FileGroupRowView.class.getSimpleName();
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private RelativeLayout mRlBar;
    /**
     * Both positions are passed straight back through onChildDelete; this view does nothing else
     * with them.
     */
    private int mGroupPos;
    private int mChildPos;
    private FileExpandableListAdapter.ChildActionInterface mChildActionInterface;
    private AcceptingDialog mAcceptingDelDialog;

    public FileGroupRowView(Context context) {
        super(context);
        init();
    }

    public FileGroupRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_group_file_layout, this, true);
        initControls();

        mIvDel.setOnClickListener(onClickListener);

        // Done after initControls, since it creates the dialog being wired.
        mAcceptingDelDialog.setOnAddClickListener(onAcceptClickListener, R.string.del);
        mAcceptingDelDialog.onCancelClickListener(onCancelClickListener, R.string.cancel);
    }

    private void initControls() {
        mTxtTitle = findViewById(R.id.tvGroup);
        mRlBar = findViewById(R.id.rlBar);
        mIvDel = findViewById(R.id.ivDel);

        mAcceptingDelDialog = new AcceptingDialog(getContext());
        // Uses a different title string from the dialog in FileChildRowView.
        mAcceptingDelDialog.setTitle(R.string.del_accepting_info);
    }

    public void bindData(String title, boolean isExpanded, String path, int groupPosition, int childPosition, FileExpandableListAdapter.ChildActionInterface childActionInterface) {
        mGroupPos = groupPosition;
        mChildPos = childPosition;
        mChildActionInterface = childActionInterface;
        // Expanded groups are dark blue and collapsed ones dark green, for both the title text and
        // the bar.
        if (isExpanded) {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        } else {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        }
        mTxtTitle.setText(title);
    }

    /**
     * Returns the text last set by bindData.
     */
    public String getTitle() {
        return mTxtTitle.getText().toString();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                mAcceptingDelDialog.show();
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
            // Reports the delete with the stored positions, then closes the dialog.
            mChildActionInterface.onChildDelete(mGroupPos, mChildPos);
            mAcceptingDelDialog.dismiss();
        }
    };
}
