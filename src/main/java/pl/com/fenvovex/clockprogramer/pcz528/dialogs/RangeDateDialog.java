/*
 * Shows a modal editor for a start and end day/month pair, using two date-picker views. Confirming
 * either sends a newly built DateRange to the listener through onNew, or writes the pickers'
 * values into the DateRange given to bindData and passes that same object back through onUpdate.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateRangeRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomDatePickerView;

public class RangeDateDialog extends Dialog {

    private DateRange dateRange;
    private CustomDatePickerView customDatePickerViewStart;
    private CustomDatePickerView customDatePickerViewEnd;
    /**
     * The empty callbacks are passed to the pickers in bindData, so changes are read only when Add
     * is pressed.
     */
    private CustomDatePickerView.DateChangeListener startDateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int day, int month) {

        }
    };
    private CustomDatePickerView.DateChangeListener endDateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int day, int month) {

        }
    };

    private DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener;

    private boolean isUpdate = false;
    private int pos;

    public RangeDateDialog(Context context, DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_range_data);
        initControls();
        initEvents();
        this.rangeDateChangeListener = rangeDateChangeListener;
    }

    private void initControls() {

    }

    private void initEvents() {
        findViewById(R.id.tvCancel).setOnClickListener(onCancelClickListener);
        findViewById(R.id.tvAdd).setOnClickListener(onAddClickListener);
        // The pickers are looked up here, during construction, so they already exist when bindData
        // binds values into them.
        customDatePickerViewStart = findViewById(R.id.datePickerStart);
        customDatePickerViewEnd = findViewById(R.id.datePickerEnd);
    }

    private final View.OnClickListener onCancelClickListener = view -> dismiss();
    private final View.OnClickListener onAddClickListener = view -> {
        if (rangeDateChangeListener != null) {
            // Update writes into the object the caller passed to bindData, so the caller's
            // instance changes before onUpdate runs.
            if (isUpdate) {
                dateRange.startMonth = customDatePickerViewStart.getMonth();
                dateRange.startDay = customDatePickerViewStart.getDayOfMonth();
                dateRange.endMonth = customDatePickerViewEnd.getMonth();
                dateRange.endDay = customDatePickerViewEnd.getDayOfMonth();
                rangeDateChangeListener.onUpdate(dateRange, pos);
            } else {
                // The constructor takes start month, start day, end month and end day, in that
                // order.
                rangeDateChangeListener.onNew(new DateRange(
                        customDatePickerViewStart.getMonth(),
                        customDatePickerViewStart.getDayOfMonth(),
                        customDatePickerViewEnd.getMonth(),
                        customDatePickerViewEnd.getDayOfMonth()));
            }
            dismiss();
        }
    };

    public void bindData(DateRange dateRange, int pos) {
        this.dateRange = dateRange;
        // Switches Add to the update path and relabels its button.
        isUpdate = true;
        this.pos = pos;
        ((TextView) findViewById(R.id.tvAdd)).setText(R.string.update);
        customDatePickerViewStart.bindData(dateRange.startDay, dateRange.startMonth, startDateChangeListener);
        customDatePickerViewEnd.bindData(dateRange.endDay, dateRange.endMonth, endDateChangeListener);
    }


    /**
     * Stores only the position, so isUpdate stays false and Add creates a new range.
     */
    public void bindData(int pos) {
        this.pos = pos;
    }
}
