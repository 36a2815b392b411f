/*
 * Dialog for adding or editing one holiday as a day and month. Constructed alone it is in add
 * mode, and Add reports a new HolidayDate through onNew. Calling bindData with an existing
 * HolidayDate switches it to update mode, relabels the button and loads that date into the picker;
 * Add then reports through onUpdate with the stored position. With a listener set, both paths
 * dismiss the dialog after reporting.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateHolidayRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomDatePickerView;

public class HolidayDateDialog extends Dialog {

    private CustomDatePickerView customDatePickerView;
    private DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener;
    private HolidayDate holidayDate;
    /**
     * Set only by the two-argument bindData and never cleared, so a dialog once bound for editing
     * stays in update mode.
     */
    private boolean isUpdate = false;
    private int pos;

    /**
     * Registered only in update mode. A picker change is not written into the bound holidayDate:
     * the picker is read only when Add is pressed, so Cancel leaves the entry as it was.
     */
    private CustomDatePickerView.DateChangeListener dateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(final int day, final int month) {
        }
    };


    public HolidayDateDialog(Context context, final DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_holiday_data);

        initControls();
        initEvents();

        // Assigned after initEvents, which works because the click handlers read this field only
        // when clicked.
        this.holidayDateChangeListener = holidayDateChangeListener;
    }

    private void initControls() {
        customDatePickerView = findViewById(R.id.datePicker);
        customDatePickerView.setLeapYear(true);
    }

    private void initEvents() {
        findViewById(R.id.tvCancel).setOnClickListener(onCancelClickListener);
        findViewById(R.id.tvAdd).setOnClickListener(onAddClickListener);
    }


    /**
     * pos is read only in update mode, so this overload has no effect on what Add does.
     */
    public void bindData(final int pos) {
        this.pos = pos;
    }

    public void bindData(final HolidayDate holidayDate, final int pos) {
        this.holidayDate = holidayDate;
        isUpdate = true;
        this.pos = pos;
        ((TextView) findViewById(R.id.tvAdd)).setText(R.string.update);
        customDatePickerView.bindData(holidayDate.day, holidayDate.month, dateChangeListener);
    }

    private final View.OnClickListener onCancelClickListener = view -> dismiss();

    private final View.OnClickListener onAddClickListener = view -> {
        // With no listener, Add does nothing and the dialog stays open.
        if (null != holidayDateChangeListener) {
            if (isUpdate) {
                // The bound object itself is changed before onUpdate runs, so the caller's list
                // entry already holds the new date whatever onUpdate does.
                holidayDate.month = customDatePickerView.getMonth();
                holidayDate.day = customDatePickerView.getDayOfMonth();
                holidayDateChangeListener.onUpdate(holidayDate, pos);
            } else
                holidayDateChangeListener.onNew(new HolidayDate(customDatePickerView.getMonth(), customDatePickerView.getDayOfMonth()));
            dismiss();
        }
    };
}
