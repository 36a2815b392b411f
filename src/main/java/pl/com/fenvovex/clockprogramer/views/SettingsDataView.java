/*
 * Settings panel for a clock device. It inflates its layout, fills switches, checkboxes and seek
 * bars from a DeviceModel, and writes the user's edits back into the model held by
 * PczConfiguratorApp. That shared model is the state the methods pass between them. init seeds it
 * with the phone's current date and time, and bindData fills the controls and shows or hides rows
 * by device id. The date and time pickers and the weekly-control switches write to the model
 * straight away, while updateDeviceModel copies everything else back when it is called. Signed
 * values sit on offset bars, so the same offset must be added in bindData and subtracted when
 * reading back.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.WorkingTimeDialog;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

/**
 * Widok ustawien uniwersalnych
 */
public class SettingsDataView extends LinearLayout {

    /**
     * Log tag, used only by the correction-time long-click handler.
     */
    private final String TAG = SettingsDataView.class.getSimpleName();

    /**
     * informacja o zmianach ustawien
     */
    private SettingsDataChangeObserver mSettingsDataChangeObserver;

    /**
     * wersja oprogramowania
     */
    private CustomTextView mTvSoftVer;

    /**
     * numer seryjny urządzenia
     */
    private CustomTextView mTvSn;

    /**
     * data produkcji
     */
    private CustomTextView mTvProduction;

    /**
     * aktualny pierwszy status
     */
    private CustomTextView mTvCurrantly;

    /**
     * aktualny ostatni status
     */
    private CustomTextView mTvCurrantlySecond;

    /**
     * aktualna data
     */
    private CustomTextView mTvDate;

    /**
     * aktualny czas
     */
    private CustomTextView mTvTime;

    /**
     * tryb pierwszy
     */
    private Switch mSwitchMode;

    /**
     * tryb ostatni
     */
    private Switch mSwitchModeSecond;

    /**
     * tryb kontroli pierwszy
     */
    private Switch mSwitchControlMode;

    /**
     * tryb kontroli ostatni
     */
    private Switch mSwitchControlModeSecond;

    /**
     * format czasu
     */
    private Switch mSwitchTimeType;

    /**
     * Dst
     */
    private Switch mSwitchDst;

    /**
     * seekek kontrastu
     */
    private SeekView mSvContrast;

    /**
     * seekek aktywności ekranu
     */
    private SeekView mSvScreenActive;

    /**
     * seekek nieaktywności ekranu
     */
    private SeekView mSvScreenInactive;

    /**
     * seekek korekty czasu
     */
    private SeekView mSvCorrectTime;

    /**
     * seekek limitacji czasu pracy
     */
    private SeekView mSvLimitationOfWorkTime;

    /**
     * checkboks kontrastu
     */
    private CheckBox mCbContrast;

    /**
     * chceckboks korekty czasu
     */
    private CheckBox mCbCorrectTime;

    /**
     * checkboks trybu
     */
    private CheckBox mCbMode;

    /**
     * checkboks trybu
     */
    private CheckBox mCbModeSecond;

    /**
     * checkboks trybu
     */
    private CheckBox mCbModeControl;

    /**
     * checkboks trybu
     */
    private CheckBox mCbModeSecondControl;

    /**
     * checkboks czasu
     */
    private CheckBox mCbTime;

    /**
     * checkboks data aktulna
     */
    private CheckBox mCbActualTime;

    /**
     * checkboks aktywnosci ekranu
     */
    private CheckBox mCbScreenActive;

    /**
     * checkboks nieaktywnosci ekranu
     */
    private CheckBox mCbScreenInactive;

    /**
     * DST
     */
    private CheckBox mCbDst;

    /**
     * Limitacja czasu pracy
     */
    private CheckBox mCbLimitationOfWorkTime;

    /**
     * Checkbox whose state updateDeviceModel writes through setPin(boolean), only for the 528
     * device id. bindData fills it from isPin.
     */
    private CheckBox mCbPin;

    /**
     * przycisk plus
     */
    private Button mBtnPlus;

    /**
     * przycisk minus
     */
    private Button mBtnMinus;

    /**
     * dialog wyboru daty
     */
    private DatePickerDialog mDatePickerDialog;

    /**
     * dialog wyboru czasu
     */
    private TimePickerDialog mTimePickerDialog;

    /**
     * Second-channel status row. bindData shows it for the 522, 526 and 527 ids and hides it for
     * every other id.
     */
    private LinearLayout mLlCurrentSecond;

    private LinearLayout mLlModeSecond;

    private LinearLayout mLlModeControl;

    private LinearLayout mLlModeControlSecond;

    /**
     * Holds the pin text. bindData resets it to "0000", and it changes only when the pin dialog
     * accepts a typed pin.
     */
    private CustomTextView mTvPin;

    private ImageView mIvPinEdit;

    /**
     * Dialog do wpisywania pinu
     */
    private PinDialog pinDialog;
    /**
     * Becomes true when the pin dialog accepts a 4-character pin, and bindData sets it back to
     * false. updateDeviceModel writes a pin only while it is true.
     */
    private boolean isPinTyped = false;

    /**
     * Dialog do wpisywania limitacji czasu pracy
     */
    private WorkingTimeDialog workingTimeDialog;

    /**
     * Makes each channel's checkbox follow its partner: cbMode with cbModeSecond, and
     * cbModeControl with cbModeControlSecond. Whichever box of a pair is set last decides both.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The mode pair's listeners are removed so that setting the partner box does not call
            // back into this method while it is still running.
            mCbMode.setOnCheckedChangeListener(null);
            mCbModeSecond.setOnCheckedChangeListener(null);
            switch (buttonView.getId()) {
                case R.id.cbMode:
                    mCbModeSecond.setChecked(isChecked);
                    break;
                case R.id.cbModeSecond:
                    mCbMode.setChecked(isChecked);
                    break;
                case R.id.cbModeControl:
                    mCbModeSecondControl.setChecked(isChecked);
                    break;
                case R.id.cbModeControlSecond:
                    mCbModeControl.setChecked(isChecked);
                    break;
            }
            // All four listeners are attached again, which covers the control pair as well, so the
            // mirroring keeps working for later changes.
            mCbMode.setOnCheckedChangeListener(onCheckedChangeListener);
            mCbModeSecond.setOnCheckedChangeListener(onCheckedChangeListener);
            mCbModeControl.setOnCheckedChangeListener(onCheckedChangeListener);
            mCbModeSecondControl.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    };

    /**
     * Listens on the two weekly-control switches. Because this listener is attached in initEvents,
     * the setChecked calls in bindData for a 527 device also reach it when a switch changes state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Only device 27 reacts. Its weekly control switches are written to the model straight
            // away, and the observer is told, instead of waiting for updateDeviceModel.
            if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
                // The switches are detached while the model is written, then attached again before
                // the observer is called.
                mSwitchControlMode.setOnCheckedChangeListener(null);
                mSwitchControlModeSecond.setOnCheckedChangeListener(null);
                if (buttonView.getId() == R.id.swModeControl) {
                    PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeekly(mSwitchControlMode.isChecked());
                } else if (buttonView.getId() == R.id.swModeControl2) {
                    PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeeklySecond(mSwitchControlModeSecond.isChecked());
                }
                mSwitchControlMode.setOnCheckedChangeListener(onCheckedSwitchChangeListener);
                mSwitchControlModeSecond.setOnCheckedChangeListener(onCheckedSwitchChangeListener);

                // The observer runs after the model has been updated, so it sees the new
                // weekly-control value.
                if (mSettingsDataChangeObserver != null) {
                    mSettingsDataChangeObserver.onChangeSettings();
                }
            }
        }
    };

    /**
     * Both constructors end in init, so the layout, the listeners, the pickers and the seeded
     * model date exist before any call to bindData.
     */
    public SettingsDataView(Context context) {
        super(context);
        init();
    }

    public SettingsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Steps must run in this order: the layout is inflated first so that initControls can find
     * views, and initEvents needs those fields to be non-null.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_settings_data, this, true);

        initControls();
        initEvents();

        // One Calendar reading gives the pickers their first values and also seeds the model, so
        // the two agree until the user picks something else.
        Calendar c = Calendar.getInstance();
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        mDatePickerDialog = new DatePickerDialog(
                getContext(),
                onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        // Seeding the model means updateDeviceModel, which never writes the date or time, still
        // leaves a full date and time in it even if the user never opens a picker.
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setYear(c.get(Calendar.YEAR));
        // miesiac w modelu liczony od 1, tak jak w onDateSetListener
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setMonth(c.get(Calendar.MONTH) + 1);
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setDay(c.get(Calendar.DAY_OF_MONTH));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setHour(c.get(Calendar.HOUR_OF_DAY));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setMinute(c.get(Calendar.MINUTE));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSecond(c.get(Calendar.SECOND));

    }

    /**
     * Looks up every control and sets the bar ranges. The correction range depends on the device
     * id present in the shared model at construction time.
     */
    private void initControls() {
        mTvSoftVer = findViewById(R.id.tvSoftVer);
        mTvSn = findViewById(R.id.tvSN);
        mTvProduction = findViewById(R.id.tvDateProd);
        mTvCurrantly = findViewById(R.id.swCurrent);
        mTvCurrantlySecond = findViewById(R.id.swCurrentSecond);
        mTvDate = findViewById(R.id.tvDate);
        mTvTime = findViewById(R.id.tvTime);
        mSwitchMode = findViewById(R.id.swMode);
        mSwitchModeSecond = findViewById(R.id.swModeSecond);
        mSwitchControlMode = findViewById(R.id.swModeControl);
        mSwitchControlModeSecond = findViewById(R.id.swModeControl2);
        mSwitchTimeType = findViewById(R.id.swTime);
        mSwitchDst = findViewById(R.id.swDst);
        mSvContrast = findViewById(R.id.seekView);
        // The contrast range is symmetric around an offset of 3. See updateDeviceModel and bindData.
        mSvContrast.setSingleSeekBar();
        /**
         * Jest 6
         * 0 - to 3
         */
        mSvContrast.setMaxValue(6);
        // Brightness bars without an offset: the active bar runs 0 to 100 and the inactive bar 0
        // to 50, and both start at 0.
        mSvScreenActive = findViewById(R.id.seekViewScreenActive);
        mSvScreenActive.setSingleSeekBar();
        mSvScreenActive.setMaxValue(100);
        mSvScreenActive.setValue(0);
        mSvScreenInactive = findViewById(R.id.seekViewScreenInactive);
        mSvScreenInactive.setSingleSeekBar();
        mSvScreenInactive.setMaxValue(50);
        mSvScreenInactive.setValue(0);
        mSvCorrectTime = findViewById(R.id.seekViewCorrect);
        mSvCorrectTime.setSingleSeekBar();
        // The bar is twice as wide as the correction maximum, so position minus maximum gives a
        // signed value. With maximum 300, positions 0 to 600 map to -300 to 300. For the 527 id, 0
        // to 198 maps to -99 to 99.
        mSvCorrectTime.setMaxValue(getMaxValueOfCorrectionTime() * 2);
        mSvCorrectTime.setValue(0, getMaxValueOfCorrectionTime());
        // Work-time limit bar without an offset, from 0 to 99999. The plus and minus buttons and
        // the working-time dialog change its value directly.
        mSvLimitationOfWorkTime = findViewById(R.id.seekViewLimitationOfWorkTime);
        mSvLimitationOfWorkTime.setSingleSeekBar();
        mSvLimitationOfWorkTime.setMaxValue(getMaxValueOfLimitationOfWorkTime());
        mSvLimitationOfWorkTime.setValue(0);

        mCbContrast = findViewById(R.id.cbContrast);
        mCbCorrectTime = findViewById(R.id.cbCorrectTime);
        mCbMode = findViewById(R.id.cbMode);
        mCbModeSecond = findViewById(R.id.cbModeSecond);
        mCbModeControl = findViewById(R.id.cbModeControl);
        mCbModeSecondControl = findViewById(R.id.cbModeControlSecond);
        mCbTime = findViewById(R.id.cbTime);
        mCbActualTime = findViewById(R.id.cbActualDate);
        mCbScreenActive = findViewById(R.id.cbScreenActiv);
        mCbScreenInactive = findViewById(R.id.cbScreenInactive);
        mCbDst = findViewById(R.id.cbDst);
        mCbLimitationOfWorkTime = findViewById(R.id.cbLimitationOfWorkTime);
        mCbPin = findViewById(R.id.cbPin);
        mBtnPlus = findViewById(R.id.btnPlus);
        mBtnMinus = findViewById(R.id.btnMinus);
        mLlCurrentSecond = findViewById(R.id.llCurrentSecond);
        mLlModeSecond = findViewById(R.id.llModeSecond);
        mLlModeControl = findViewById(R.id.llModeControl);
        mLlModeControlSecond = findViewById(R.id.llModeControlSecond);
        mTvPin = findViewById(R.id.etPin);
        mIvPinEdit = findViewById(R.id.ivPinEdit);
    }

    /**
     * Connects the click, long-click and checked-change handlers. The date and time views open
     * pickers, and the plus and minus buttons step the correction and limit bars by 1.
     */
    private void initEvents() {
        mTvDate.setOnClickListener(onClickListener);
        mTvTime.setOnClickListener(onClickListener);
        mSvCorrectTime.setOnLongClickListener(onLongClickListener);
        mBtnPlus.setOnClickListener(onClickListener);
        mBtnMinus.setOnClickListener(onClickListener);
        findViewById(R.id.btnMinusLimitationOfWorkTime).setOnClickListener(onClickListener);
        findViewById(R.id.btnPlusLimitationOfWorkTime).setOnClickListener(onClickListener);
        mCbMode.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeSecond.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeControl.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeSecondControl.setOnCheckedChangeListener(onCheckedChangeListener);

        mSwitchControlMode.setOnCheckedChangeListener(onCheckedSwitchChangeListener);
        mSwitchControlModeSecond.setOnCheckedChangeListener(onCheckedSwitchChangeListener);

        // The pin dialog is built on the first tap and reused afterwards, so its accept handler is
        // attached only once.
        mIvPinEdit.setOnClickListener(view -> {
            if (pinDialog == null) {
                pinDialog = new PinDialog(getContext());
                pinDialog.setOnAddClickListener(v -> {
                    // Any text shorter or longer than 4 characters shows the pin error, the dialog
                    // stays open and the pin field is left as it was.
                    if (pinDialog.getText().length() == 4) {
                        mTvPin.setText(pinDialog.getText());
                        isPinTyped = true;
                        pinDialog.dismiss();
                    } else {
                        pinDialog.setError(getResources().getString(R.string.pin_error));
                    }
                });
            }
            pinDialog.show();
        });

        // Like the pin dialog, this one is created once and kept. Its starting text is copied from
        // the bar only when it is first created, so later openings show whatever text is left in
        // it.
        findViewById(R.id.ivWorkingTimeEdit).setOnClickListener(view -> {
            if (workingTimeDialog == null) {
                workingTimeDialog = new WorkingTimeDialog(getContext());
                workingTimeDialog.setText(String.valueOf(mSvLimitationOfWorkTime.getMinValue()));
                workingTimeDialog.setOnAddClickListener(v -> {
                    String time = workingTimeDialog.getText();
                    // The typed text goes to the bar as it is, with no offset. This bar has none.
                    // Text that fails to parse, or none, gets the wrong-data error and the dialog
                    // stays open.
                    try {
                        mSvLimitationOfWorkTime.setValue(Integer.parseInt(time));
                        workingTimeDialog.dismiss();
                    } catch (NumberFormatException error) {
                        workingTimeDialog.setError(getContext().getString(R.string.wrong_data));
                    }
                });
            }
            workingTimeDialog.show();
        });
    }

    /**
     * Only the weekly-control switch listener calls this observer, and only for the 527 id. Other
     * edits reach the model through updateDeviceModel.
     */
    public void setSettingsDataChangeObserver(SettingsDataChangeObserver listener) {
        mSettingsDataChangeObserver = listener;
    }

    /**
     * Wiązanie danych
     *
     * @param deviceModel
     */
    public void bindData(final DeviceModel deviceModel) {
        // A null model leaves every control unchanged. A null version, serial number or production
        // date keeps that text view's previous text.
        if (deviceModel != null) {
            if (deviceModel.getSoftVersion() != null) {
                mTvSoftVer.setText(deviceModel.getSoftVersion());
            }
            if (deviceModel.getSerialNumber() != null) {
                mTvSn.setText(deviceModel.getSerialNumber());
            }
            if (deviceModel.getDateProdution() != null) {
                mTvProduction.setText(deviceModel.getDateProdution());
            }
            mSwitchMode.setChecked(deviceModel.isManualMode());
            mSwitchTimeType.setChecked(deviceModel.isSummer());
            // Offset 3 matches updateDeviceModel, which subtracts 3: a stored contrast of -3 puts
            // the bar at 0, 0 puts it at 3, and 3 puts it at 6.
            mSvContrast.setValue(deviceModel.getContrast(), 3);
            if (deviceModel.isState()) {
                mTvCurrantly.setText(R.string.out_on);
            } else {
                mTvCurrantly.setText(R.string.out_off);
            }
            // Uses the same offset that updateDeviceModel subtracts: with maximum 300, a stored
            // correction of -20 puts the bar at position 280.
            mSvCorrectTime.setValue(deviceModel.getCorrectionTime(), getMaxValueOfCorrectionTime());
            mCbContrast.setChecked(deviceModel.isSetContrast());
            mCbCorrectTime.setChecked(deviceModel.isSetCorrectTime());
            mCbMode.setChecked(deviceModel.isSetMode());
            mCbTime.setChecked(deviceModel.isSetTimeMode());
            mCbActualTime.setChecked(deviceModel.isSetActullDate());
            // Both fields show the phone's clock at bind time rather than values from the model.
            // The model's date and time are the ones seeded in init or chosen in the pickers.
            mTvDate.setText(DateFormat.format("yyyy-MM-dd", new java.util.Date()));
            mTvTime.setText(DateFormat.format("kk:mm:ss", new Date()));
            // The 522, 526 and 527 ids have a second channel, so its status and mode rows are
            // shown and filled. For every other id they are hidden.
            if (deviceModel.getDeviceId() == CommonUtils.PCZ_522_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_526_ID || deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) {
                mLlCurrentSecond.setVisibility(View.VISIBLE);
                mLlModeSecond.setVisibility(View.VISIBLE);
                mSwitchModeSecond.setChecked(deviceModel.isManualModeSecond());
                if (deviceModel.isStateSecond()) {
                    mTvCurrantlySecond.setText(R.string.out_on);
                } else {
                    mTvCurrantlySecond.setText(R.string.out_off);
                }
                mCbModeSecond.setChecked(deviceModel.isSetModeSecond());
                ((TextView) findViewById(R.id.tvModeTitle)).setText(R.string.mode_with_channel);
                if (deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) {
                    mLlModeControl.setVisibility(View.VISIBLE);
                    mLlModeControlSecond.setVisibility(View.VISIBLE);
                    // The weekly switches are set while their listener is attached, so a state
                    // change here writes to the model again and notifies the observer.
                    mSwitchControlMode.setChecked(deviceModel.isControlModeWeekly());
                    mSwitchControlModeSecond.setChecked(deviceModel.isControlModeWeeklySecond());
                    mCbModeControl.setChecked(deviceModel.isSetModeControl());
                    mCbModeSecondControl.setChecked(deviceModel.isSetModeControlSecond());
                }
            } else {
                mLlCurrentSecond.setVisibility(View.GONE);
                mLlModeSecond.setVisibility(View.GONE);
            }

            // Only the 528 id shows the DST, screen-brightness, work-limit and pin containers, and
            // it hides the first-channel status row. Every other id hides those five containers.
            if (deviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) {
                findViewById(R.id.dstContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.screenInactiveContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.screenActiveContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.limitationOfWorkTimeContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.pinContainer).setVisibility(View.VISIBLE);
                mCbPin.setChecked(deviceModel.isPin());
                // The stored pin is never shown back. The field restarts at "0000", and the
                // model's pin stays until one is typed in the pin dialog.
                mTvPin.setText("0000");
                isPinTyped = false;
                mCbLimitationOfWorkTime.setChecked(deviceModel.isWorkTimeLimitation());
                mSvLimitationOfWorkTime.setValue(deviceModel.getWorkTimeLimitation());
                mCbDst.setChecked(deviceModel.isAutomaticTimeMode());
                mSwitchDst.setChecked(deviceModel.isAutomaticTime());
                mCbScreenActive.setChecked(deviceModel.isLightScreenActive());
                mSvScreenActive.setValue(deviceModel.getLightScreenActive());
                mCbScreenInactive.setChecked(deviceModel.isLightScreenInactive());
                mSvScreenInactive.setValue(deviceModel.getLightScreenInactive());
                findViewById(R.id.llCurrent).setVisibility(View.GONE);
            } else {
                findViewById(R.id.dstContainer).setVisibility(View.GONE);
                findViewById(R.id.screenInactiveContainer).setVisibility(View.GONE);
                findViewById(R.id.screenActiveContainer).setVisibility(View.GONE);
                findViewById(R.id.limitationOfWorkTimeContainer).setVisibility(View.GONE);
                findViewById(R.id.pinContainer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Largest signed correction: 99 for the 527 id and 300 for any other. It reads the model
     * through getInstance instead of the view's context.
     */
    private int getMaxValueOfCorrectionTime() {
        return PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID ? 99
                : 300;
    }

    /**
     * Largest value of the work-time limit bar. It is used only to set the bar's maximum.
     */
    private int getMaxValueOfLimitationOfWorkTime() {
        return 99999;
    }

    /**
     * Writes the picked hour and minute to the model at once. The seconds keep the value seeded in
     * init.
     */
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view, final int hourOfDay,
                              final int minute) {
            // Only the minute is zero-padded: 9 h and 5 min shows as "9:05", and 14 h and 30 min
            // as "14:30".
            mTvTime.setText(hourOfDay
                    + ":"
                    + ((minute < 10) ? ("0" + minute) : minute));
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).
                    getDeviceModel().setHour(hourOfDay);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).
                    getDeviceModel().setMinute(minute);
        }
    };

    /**
     * Writes the picked date to the model at once, as a 1-based month, and shows it as year-MM-dd.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year,
                              int monthOfYear, final int dayOfMonth) {
            // The picker's month is 0-based, so index 2 becomes 3. A day of 7 is then shown as
            // "-03-07".
            monthOfYear++;
            mTvDate.setText(year + "-"
                    + ((monthOfYear < 10) ? ("0" + monthOfYear) : monthOfYear)
                    + "-"
                    + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth));
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).
                    getDeviceModel().setYear(year);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).
                    getDeviceModel().setMonth(monthOfYear);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).
                    getDeviceModel().setDay(dayOfMonth);
        }
    };

    /**
     * Copies the current view state into the app's shared DeviceModel. Fields for a device family are written only when the device id matches,
     * so values for other families are left as they were.
     */
    public void updateDeviceModel() {
        // The fields common to every device are written first, for any device id.
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSummer(mSwitchTimeType.isChecked());
        // Undoes the +3 offset from bindData: bar position 0 is written as contrast -3 and
        // position 6 as 3.
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setContrast(mSvContrast.getMinValue() - 3);
        boolean mode = mSwitchMode.isChecked();
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setManualMode(mode);
        // Position minus the maximum gives the signed correction. With maximum 300, position 250
        // is written as -50.
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setCorrectionTime(mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetContrast(mCbContrast.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetCorrectTime(mCbCorrectTime.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetMode(mCbMode.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetTimeMode(mCbTime.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setActullDate(mCbActualTime.isChecked());
        // Second-channel mode values are written only for the three dual-channel ids. For any
        // other id the model's second-channel fields stay as they were.
        if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_522_ID
                || PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_526_ID
                || PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetModeSecond(mCbModeSecond.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setManualModeSecond(mSwitchModeSecond.isChecked());
        }
        if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeekly(mSwitchControlMode.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeeklySecond(mSwitchControlModeSecond.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetModeControl(mCbModeControl.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetModeControlSecond(mCbModeSecondControl.isChecked());
        }
        // The 528 block writes the pin, the work limit, DST and screen brightness. The limit and
        // the active-screen setters are each called once with the checkbox state and once with the
        // bar value.
        if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_528_ID) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setPin(mCbPin.isChecked());
            String pin = mTvPin.getText().toString();
            // The pin changes only when one was typed in the pin dialog: "0000" is stored as pin
            // 0, any other text as the PinUtils hash. Otherwise the model's pin stays.
            if (!isPinTyped) {
            } else if (!pin.equals("0000")) {
                int hashPin = PinUtils.hashPin(pin);
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setPin(hashPin);
            } else {
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setPin(0);
            }
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setWorkTimeLimitation(mCbLimitationOfWorkTime.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setWorkTimeLimitation(mSvLimitationOfWorkTime.getMinValue());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setAutomaticTimeMode(mCbDst.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setAutomaticTime(mSwitchDst.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenActive(mCbScreenActive.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenActive(mSvScreenActive.getMinValue());
            // The inactive-screen pair is written in the opposite order to the active pair: the
            // bar value first, then the checkbox state.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenInactive(mSvScreenInactive.getMinValue());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenInactive(mCbScreenInactive.isChecked());
        }
    }

    /**
     * A long press on the correction bar opens a fresh numeric dialog each time, where a signed
     * correction can be typed exactly.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            Log.d(TAG, "onLongClick");
            final CreateAliasDialog dialog = new CreateAliasDialog(getContext());
            // Number input with a sign allowed, so negative corrections such as -45 can be
            // entered.
            dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            dialog.setHint(R.string.hint_corretct_time);
            // The dialog opens with the current signed correction, using the same offset as
            // updateDeviceModel.
            dialog.setText(String.valueOf(mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime()));
            dialog.setOnAddClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Empty text shows the required-data error, and text that does not parse shows
                    // the wrong-data error. In both cases the dialog stays open and the bar is
                    // unchanged.
                    if (dialog.getText().length() > 0) {
                        try {
                            mSvCorrectTime.setValue(Integer.parseInt(dialog.getText()), getMaxValueOfCorrectionTime());
                            dialog.dismiss();
                        } catch (Exception error) {
                            dialog.setError(getContext().getString(R.string.wrong_data));
                        }
                    } else {
                        dialog.setError(getContext().getString(R.string.error_required_data));
                    }
                }
            });
            dialog.show();
            // Returning false leaves the long press unconsumed by this handler.
            return false;
        }
    };

    /**
     * Handles the date and time views and both pairs of plus and minus buttons.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.tvDate:
                    mDatePickerDialog.show();
                    break;

                case R.id.tvTime:
                    mTimePickerDialog.show();
                    break;

                // The bar position is turned into the signed value, stepped by 1 and set with the
                // same offset. With maximum 300 and the bar at 300, the value goes from 0 to -1
                // and the bar to 299.
                case R.id.btnMinus:
                    int minValue = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
                    mSvCorrectTime.setValue(minValue - 1, getMaxValueOfCorrectionTime());
                    break;

                case R.id.btnPlus:
                    minValue = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
                    mSvCorrectTime.setValue(minValue + 1, getMaxValueOfCorrectionTime());
                    break;

                // The limit bar has no offset, so the steps change its value directly: 10 becomes
                // 9 here, or 11 for plus.
                case R.id.btnMinusLimitationOfWorkTime:
                    minValue = mSvLimitationOfWorkTime.getMinValue();
                    mSvLimitationOfWorkTime.setValue(minValue - 1);
                    break;

                case R.id.btnPlusLimitationOfWorkTime:
                    minValue = mSvLimitationOfWorkTime.getMinValue();
                    mSvLimitationOfWorkTime.setValue(minValue + 1);
                    break;
            }
        }
    };

    /**
     * Implemented by the host to hear about settings changes. This view calls it only from the
     * weekly-control switch listener.
     */
    public interface SettingsDataChangeObserver {

        /**
         * Metoda wywoływana po zmianie w danych
         */
        void onChangeSettings();
    }
}
