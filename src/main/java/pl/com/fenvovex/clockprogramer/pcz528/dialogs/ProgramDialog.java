/*
 * Shows a modal editor for one clock Program, and hands the edited Program to a
 * ProgramChangeListener as either a new entry or an update at a list position. The constructor
 * inflates the layout, looks up the widgets and attaches listeners. After that the caller must
 * call one of the bindData overloads, because every listener writes straight into the `program`
 * field and that field is only created there. While the dialog is open, switch, checkbox, spinner
 * and time-picker changes are copied into `program` one at a time. The correction value is read
 * from the seek bar only when Add is pressed.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.file.ObjectSerializerUtils;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.views.ProgramRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomCheckBox;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.com.fenvovex.clockprogramer.views.SeekView;

public class ProgramDialog extends Dialog {

    /**
     * Working copy edited by all the listeners; it is null until a bindData overload runs.
     */
    private Program program;

    private TextView mTvTimeModeTitle;
    private CustomTextView mTvTime;
    private CustomCheckBox mCbPn;
    private CustomCheckBox mCbWt;
    private CustomCheckBox mCbSr;
    private CustomCheckBox mCbCzw;
    private CustomCheckBox mCbPt;
    private CustomCheckBox mCbSo;
    private CustomCheckBox mCbNd;
    private TextView mTvTimeCorrectionTitle;
    private Switch mSwTimeType;
    private Switch mSwMode;
    private Switch mSwitchDayFree;
    /**
     * Single seek bar running over 0..480, whose raw value is the signed correction plus 240, so
     * the middle (240) means no correction.
     */
    private SeekView mSvCorrectTime;
    private Button mBtnMinus;
    private Button mBtnPlus;
    private View astroContainer;
    private View timeContainer;
    /**
     * True only after bindData(Program, int); it decides whether Add calls onUpdate or onNew.
     */
    private boolean isUpdate = false;
    /**
     * List position passed back through onUpdate; both bindData overloads set it.
     */
    private int pos;
    private Spinner mSpinnerRangeDate;
    private Spinner mSpinnerTimeMode;

    /**
     * Created lazily on the first tap of the time field, or up front by bindData(Program, int) so
     * that it opens on the stored time.
     */
    private TimePickerDialog mTimePickerDialog;

    private ProgramRowListView.ProgramChangeListener programChangeListener;

    /**
     * setContentView must come before initControls, because findViewById only finds views once the
     * layout is inflated. Cancel and back are blocked by setCancelable(false), so the dialog
     * closes only through the Cancel or Add buttons.
     */
    public ProgramDialog(Context context, ProgramRowListView.ProgramChangeListener programChangeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_program);
        initControls();
        initEvents();
        setCancelable(false);
        this.programChangeListener = programChangeListener;
    }

    private void initControls() {
        mSwMode = findViewById(R.id.swMode);
        mSwTimeType = findViewById(R.id.swTime);
        mTvTime = findViewById(R.id.tvTime);
        mCbPn = findViewById(R.id.chMonday);
        mCbWt = findViewById(R.id.chTuseday);
        mCbSr = findViewById(R.id.chWednesday);
        mCbCzw = findViewById(R.id.chThursday);
        mCbPt = findViewById(R.id.chFraiday);
        mCbSo = findViewById(R.id.chSaturday);
        mCbNd = findViewById(R.id.chSunday);
        timeContainer = findViewById(R.id.timeContainer);
        astroContainer = findViewById(R.id.astroContainer);
        mSvCorrectTime = findViewById(R.id.seekViewCorrect);
        mSvCorrectTime.setTimeFormat();
        mSvCorrectTime.setSingleSeekBar();
        // With the 240 offset the maximum is 480, so corrections can go from -240 to +240.
        mSvCorrectTime.setMaxValue(getMaxValueOfCorrectionTime() * 2);
        // Puts the bar at the zero-correction middle for a new program.
        mSvCorrectTime.setValue(0, getMaxValueOfCorrectionTime());
        mBtnPlus = findViewById(R.id.btnPlus);
        mBtnMinus = findViewById(R.id.btnMinus);
        mTvTimeModeTitle = findViewById(R.id.changingUserTitle);
        mTvTimeCorrectionTitle = findViewById(R.id.tvTimeCorrection);
        mSpinnerTimeMode = findViewById(R.id.astronomySpinnerTurn);
        mSwitchDayFree = findViewById(R.id.programDayFreeRange);

        mSpinnerRangeDate = findViewById(R.id.progamRangeDate);
    }

    private void initEvents() {
        findViewById(R.id.tvCancel).setOnClickListener(onCancelClickListener);
        findViewById(R.id.tvAdd).setOnClickListener(onAddClickListener);
        mTvTime.setOnClickListener(onClickListener);
        mSwMode.setOnCheckedChangeListener(onSwCheckedChangeListener);
        mSwTimeType.setOnCheckedChangeListener(onSwTimeChangeListener);
        mCbPn.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbWt.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbSr.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbCzw.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbPt.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbSo.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbNd.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mBtnPlus.setOnClickListener(onClickListener);
        mBtnMinus.setOnClickListener(onClickListener);
        mSpinnerTimeMode.setOnItemSelectedListener(onItemSelectedListener);
        mSpinnerRangeDate.setOnItemSelectedListener(onItemSelectedRangeDateListener);
        mSwitchDayFree.setOnCheckedChangeListener(onSwDayFreeChangeListener);
    }

    CompoundButton.OnCheckedChangeListener onSwCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Also relabels the turn-on/turn-off titles, which follow the state of this switch.
            program.stateOn = isChecked;
            updateTimeModeTitle();
        }
    };
    CompoundButton.OnCheckedChangeListener onSwTimeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means a fixed time of execution: it shows the time container and hides the
            // astronomical one. Unchecked does the opposite.
            program.typeTimeOfExecution = isChecked;
            if (isChecked) {
                astroContainer.setVisibility(View.GONE);
                timeContainer.setVisibility(View.VISIBLE);
            } else {
                astroContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.GONE);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener onSwDayFreeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A free-day program has no date range, so the range spinner is hidden while this is
            // on.
            program.freeDay = isChecked;
            mSpinnerRangeDate.setVisibility(isChecked?View.GONE:View.VISIBLE);
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int correction;
            // Each Plus or Minus tap moves the correction by one step.
            int delta = 1;
            if (v.getId() == R.id.tvTime) {
                if (mTimePickerDialog == null) {
                    mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, 0, 0, true);
                }
                mTimePickerDialog.show();
            } else if (v.getId() == R.id.btnPlus) {
                // Turns the raw position back into a signed correction and passes it back with the
                // same offset. For example, raw 240 gives 0, and Plus then asks for 1.
                correction = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
                mSvCorrectTime.setValue(correction + delta, getMaxValueOfCorrectionTime());
            } else if (v.getId() == R.id.btnMinus) {
                correction = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
                mSvCorrectTime.setValue(correction - delta, getMaxValueOfCorrectionTime());
            }
        }
    };
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setTime(mTvTime, hourOfDay, minute);
            // Stored as minutes after midnight, so 07:05 becomes 7 * 60 + 5 = 425.
            program.timeMinutes = hourOfDay * 60 + minute;
        }
    };
    /**
     * Any single day toggle rebuilds all seven day flags from the checkboxes.
     */
    private final CustomCheckBox.OnCheckedChangeListener onCheckedDayChangeListener = buttonView -> setDays();
    private final View.OnClickListener onCancelClickListener = view -> dismiss();
    /**
     * The correction is taken from the seek bar only here, at confirm time. If no listener was
     * given, Add neither reports nor dismisses.
     */
    private final View.OnClickListener onAddClickListener = view -> {
        if (programChangeListener != null) {
            // A raw value of 230 gives timeCorrect -10.
            program.timeCorrect = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
            if (isUpdate) {
                programChangeListener.onUpdate(program, pos);
            } else {
                programChangeListener.onNew(program);
            }
            dismiss();
        }
    };

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner index is stored directly as the time point, so the spinner's item order
            // must match what timePoint means.
            program.timePoint = position;
            updateTimeModeTitle();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener onItemSelectedRangeDateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The index into the device model's date-range list, in the order bindData(int) used
            // to build the adapter.
            program.rangeDatePos = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Calls bindData(int) first to build the range adapter before setSelection is used on that
     * spinner. It then replaces the empty Program it made with a copy of the given one, so Cancel
     * leaves the given one as it was and Update hands on the copy. `program` must be set before
     * the setChecked calls below, because their listeners write into it.
     */
    public void bindData(Program program, int pos) {
        bindData(pos);
        this.program = ObjectSerializerUtils.stringToObject(ObjectSerializerUtils.objectToString(program), Program.class);
        isUpdate = true;
        this.pos = pos;
        ((TextView) findViewById(R.id.tvAdd)).setText(R.string.update);
        // CompoundButton notifies its listener only when the state changes; when it doesn't
        // change, the copy already holds the same value.
        mSwMode.setChecked(program.stateOn);
        RecordDays days = program.days;
        mCbPn.setChecked(days.isMonday());
        mCbWt.setChecked(days.isTuesday());
        mCbSr.setChecked(days.isWednesday());
        mCbCzw.setChecked(days.isThursday());
        mCbPt.setChecked(days.isFriday());
        mCbSo.setChecked(days.isSaturday());
        mCbNd.setChecked(days.isSunday());
        // Splits the stored minutes back into clock fields, for example 425 gives 7 and 5.
        int hours = program.timeMinutes / 60;
        int minutes = program.timeMinutes % 60;
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, hours, minutes, true);
        setTime(mTvTime, hours, minutes);

        mSpinnerTimeMode.setSelection(program.timePoint);
        mSvCorrectTime.setValue(program.timeCorrect, getMaxValueOfCorrectionTime());
        mSwTimeType.setChecked(program.typeTimeOfExecution);

        mSwitchDayFree.setChecked(program.freeDay);
        // The saved range index is restored only for programs that are not free days, because
        // their range spinner is the one shown.
        if (!program.freeDay) {
            mSpinnerRangeDate.setSelection(program.rangeDatePos);
        }
        mSpinnerRangeDate.setVisibility(program.freeDay?View.GONE:View.VISIBLE);
    }

    public void bindData(int pos) {
        // Starts a blank Program for the add path, so the listeners have an object to write into.
        program = new Program();
        this.pos = pos;

        ArrayList<String> rangeTitles = new ArrayList<>();
        // Titles are built from the device model's current date ranges, and each one gets its list
        // index.
        for (int i = 0; i < PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().size(); i++) {
            DateRange dateRange = PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().get(i);
            rangeTitles.add(dateRange.getTitle(i));
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row_date_rangelayout, R.id.tvTitle, rangeTitles);
        mSpinnerRangeDate.setAdapter(arrayAdapter);

        // With no date ranges defined, the whole range section is hidden, since there is nothing
        // to choose.
        if (rangeTitles.size() == 0) {
            findViewById(R.id.rangeDateContainer).setVisibility(View.GONE);
        }

    }

    /**
     * Formats as HH:MM with zero padding below 10, so 7 and 5 give "07:05" and 13 and 45 give
     * "13:45".
     */
    private void setTime(TextView textView, int hours, int minutes) {
        String time = "";
        if (hours < 10) {
            time += "0" + hours;
        } else {
            time += String.valueOf(hours);
        }
        time += ":";
        if (minutes < 10) {
            time += "0" + minutes;
        } else {
            time += String.valueOf(minutes);
        }
        textView.setText(time);
    }

    private void setDays() {
        // Creates the day record the first time any day is toggled on a Program that has none.
        if (program.days == null) {
            program.days = new RecordDays();
        }
        program.days.setMonday(mCbPn.isChecked());
        program.days.setTuesday(mCbWt.isChecked());
        program.days.setWednesday(mCbSr.isChecked());
        program.days.setThursday(mCbCzw.isChecked());
        program.days.setFriday(mCbPt.isChecked());
        program.days.setSaturday(mCbSo.isChecked());
        program.days.setSunday(mCbNd.isChecked());
    }

    /**
     * Half of the seek bar's span, used both as the offset and as the largest correction in either
     * direction.
     */
    private int getMaxValueOfCorrectionTime() {
        return 240;
    }

    /**
     * The titles depend only on the on/off switch. The time-point spinner listener calls this too,
     * so the labels stay correct after a selection.
     */
    private void updateTimeModeTitle() {
        if (!mSwMode.isChecked()) {
            mTvTimeModeTitle.setText(R.string.program_turn_off_point);
            mTvTimeCorrectionTitle.setText(R.string.program_time_correction_off);
        } else {
            mTvTimeModeTitle.setText(R.string.program_turn_on_point);
            mTvTimeCorrectionTitle.setText(R.string.program_time_correction_on);
        }
    }
}
