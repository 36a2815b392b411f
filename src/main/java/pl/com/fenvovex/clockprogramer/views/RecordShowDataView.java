/*
 * A form view for creating or editing one timed record: a name label, an on/off switch, start and
 * end times chosen through 24-hour TimePickerDialogs, seven weekday checkboxes and a day/month
 * date picker. Callers must first call bindNewModel for a new record or bindData for an existing
 * one. Both create mRecordModel, which the switch, time and checkbox listeners then write into.
 * Until one of them runs, mRecordModel is null. The device id and the checkedDays, showEndTime and
 * showDays flags decide which of the weekday row, date picker and end-time container are visible.
 * getRecordModel copies the checkbox and date picker state into the model before returning it.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordShowDataView extends LinearLayout {
    private final String TAG = RecordShowDataView.class.getSimpleName();

    private RecordModel mRecordModel;
    /**
     * Set only by bindData, which also relabels the Add button to "update"; callers read it
     * through isUpdate to tell an edit from a new record.
     */
    private boolean mUpdate = false;

    private LinearLayout mLlDays;

    private View mTimeEndContainer;

    private CustomTextView mCancel;
    private CustomTextView mAdd;
    private CustomTextView mTvName;
    private Switch mSwMode;

    private CustomCheckBox mCbPn;
    private CustomCheckBox mCbWt;
    private CustomCheckBox mCbSr;
    private CustomCheckBox mCbCzw;
    private CustomCheckBox mCbPt;
    private CustomCheckBox mCbSo;
    private CustomCheckBox mCbNd;

    private CustomTextView mTvTime;
    private CustomTextView mTvTimeEnd;

    private TimePickerDialog mTimePickerDialog;
    private TimePickerDialog mTimeEndPickerDialog;

    private CustomDatePickerView mDatePicker;

    public RecordShowDataView(Context context) {
        super(context);
        init();
    }

    public RecordShowDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * When true, the day listeners link the checkboxes into workday and weekend groups; when
     * false, each box toggles on its own and only setDays runs.
     */
    private boolean checkedDays = true;
    /**
     * Controls whether the end-time container is shown, and whether a new start time is checked
     * against the end time.
     */
    private boolean showEndTime = false;

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_record_show_data, this, true);
        initControls();
        initEvents();
        mTvTime.setText("00:00");
        mTvTimeEnd.setText("00:00");
    }

    private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mTvName = findViewById(R.id.tvRecordName);
        mSwMode = findViewById(R.id.swMode);
        mTvTime = findViewById(R.id.tvTime);
        mTvTimeEnd = findViewById(R.id.tvTimeEnd);
        mTimeEndContainer = findViewById(R.id.endTimeContainer);

        mCbPn = findViewById(R.id.chMonday);
        mCbWt = findViewById(R.id.chTuseday);
        mCbSr = findViewById(R.id.chWednesday);
        mCbCzw = findViewById(R.id.chThursday);
        mCbPt = findViewById(R.id.chFraiday);
        mCbSo = findViewById(R.id.chSaturday);
        mCbNd = findViewById(R.id.chSunday);
        mDatePicker = findViewById(R.id.datePicker);
        mLlDays = findViewById(R.id.llDays);
    }

    private void initEvents() {
        mCbPn.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbWt.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbSr.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbCzw.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbPt.setOnCheckedChangeListener(onCheckedChangeListener);

        mCbSo.setOnCheckedChangeListener(onCheckedWeekChangeListener);
        mCbNd.setOnCheckedChangeListener(onCheckedWeekChangeListener);

        mTvTime.setOnClickListener(onClickListener);
        mTvTimeEnd.setOnClickListener(onClickListener);

        mSwMode.setOnCheckedChangeListener(onSwCheckedChangeListener);
    }

    /**
     * Does nothing; the chosen day and month are read back from mDatePicker in setDays instead.
     */
    CustomDatePickerView.DateChangeListener dateChangeListener = (day, month) -> {
    };

    CompoundButton.OnCheckedChangeListener onSwCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            mRecordModel.setStateOn(isChecked);
        }
    };

    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
            // Minutes since midnight, e.g. 07:30 gives 7*60+30 = 450; the model stores times in
            // this form.
            int minutes = (hourOfDay * 60) + minute;
            // The start must be strictly before the end, but only when the end time is shown. With
            // the end at 480 (08:00), picking 08:00 gives 480 >= 480, which is rejected and leaves
            // both the label and the model unchanged.
            if (minutes >= mRecordModel.getTimeEndMinutes() && showEndTime) {
                Toast.makeText(getContext(), getResources().getText(R.string.from_time_exception), Toast.LENGTH_LONG).show();

            } else {
                setTime(mTvTime, hourOfDay, minute);
                mRecordModel.setTimeMinutes(minutes);
            }
        }
    };

    TimePickerDialog.OnTimeSetListener onTimeEndSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
            int minutes = (hourOfDay * 60) + minute;
            // The end must be strictly after the start whatever showEndTime is. With a start of
            // 450, choosing 07:30 is rejected and choosing 07:31 (451) is stored.
            if (minutes > mRecordModel.getTimeMinutes()) {
                setTime(mTvTimeEnd, hourOfDay, minute);
                mRecordModel.setTimeEndMinutes(minutes);
            } else {
                Toast.makeText(getContext(), getResources().getText(R.string.from_time_exception), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shared by the five Monday–Friday boxes. With grouping on, checking one runs the group logic
     * in checkWorkDayClick, and unchecking any one clears all seven boxes and both counters.
     * setDays then copies the boxes into the model.
     */
    private final CustomCheckBox.OnCheckedChangeListener onCheckedChangeListener = new CustomCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChange(final boolean isChecked) {
            if (checkedDays) {
                if (isChecked) {
                    checkWorkDayClick();
                } else {
                    mCbPn.setChecked(false);
                    mCbWt.setChecked(false);
                    mCbSr.setChecked(false);
                    mCbCzw.setChecked(false);
                    mCbPt.setChecked(false);
                    mCbSo.setChecked(false);
                    mCbNd.setChecked(false);
                    mDayWorkerCheck = 0;
                    mWeekendayCheck = 0;
                }
            }

            setDays();
        }
    };

    /**
     * Running totals written by checkWorkDayClick and checkWeekendClick. Each method starts its
     * count from the other group's total, so a selection in one group pulls in the other.
     */
    private int mDayWorkerCheck = 0;
    private int mWeekendayCheck = 0;
    /**
     * Shared by the Saturday and Sunday boxes. Unchecking one clears all seven boxes only when the
     * workday total is above zero; otherwise only the weekend total is reset and the other weekend
     * box keeps its state.
     */
    private final CustomCheckBox.OnCheckedChangeListener onCheckedWeekChangeListener = new CustomCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChange(final boolean isChecked) {
            if (checkedDays) {
                if (isChecked) {
                    checkWeekendClick();
                } else {
                    if (mDayWorkerCheck > 0) {
                        mCbPn.setChecked(false);
                        mCbWt.setChecked(false);
                        mCbSr.setChecked(false);
                        mCbCzw.setChecked(false);
                        mCbPt.setChecked(false);
                        mCbSo.setChecked(false);
                        mCbNd.setChecked(false);
                        mDayWorkerCheck = 0;
                    }
                    mWeekendayCheck = 0;
                }
            }
            setDays();
        }
    };


    /**
     * Click listener
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The dialogs are created lazily at 00:00 if bindData has not already made them preset
            // to the record's times; the same instance is reused on later clicks.
            if (v.getId() == R.id.tvTime) {
                if (mTimePickerDialog == null) {
                    mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, 0, 0, true);
                }
                mTimePickerDialog.show();
            } else if (v.getId() == R.id.tvTimeEnd) {
                if (mTimeEndPickerDialog == null) {
                    mTimeEndPickerDialog = new TimePickerDialog(getContext(), onTimeEndSetListener, 0, 0, true);
                }
                mTimeEndPickerDialog.show();
            }
        }
    };

    /**
     * Copies an existing record into a new internal model built by bindNewModel, so edits never
     * touch the passed object. recordModel.getDays() must be non-null because both branches below
     * read it.
     */
    public void bindData(final Context activity,
                         final RecordModel recordModel,
                         boolean checkedDays,
                         boolean showEndTime,
                         boolean showDays) {
        bindNewModel(activity, recordModel.getRecordName(), recordModel.getPos(), checkedDays, showEndTime, showDays);

        mUpdate = true;
        // Copying the times before any dialog is used lets the start/end checks compare against
        // the record's real times rather than the fresh model's.
        mRecordModel.setTimeMinutes(recordModel.getTimeMinutes());
        mRecordModel.setTimeEndMinutes(recordModel.getTimeEndMinutes());
        mAdd.setText(R.string.update);
        if (recordModel.getRecordName() != null) {
            mTvName.setText(recordModel.getRecordName());
        }
        mSwMode.setChecked(recordModel.isStateOn());

        RecordDays days = recordModel.getDays();
        // Devices with id PCZ_529_ID or PCZ_527_ID show the date picker in place of the weekday
        // row. On PCZ_527_ID the picker is hidden again unless the end time is shown, though it is
        // still loaded with the record's day and month.
        if (PczConfiguratorApp.getPczConfiguratorApp(activity).getDeviceModel().getDeviceId() == CommonUtils.PCZ_529_ID
                || PczConfiguratorApp.getPczConfiguratorApp(activity).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            mLlDays.setVisibility(View.GONE);
            mDatePicker.setVisibility(View.VISIBLE);

            if (PczConfiguratorApp.getPczConfiguratorApp(activity).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
                if (!showEndTime) {
                    mDatePicker.setVisibility(View.GONE);
                }
            }
            mDatePicker.bindData(days.getDay(), days.getMonth(), dateChangeListener);
        } else {
            // Restores the weekday row; with grouping on, these calls go through the same checkbox
            // objects whose listeners link the groups.
            mCbPn.setChecked(days.isMonday());
            mCbWt.setChecked(days.isTuesday());
            mCbSr.setChecked(days.isWednesday());
            mCbCzw.setChecked(days.isThursday());
            mCbPt.setChecked(days.isFriday());
            mCbSo.setChecked(days.isSaturday());
            mCbNd.setChecked(days.isSunday());

            mDatePicker.setVisibility(View.GONE);
            mLlDays.setVisibility(View.VISIBLE);
        }

        // Splits stored minutes back into hour and minute, e.g. 450 gives 7 and 30. The dialog is
        // rebuilt here so it opens at the record's start time.
        int hourOfDay = recordModel.getTimeMinutes() / 60;
        int minute = recordModel.getTimeMinutes() % 60;
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, hourOfDay, minute, true);
        setTime(mTvTime, hourOfDay, minute);


        int hourEndOfDay = recordModel.getTimeEndMinutes() / 60;
        int minuteEnd = recordModel.getTimeEndMinutes() % 60;
        // PCZ_527_ID records also restore the weekday boxes, so setDays reads the saved weekdays
        // back even though that branch hid the row.
        if (PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            mCbPn.setChecked(days.isMonday());
            mCbWt.setChecked(days.isTuesday());
            mCbSr.setChecked(days.isWednesday());
            mCbCzw.setChecked(days.isThursday());
            mCbPt.setChecked(days.isFriday());
            mCbSo.setChecked(days.isSaturday());
            mCbNd.setChecked(days.isSunday());
        }

        mTimeEndPickerDialog = new TimePickerDialog(getContext(), onTimeEndSetListener, hourEndOfDay, minuteEnd, true);
        setTime(mTvTimeEnd, hourEndOfDay, minuteEnd);

        // These last calls override the weekday-row visibility set above, so showDays alone
        // decides whether the row is shown, on every device.
        mLlDays.setVisibility(showDays ? VISIBLE : GONE);
        mTimeEndContainer.setVisibility(showEndTime ? VISIBLE : GONE);
    }

    /**
     * Resets the view for a new record: stores the flags, then creates a fresh RecordModel
     * carrying only the position and name. bindData also calls this first.
     */
    public void bindNewModel(final Context activity, final String name, final int pos,
                             boolean checkedDays, boolean showEndTime, boolean showDays) {

        this.checkedDays = checkedDays;
        this.showEndTime = showEndTime;

        mTvName.setText(name);

        mRecordModel = new RecordModel();
        mRecordModel.setPos(pos);
        mRecordModel.setRecordName(name);

        // PCZ_529_ID always uses the date picker; every other id starts with the weekday row, and
        // the block below may then show the picker for PCZ_527_ID.
        if (PczConfiguratorApp.getPczConfiguratorApp(activity).getDeviceModel().getDeviceId() == CommonUtils.PCZ_529_ID) {
            mLlDays.setVisibility(View.GONE);
            mDatePicker.setVisibility(View.VISIBLE);
        } else {
            mDatePicker.setVisibility(View.GONE);
            mLlDays.setVisibility(View.VISIBLE);
        }

        if (PczConfiguratorApp.getPczConfiguratorApp(activity).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            if (showEndTime) {
                mDatePicker.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                // Presets the picker to today. Calendar.MONTH is zero-based, so +1 passes 1 for
                // January through 12 for December.
                mDatePicker.bindData(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, dateChangeListener);
            }
        }
        mLlDays.setVisibility(showDays ? VISIBLE : GONE);
        mTimeEndContainer.setVisibility(showEndTime ? VISIBLE : GONE);
    }

    /**
     * Zero-pads both parts to two digits, e.g. (7, 5) gives "07:05" and (13, 45) gives "13:45".
     */
    private void setTime(TextView textView, final int h, final int m) {
        String s = h < 10 ? "0" + h : String.valueOf(h);
        s += ":";
        s += m < 10 ? "0" + m : String.valueOf(m);
        textView.setText(s);
    }

    /**
     * The view sets no cancel or add behaviour itself; the caller supplies it through these two
     * setters.
     */
    public void setOnCancelClickListener(final OnClickListener onClickListener) {
        mCancel.setOnClickListener(onClickListener);
    }

    public void setOnAddClickListener(final OnClickListener onClickListener) {
        mAdd.setOnClickListener(onClickListener);
    }

    /**
     * Counts the workday total plus the checked weekend boxes. With no workdays, checking Saturday
     * gives 1 and only Saturday stays checked. If the workday total is, say, 5, checking Saturday
     * gives 6: all workdays are forced on and the count becomes 7. Because that is over 1, both
     * weekend boxes are then checked. The return value is always false.
     */
    private boolean checkWeekendClick() {
        int day = mDayWorkerCheck;

        if (mCbSo.isChecked()) {
            day++;
        }
        if (mCbNd.isChecked()) {
            day++;
        }

        if (mDayWorkerCheck > 0 && day > 0) {
            mCbPn.setChecked(true);
            mCbWt.setChecked(true);
            mCbSr.setChecked(true);
            mCbCzw.setChecked(true);
            mCbPt.setChecked(true);
            day++;
        }
        if (day > 1) {
            mCbSo.setChecked(true);
            mCbNd.setChecked(true);
        }

        mWeekendayCheck = day;
        return false;
    }

    /**
     * Counts the weekend total plus the checked workday boxes. Starting from nothing, checking
     * Monday gives 1 and only Monday stays checked. Checking Tuesday next gives 2, so all five
     * workdays are checked. A weekend total above zero also forces Saturday and Sunday on. The
     * return value is always false.
     */
    private boolean checkWorkDayClick() {
        int day = mWeekendayCheck;

        if (mCbPn.isChecked()) {
            day++;
        }
        if (mCbWt.isChecked()) {
            day++;
        }
        if (mCbSr.isChecked()) {
            day++;
        }
        if (mCbCzw.isChecked()) {
            day++;
        }
        if (mCbPt.isChecked()) {
            day++;
        }

        if (mWeekendayCheck > 0 && day > 0) {
            mCbSo.setChecked(true);
            mCbNd.setChecked(true);
            day++;
        }
        if (day > 1) {
            mCbPn.setChecked(true);
            mCbWt.setChecked(true);
            mCbSr.setChecked(true);
            mCbCzw.setChecked(true);
            mCbPt.setChecked(true);
        }

        mDayWorkerCheck = day;
        return false;
    }

    /**
     * Creates the days object on first use, then copies all seven boxes and the date picker's
     * month and day. It copies every one of them whichever widgets are visible.
     */
    private void setDays() {
        if (mRecordModel.getDays() == null) {
            RecordDays days = new RecordDays();
            mRecordModel.setDays(days);
        }

        mRecordModel.getDays().setMonday(mCbPn.isChecked());
        mRecordModel.getDays().setTuesday(mCbWt.isChecked());
        mRecordModel.getDays().setWednesday(mCbSr.isChecked());
        mRecordModel.getDays().setThursday(mCbCzw.isChecked());
        mRecordModel.getDays().setFriday(mCbPt.isChecked());
        mRecordModel.getDays().setSaturday(mCbSo.isChecked());
        mRecordModel.getDays().setSunday(mCbNd.isChecked());

        mRecordModel.getDays().setMonth(mDatePicker.getMonth());
        mRecordModel.getDays().setDay(mDatePicker.getDayOfMonth());
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    /**
     * Flushes the checkbox, date and switch state into the internal model and returns that same
     * instance, so later changes in the view keep changing it.
     */
    public RecordModel getRecordModel() {
        setDays();
        mRecordModel.setStateOn(mSwMode.isChecked());
        return mRecordModel;
    }

    /**
     * True when at least one of the seven weekday boxes is checked; the date picker is not
     * consulted.
     */
    public boolean checkDayIsCheked() {
        int day = 0;
        if (mCbPn.isChecked()) {
            day++;
        }
        if (mCbWt.isChecked()) {
            day++;
        }
        if (mCbSr.isChecked()) {
            day++;
        }
        if (mCbCzw.isChecked()) {
            day++;
        }
        if (mCbPt.isChecked()) {
            day++;
        }
        if (mCbSo.isChecked()) {
            day++;
        }
        if (mCbNd.isChecked()) {
            day++;
        }

        if (day == 0) {
            return false;
        } else {
            return true;
        }
    }
}
