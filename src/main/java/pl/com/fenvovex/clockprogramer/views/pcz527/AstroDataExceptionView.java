/*
 * Lists and edits the exception records of the current channel, which live in the shared device
 * model's per-channel lists rather than in this view. The add button opens a RecordDataDialog for
 * the lowest free position while the channel holds fewer than MAX_EXCEPTIONS. The dialog reports
 * back through recordChangeListener, which writes to the model list, sets the app's update-list
 * flag and keeps the adapter in step, sorted by date. Records are matched between adapter and
 * model by their position value, not by list index.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.RecordsListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AstroDataExceptionView extends LinearLayout {
    private final String TAG = AstroDataExceptionView.class.getSimpleName();
    /**
     * Cap per channel, since getException returns one channel's list; it is checked only when the
     * add button is clicked, not when a record is added.
     */
    private final int MAX_EXCEPTIONS = 10;

    private RecordsListAdapter mAdapter;

    private ListView mLvRecords;
    private LinearLayout mLlAddRecord;
    private CustomTextView mHeaderNoData;

    private boolean isChannel1 = true;

    public AstroDataExceptionView(Context context) {
        super(context);
        init();
    }

    public AstroDataExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data_exception, this, true);

        initControls();

        initEvents();

        // Needs initControls to have created mAdapter first; loads the current channel's list
        // before any user action.
        mAdapter.updateList(getException());
    }

    private void initControls() {
        mLvRecords = findViewById(R.id.lvRecords);
        mLlAddRecord = findViewById(R.id.llAddRecord);

        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        final int offsetM = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(offsetM, offsetM, offsetM, offsetM);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));

        mAdapter = new RecordsListAdapter(getContext(), new ArrayList<>(), recordChangeListener, null, false, true);
        mLvRecords.setAdapter(mAdapter);
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getException().size() < MAX_EXCEPTIONS) {
                RecordDataDialog dialog = new RecordDataDialog(getContext(), recordChangeListener, true, false);
                // The lowest position no exception of this channel holds, e.g. 2 when 1 and 3 are
                // taken (the weekly records' free positions are not theirs).
                int firstItem = 1;
                // Setting i to -1 restarts the scan after each hit because the list is not ordered
                // by position: with positions 3, 1, 2, firstItem goes from 1 to 2 at index 1, to 3
                // at index 2, to 4 at index 0, then no record has 4 and the loop ends.
                for (int i = 0; i < getException().size(); i++) {
                    if (getException().get(i).getPos() == firstItem) {
                        firstItem++;
                        i = -1;
                    }
                }
                int deviceId = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
                dialog.show();
                // The found position is used both in the title and as the record's position; the
                // next flag is true only when the device id differs from CommonUtils.PCZ_527_ID.
                dialog.bindData(String.format(getContext().getString(R.string.record),
                        String.valueOf(firstItem)), firstItem, deviceId != CommonUtils.PCZ_527_ID, true);
            } else {
                Toast.makeText(getContext(), getResources().getText(R.string.add_exception_to_much), Toast.LENGTH_LONG).show();
            }
        }
    };

    RecordChangeListener recordChangeListener = new RecordChangeListener() {
        @Override
        public void onUpdateRecordModel(RecordModel rm, int pos) {
            // Finds the model index whose record has the same position value; if several match,
            // the last one wins, and with no match nothing is changed.
            int updatedPos = -1;
            for (int i = 0; i < getException().size(); i++) {
                if (rm.getPos() == getException().get(i).getPos())
                    updatedPos = i;
            }
            if (updatedPos == -1)
                return;

            if (isChannel1) {
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn1().set(updatedPos, rm);
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn1().set(updatedPos, rm);
            } else {
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn2().set(updatedPos, rm);
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn2().set(updatedPos, rm);
            }
            // The app-wide flag is raised after every change to an exception list, here and in the
            // add and delete handlers.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            // pos is the adapter's own index, which can differ from updatedPos because the adapter
            // is sorted by date; re-sorting keeps a changed date in order.
            mAdapter.update(pos, rm);
            mAdapter.sortByDate();
        }

        @Override
        public void onNewRecordModel(RecordModel rm) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            if (isChannel1)
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn1().add(rm);
            else
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn2().add(rm);

            // The record goes to the end of the model list but is placed in date order in the
            // adapter.
            mAdapter.addRecord(rm);
            mAdapter.sortByDate();

        }

        @Override
        public void onDeleteRecord(RecordModel rm, int pos) {
            int deletePos = -1;
            // deletePos is an index into the model list; the adapter is sorted by date, so it is
            // refilled from the model.
            for (int i = 0; i < getException().size(); i++) {
                if (rm.getPos() == getException().get(i).getPos())
                    deletePos = i;
            }
            if (deletePos == -1)
                return;

            if (isChannel1)
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn1().remove(deletePos);
            else
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn2().remove(deletePos);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);

            mAdapter.updateList(getException());
            mAdapter.sortByDate();
        }
    };

    private List<RecordModel> getException() {
        // Casts the context to Activity, so this view must be inflated with an Activity context or
        // every lookup throws ClassCastException.
        DeviceModel deviceModel = ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel();
        if (isChannel1)
            return deviceModel.getExceptionChn1();
        
        return deviceModel.getExceptionChn2();
    }

    public void updateChannel(boolean isChannel1) {
        // Edits are written to the model as they happen, so unlike the days view nothing is saved
        // before the switch.
        this.isChannel1 = isChannel1;
        mAdapter.updateList(getException());
    }
}
