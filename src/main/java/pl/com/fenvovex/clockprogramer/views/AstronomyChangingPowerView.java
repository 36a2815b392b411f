/*
 * Shows and edits one astronomical switching setting (switch-on or switch-off, fixed by an XML
 * attribute) for one channel of a device model. bindData picks the channel's Power and fills in a
 * spinner of modes, an offset value with a sun icon, a minutes/degrees switch and two break
 * sub-views. The visibility of those sub-views follows the spinner position and the device id. The
 * offset is changed through a ChooseValueDialog, built on first use, that calls back into
 * setValue. Edits stay in the view until updateDeviceModel writes them to the app-wide device
 * model, or getPowerOn/getPowerOff copy them into a given Power, and bindData must run first so
 * the channel is known.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.ChooseValueDialog;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.melraro.utils.UiUtils;

public class AstronomyChangingPowerView extends LinearLayout {

    private final String TAG = AstronomyChangingPowerView.class.getSimpleName();

    /**
     * Channel chosen in bindData and read by updateDeviceModel, where anything other than ONE,
     * including null, selects the second Power.
     */
    private PczConfiguratorApp.Channel mChannel;

    private CustomTextView mTvTurnValue;

    private CustomTextView mTvTitle;

    private CustomTextView mTvUserTitle;

    private Switch mSwitchUnit;

    private Spinner mSpinnerTurn;

    /**
     * Whether this view edits switch-on or switch-off. It is set once from the XML attribute and
     * never changed, and it drives the titles, the dialog title, the icons and which Power fields
     * are read and written.
     */
    private PowerType mPowerType;

    private ImageView mIvIcon;

    /**
     * Current offset shown in mTvTurnValue. It is loaded from the Power on bind, replaced by the
     * dialog result, and written back only by updateDeviceModel or getPowerOn/getPowerOff.
     */
    private int mValue;

    /**
     * Break editor shown only while the spinner is at position 3; its start value feeds P1On for
     * ON or P2Off for OFF.
     */
    private PowerBreakView mPowerBreakView;

    /**
     * Offset value row, shown only while the spinner is at position 2.
     */
    private View mUSerContainer;

    /**
     * Second break editor, shown for devices 525, 526 and 527 and bound as BREAK_ON or BREAK_OFF.
     * Its start value feeds P1Off or P2On, but updateDeviceModel reads it only for 525 and 526.
     */
    private PowerBreakView mBreak;

    /**
     * Built on the first click and then reused, so its title is fixed by mPowerType at creation.
     */
    private ChooseValueDialog mChooseValueDialog;

    public AstronomyChangingPowerView(Context context) {
        super(context);
        init(null);
    }

    public AstronomyChangingPowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Inflating must come first because initControls looks up children of the inflated layout, and
     * initEvents needs those lookups done. The VERTICAL orientation is what makes the index-0
     * insertion in setOffMode put mBreak at the top.
     */
    protected void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astronomy_changing_power, this, true);
        setOrientation(VERTICAL);

        setAttrValue(getContext(), attrs);
        initControls();
        initEvents();
    }

    /**
     * Reads the power type from attribute index 0 of the styleable. A missing attribute, a null
     * attribute set from the code-only constructor, or an int that PowerType.valueOf rejects by
     * throwing all leave the type as ON.
     */
    private void setAttrValue(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.AstronomyChangingPowerView);

        mPowerType = PowerType.ON;

        if (a.hasValue(0)) {
            int type = a.getInt(0, 0);
            try {
                mPowerType = PowerType.valueOf(type);
            } catch (Exception e) {
                Log.d(TAG, "bad user type enum");
            }
        }

        a.recycle();
    }

    private void initControls() {
        mTvTurnValue = findViewById(R.id.astronomyDiffTurn);
        mTvTitle = findViewById(R.id.changingTitle);
        mTvUserTitle = findViewById(R.id.changingUserTitle);
        mSwitchUnit = findViewById(R.id.astronomySwUnit);
        mSpinnerTurn = findViewById(R.id.astronomySpinnerTurn);
        mUSerContainer = findViewById(R.id.changingPowerUserContainer);
        mIvIcon = findViewById(R.id.astronomyTurnIcon);
        mPowerBreakView = findViewById(R.id.changingPowerBreak);
        mBreak = findViewById(R.id.changingBreak);
    }

    private void initEvents() {
        mSpinnerTurn.setOnItemSelectedListener(onItemSelectedListener);
        mTvTurnValue.setOnClickListener(onClickListener);
    }



    /**
     * Binds from a whole device model, taking getPower for channel ONE and getPowerSecond
     * otherwise. Only ON and OFF have branches, so a view whose attribute chose BREAK_ON or
     * BREAK_OFF stays unbound.
     */
    public void bindData(DeviceModel deviceModel, PczConfiguratorApp.Channel channel) {

        mChannel = channel;

        switch (mPowerType) {
            case ON:
                setOnMode(mChannel == PczConfiguratorApp.Channel.ONE ? deviceModel.getPower() : deviceModel.getPowerSecond(), deviceModel.getDeviceId());
                break;
            case OFF:
                setOffMode(mChannel == PczConfiguratorApp.Channel.ONE ? deviceModel.getPower() : deviceModel.getPowerSecond(), deviceModel.getDeviceId());
                break;
        }
    }

    /**
     * Same as the other overload, but the Power and device id are given directly; the channel is
     * still stored for later writes.
     */
    public void bindData(Power power, PczConfiguratorApp.Channel channel, int deviceId) {

        mChannel = channel;

        switch (mPowerType) {
            case ON:
                setOnMode(power, deviceId);
                break;
            case OFF:
                setOffMode(power, deviceId);
                break;
        }
    }


    /**
     * Fills the view for switch-on. Devices 525–527 get the 525 list of modes and a visible
     * mBreak, while others keep the 524 list. The saved OnMode value is used as the spinner
     * position, with 0 when absent, so the array order must match the enum values.
     */
    private void setOnMode(Power power, int deviceId) {
        mTvTitle.setText(R.string.astronomy_main_info_switching_time);
        mTvUserTitle.setText(R.string.astronomy_main_info_switch_on);

        int resourceId = R.array.turn_on_time_524;

        switch (deviceId) {
            case CommonUtils.PCZ_525_ID:
            case CommonUtils.PCZ_526_ID:
            case CommonUtils.PCZ_527_ID:
                resourceId = R.array.turn_on_time_525;
                UiUtils.setViewVisible(mBreak);
                mBreak.bindData(PowerType.BREAK_ON, power, mChannel);
                break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row_layout, R.id.tvTitle, getResources().getStringArray(resourceId));
        mSpinnerTurn.setAdapter(adapter);

        OnMode onMode = power.getOnMode();

        Log.d(TAG, "setOnMode(), onMode " + onMode);
        if (onMode != null) {
            mSpinnerTurn.setSelection(onMode.getValue());
        } else {
            mSpinnerTurn.setSelection(0);
        }

        mValue = power.getOnValue();
        setValue(mValue);

        OnOffModeUnit unit = power.getOnModeUnit();
        // Checked means minutes; updateDeviceModel maps checked back to unit code 0 and unchecked
        // to 1.
        mSwitchUnit.setChecked(unit == OnOffModeUnit.MINUTES);


        // device 27 always uses the break mode and has no unit switch
        if (deviceId == CommonUtils.PCZ_527_ID) {
            // Forcing position 3 makes the spinner listener show mPowerBreakView and hide the
            // offset row. It also overrides the saved mode selected above.
            UiUtils.setViewGone(mSwitchUnit);
            mSpinnerTurn.setSelection(3);
            findViewById(R.id.containerAstronomyTurn).setVisibility(GONE);
        }

        mPowerBreakView.bindData(PowerType.ON, power, mChannel);

    }


    /**
     * Mirror of setOnMode for switch-off. The list choice here uses the device id of the app-wide
     * device model rather than the deviceId argument, while the 527 check below uses the argument.
     * The two differ only when bindData(Power, ...) is given another id.
     */
    private void setOffMode(Power power, int deviceId) {
        mTvTitle.setText(R.string.astronomy_main_info_turn_off);
        mTvUserTitle.setText(R.string.astronomy_main_info_switch_off);

        int deviceType = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
        int resourceId = R.array.turn_off_time_524;

        switch (deviceType) {
            case CommonUtils.PCZ_525_ID:
            case CommonUtils.PCZ_526_ID:
            case CommonUtils.PCZ_527_ID:
                resourceId = R.array.turn_off_time_525;
                // Removing mBreak and re-adding it at index 0 moves it to the top of this vertical
                // layout, above the spinner rows.
                removeView(mBreak);
                addView(mBreak, 0);
                UiUtils.setViewVisible(mBreak);
                mBreak.bindData(PowerType.BREAK_OFF, power, mChannel);
                break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row_layout, R.id.tvTitle, getResources().getStringArray(resourceId));
        mSpinnerTurn.setAdapter(adapter);


        OffMode mode = power.getOffMode();

        Log.d(TAG, "setOnMode(), offMode " + mode);
        if (mode != null) {
            mSpinnerTurn.setSelection(mode.getValue());
        } else {
            mSpinnerTurn.setSelection(0);
        }

        mValue = power.getOffValue();
        setValue(mValue);

        OnOffModeUnit unit = power.getOffModeUnit();
        mSwitchUnit.setChecked(unit == OnOffModeUnit.MINUTES);

        // device 27 always uses the break mode and has no unit switch
        if (deviceId == CommonUtils.PCZ_527_ID) {
            UiUtils.setViewGone(mSwitchUnit);
            mSpinnerTurn.setSelection(3);
            findViewById(R.id.containerAstronomyTurn).setVisibility(GONE);
        }

        mPowerBreakView.bindData(PowerType.OFF, power, mChannel);

    }

    /**
     * Writes the edited values into the app singleton's device model. Call it after bindData,
     * since a null channel falls through to the second Power.
     */
    public void updateDeviceModel() {
        if (mChannel == PczConfiguratorApp.Channel.ONE)
            updateChannel1();
        else
            updateChannel2();
    }

    /**
     * Always stores the mode from the spinner position through OnMode/OffMode.valueOf, so
     * positions must match enum values. Extra fields depend on position: 2 stores the unit and
     * offset, 3 stores the mPowerBreakView start, and 0 or 1 store nothing more. Separately,
     * devices 525 and 526 also store mBreak's start. Example: OFF at position 2 with the switch
     * checked and offset -10 stores OffMode.valueOf(2), unit code 0 and value -10.
     */
    private void updateChannel1() {
        switch (mPowerType) {
            case ON:
                int position = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOnMode(OnMode.valueOf(position));
                switch (position) {
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOnModeUnit(OnOffModeUnit.valueOf(mSwitchUnit.isChecked() ? 0 : 1));
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOnValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP1On(mPowerBreakView.getStartValue());
                        break;


                }
                int type = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
                if (type == CommonUtils.PCZ_526_ID || type == CommonUtils.PCZ_525_ID) {
                    PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP1Off(mBreak.getStartValue());
                }
                break;
            case OFF:
                position = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOffMode(OffMode.valueOf(position));
                switch (position) {
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOffModeUnit(OnOffModeUnit.valueOf(mSwitchUnit.isChecked() ? 0 : 1));
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOffValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP2Off(mPowerBreakView.getStartValue());
                        break;
                }
                type = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
                if (type == CommonUtils.PCZ_526_ID || type == CommonUtils.PCZ_525_ID) {
                    PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP2On(mBreak.getStartValue());
                }
                break;
        }
    }

    /**
     * Same steps as updateChannel1, but writing to getPowerSecond.
     */
    private void updateChannel2() {
        switch (mPowerType) {
            case ON:
                int position = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOnMode(OnMode.valueOf(position));
                switch (position) {
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOnModeUnit(OnOffModeUnit.valueOf(mSwitchUnit.isChecked() ? 0 : 1));
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOnValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP1On(mPowerBreakView.getStartValue());
                        break;


                }
                int type = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
                if (type == CommonUtils.PCZ_526_ID || type == CommonUtils.PCZ_525_ID) {
                    PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP1Off(mBreak.getStartValue());
                }
                break;
            case OFF:
                position = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOffMode(OffMode.valueOf(position));
                switch (position) {
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOffModeUnit(OnOffModeUnit.valueOf(mSwitchUnit.isChecked() ? 0 : 1));
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOffValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP2Off(mPowerBreakView.getStartValue());
                        break;
                }
                type = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
                if (type == CommonUtils.PCZ_526_ID || type == CommonUtils.PCZ_525_ID) {
                    PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP2On(mBreak.getStartValue());
                }
                break;
        }
    }


    /**
     * The dialog result only updates mValue and the icon; the model changes on the next
     * updateDeviceModel or getPower call.
     */
    private ChooseValueDialog.ChooseValueDialogInterface chooseValueDialogInterface = new ChooseValueDialog.ChooseValueDialogInterface() {
        @Override
        public void onChooseValueListener(int value) {
            setValue(value);
        }
    };

    /**
     * Hides both optional rows first, so moving to position 0 or 1 leaves neither visible; then
     * position 2 shows the offset row and position 3 the break editor. The id check ignores any
     * other AdapterView using this listener.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.astronomySpinnerTurn) {
                UiUtils.setViewGone(mUSerContainer);
                UiUtils.setViewGone(mPowerBreakView);
                switch (position) {
                    case 2:
                        UiUtils.setViewVisible(mUSerContainer);

                        break;
                    case 3:
                        UiUtils.setViewVisible(mPowerBreakView);
                        break;

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Zero and positive offsets share icons, and negative ones switch them. For OFF, 0 or 15 shows
     * sun_above_up and -15 shows sun_below_up; for any other type, 0 or 15 shows sun_below_down
     * and -15 shows sun_above_down.
     */
    private void setValue(int value) {
        mValue = value;
        mTvTurnValue.setText(String.valueOf(value));

        if (mValue == 0) {
            if (mPowerType == PowerType.OFF)
                mIvIcon.setImageResource(R.drawable.sun_above_up);
            else
                mIvIcon.setImageResource(R.drawable.sun_below_down);
        } else if (mValue > 0) {
            if (mPowerType == PowerType.OFF)
                mIvIcon.setImageResource(R.drawable.sun_above_up);
            else
                mIvIcon.setImageResource(R.drawable.sun_below_down);
        } else {
            if (mPowerType == PowerType.OFF)
                mIvIcon.setImageResource(R.drawable.sun_below_up);
            else
                mIvIcon.setImageResource(R.drawable.sun_above_down);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens in minutes when the switch is checked, otherwise in degrees,
            // starting from the current offset.
            showDialogValue(mSwitchUnit.isChecked() ? OnOffModeUnit.MINUTES : OnOffModeUnit.DEGREES, mValue);
        }
    };

    /**
     * Creates the dialog once. Unit and value are set before every show, so they follow the
     * current switch and offset, while the title stays as first set; types other than ON and OFF
     * get no title.
     */
    private void showDialogValue(OnOffModeUnit unit, int value) {
        if (mChooseValueDialog == null) {
            mChooseValueDialog = new ChooseValueDialog(getContext());
            switch (mPowerType) {
                case ON:
                    mChooseValueDialog.setTitle(R.string.astronomy_main_info_switch_on_offset);
                    break;
                case OFF:
                    mChooseValueDialog.setTitle(R.string.astronomy_main_info_switch_off_offset);
                    break;
            }

            mChooseValueDialog.setChooseValueDialogInterface(chooseValueDialogInterface);
        }
        mChooseValueDialog.setUnit(unit);
        mChooseValueDialog.bindData(value);
        mChooseValueDialog.show();
    }

    /**
     * Copies the unit, the offset and both break start values into the given Power, whatever the
     * spinner position or device, and returns that same object. Unlike updateDeviceModel, it does
     * not store the mode.
     */
    public Power getPowerOn(Power power) {
        power.setOnModeUnit(OnOffModeUnit.valueOf(mSwitchUnit.isChecked() ? 0 : 1));
        power.setOnValue(mValue);
        power.setP1On(mPowerBreakView.getStartValue());
        power.setP1Off(mBreak.getStartValue());
        return power;
    }

    /**
     * Switch-off counterpart of getPowerOn, filling the off unit, off value, P2Off and P2On.
     */
    public Power getPowerOff(Power power) {
        power.setOffModeUnit(OnOffModeUnit.valueOf(mSwitchUnit.isChecked() ? 0 : 1));
        power.setOffValue(mValue);
        power.setP2Off(mPowerBreakView.getStartValue());
        power.setP2On(mBreak.getStartValue());
        return power;
    }

    /**
     * Power kinds with the int codes used by the XML attribute; BREAK_ON and BREAK_OFF are passed
     * to the break sub-views.
     */
    public enum PowerType {
        ON(0), OFF(1), BREAK_ON(2), BREAK_OFF(3);
        private int value;

        PowerType(int value) {
            this.value = value;
        }

        /**
         * Linear search by code. An unknown code throws IllegalArgumentException, which
         * setAttrValue catches; for example, 1 gives OFF and 7 throws.
         */
        public static PowerType valueOf(int value) {
            for (PowerType e : values()) {
                if (e.value == value) return e;
            }
            throw new IllegalArgumentException();
        }
    }


}
