/*
 * Hosts a RecordShowDataView for creating or editing a record and reports the result to a
 * RecordChangeListener. The showEndTime and showDays flags fixed at construction control what the
 * view displays. On add, the record goes to onUpdateRecordModel with the stored position when the
 * view reports an update, and to onNewRecordModel otherwise, and the dialog closes. If the day
 * check fails, the dialog stays open and a toast is shown.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.RecordShowDataView;

public class RecordDataDialog extends Dialog {

    private RecordShowDataView mRecordShowView;

    private final RecordChangeListener mRecordChangeListener;

    private boolean showEndTime = false;

    private boolean showDays = false;

    private final Context mContext;

    /**
     * List position of the edited record. Only the model bindData sets it, and it is passed back
     * on update.
     */
    private int mPos;

    public RecordDataDialog(final Context context, final RecordChangeListener recordChangeListener, boolean showEndTime, boolean showDays) {
        super(context);
        this.showEndTime = showEndTime;
        this.showDays = showDays;
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_records_data);
        initControls();
        initEvents();
        // Stored after initEvents, which works because the click handlers read it only when a
        // button is tapped.
        mRecordChangeListener = recordChangeListener;
    }

    private void initControls() {
        mRecordShowView = findViewById(R.id.recordShowDataView1);
    }

    private void initEvents() {
        mRecordShowView.setOnCancelClickListener(onCancelClickListener);
        mRecordShowView.setOnAddClickListener(onAddClickListener);
    }


    public void bindData(final RecordModel recordModel, final int pos,boolean checkedDays) {
        mRecordShowView.bindData(mContext, recordModel, checkedDays, showEndTime, showDays);
        mPos = pos;
    }

    /**
     * This showEndTime parameter shadows the field and goes to the view. The field still decides
     * the add check, showDays still comes from the field, and mPos is left unchanged.
     */
    public void bindData(final String format, final int pos, boolean checkedDays, boolean showEndTime) {
        mRecordShowView.bindNewModel(mContext, format, pos, checkedDays, showEndTime,showDays);
    }


    private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            dismiss();
        }
    };

    private final View.OnClickListener onAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Device 29 needs no checked day; device 27 needs none when the end time is shown
            if (mRecordShowView.checkDayIsCheked() | (PczConfiguratorApp.getPczConfiguratorApp(mContext).getDeviceModel().getDeviceId() == CommonUtils.PCZ_529_ID | (PczConfiguratorApp.getPczConfiguratorApp(mContext).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID && showEndTime))) {
                if (mRecordShowView.isUpdate())
                    mRecordChangeListener.onUpdateRecordModel(mRecordShowView.getRecordModel(), mPos);
                else mRecordChangeListener.onNewRecordModel(mRecordShowView.getRecordModel());
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.error_no_day_checked, Toast.LENGTH_LONG).show();
            }
        }
    };

}
